/*
 * Loads a 2-by-5 grid of ratio values from TraineeSession.fetchRadar and hands it to RatioView.
 * The presenter keeps its own grid, seeded with 100 across the first row and 0 across the second.
 * It copies a response into that grid only when the shape matches exactly. getUser and isLoggedIn
 * just read the current TraineeSession.
 */
package com.solvelix.trainee.account2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvelix.trainee.api.TraineeSession;
import com.solvelix.trainee.callback.ResponseCallback;
import com.solvelix.trainee.callback.WebCallback;
import com.solvelix.trainee.entities.TraineeEntity;

import java.util.List;
import java.util.Map;

public class TraineeRatioPresenter {

    private RatioView view = null;
    /**
     * The same array object goes to every showRatios call, and later loads overwrite it in place.
     */
    private float[][] ratios = new float[][] {

            { 100f, 100f, 100f, 100f, 100f },
            { 0f, 0f, 0f, 0f, 0f }
    };
    public TraineeRatioPresenter(RatioView view) {
        this.view = view;
    }

    public TraineeEntity getUser() {
        return TraineeSession.getInstance().getTrainee();
    }

    public boolean isLoggedIn() {
        return TraineeSession.getInstance().isLoggedIn();
    }

    public void loadRatios() {

        TraineeSession.getInstance().fetchRadar(new ResponseCallback<float[][]>() {

            @Override
            public void onStart() { }

            @Override
            public float[][] parseResponse(boolean isSuccess, int statusCode,
                                           Map<String, List<String>> headers, String string) {
                // The TypeToken lets Gson build a nested float array from the JSON body.
                return new Gson().fromJson(string, new TypeToken<float[][]>() {}.getType());
            }

            @Override
            public void onErrorMessage(boolean isSuccess, int statusCode,
                                       Map<String, List<String>> headers, String string) { }

            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> headers,
                                  float[][] rs) {

                // Any other shape leaves the stored grid untouched, and showRatios still runs with
                // the previous values.
                if (rs.length == 2 && rs[0].length == 5 && rs[1].length == 5) {

                    for (int i = 0; i < rs.length; ++i) {

                        for (int j = 0; j < rs[i].length; ++j) {

                            // Non-positive values in the first row fall back to 100
                            if (i == 0 && rs[i][j] <= 0) {
                                rs[i][j] = 100;
                            }

                            // Worked example: a first row of {80, 0, -5, 90, 100} is stored as
                            // {80, 100, 100, 90, 100}. Second-row values are copied as sent,
                            // negatives included. The incoming array is also changed in place.
                            ratios[i][j]  = rs[i][j];
                        }
                    }
                }

                view.showRatios(ratios);
            }

            @Override
            public void onFailure(int statusCode, Map<String, List<String>> headers,
                                  String string) {
                // Failures reach only the inherited onResult, so the view keeps whatever ratios it
                // last received.
                view.onResult(statusCode, headers, string);
            }
        });
    }

    public interface RatioView extends WebCallback {
        void showRatios(float[][] rs);
    }
}
