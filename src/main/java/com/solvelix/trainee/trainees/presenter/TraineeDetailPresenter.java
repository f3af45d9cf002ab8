/*
 * Loads one trainee's data by id through DataApi and publishes the outcome on the default
 * EventBus, not through the view. Subscribers receive a TraineeDataHolder wrapping the parsed
 * entity on success, or a TraineeDataStub on an error answer. Only transport failures reach the
 * view, through its WebCallback method.
 */
package com.solvelix.trainee.trainees.presenter;

import com.google.gson.Gson;
import com.solvelix.trainee.api.DataApi;
import com.solvelix.trainee.callback.ResponseCallback;
import com.solvelix.trainee.callback.WebCallback;
import com.solvelix.trainee.entities.TraineeDataEntity;
import com.solvelix.trainee.model.data.TraineeDataHolder;
import com.solvelix.trainee.model.data.TraineeDataStub;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class TraineeDetailPresenter {
    public interface TraineeDetailView extends WebCallback {

    }

    private TraineeDetailView view = null;
    private String id = null;
    // stays true until the first successful load
    private boolean firstLoad = true;

    public TraineeDetailPresenter(TraineeDetailView view) {
        this.view = view;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void reload() {
        if(!firstLoad)
            requestTrainee(true);
        else
            requestTrainee(false);
    }

    private void requestTrainee(boolean force) {
        // Uses the id last stored by setId; force is true only after an earlier load succeeded.
        DataApi.getInstance().loadDataItem(force, getId(), new ResponseCallback<TraineeDataEntity>() {
            @Override
            public void onStart() {

            }

            @Override
            public TraineeDataEntity parseResponse(boolean success, int statusCode, Map<String, List<String>> responseHeaders, String data) {
                return new Gson().fromJson(data, TraineeDataEntity.class);
            }

            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> responseHeaders, TraineeDataEntity data) {
                // Any subscriber to TraineeDataHolder gets the fresh data, whichever screen it
                // belongs to.
                EventBus.getDefault().post(new TraineeDataHolder(data));
                firstLoad = false;
            }

            @Override
            public void onErrorMessage(boolean success, int statusCode, Map<String, List<String>> headers, String data) {
                // A stub event tells subscribers the load gave no data, and firstLoad stays set.
                EventBus.getDefault().post(new TraineeDataStub());
            }

            @Override
            public void onFailure(int statusCode, Map<String, List<String>> headers, String message) {
                // Only transport failures reach the view directly.
                view.onResult(statusCode, headers, message);
            }
        });
    }
}
