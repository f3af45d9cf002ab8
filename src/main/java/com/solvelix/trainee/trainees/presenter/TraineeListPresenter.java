/*
 * Keeps a paged list of the user's trainee records, fetched by DataApi.loadMyDatas ten at a time.
 * refresh and loadMore share loadTrainees, whose callback parses the JSON array with Gson. On
 * success it either replaces or extends the shared trainees list and tells the view whether a
 * further page may follow. The page counter and firstLoad move only on success, so errors and
 * failures leave the paging position unchanged.
 */
package com.solvelix.trainee.trainees.presenter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvelix.trainee.api.DataApi;
import com.solvelix.trainee.callback.ResponseCallback;
import com.solvelix.trainee.callback.WebCallback;
import com.solvelix.trainee.entities.TraineeDataEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TraineeListPresenter {
    public interface TraineeListView extends WebCallback {
        void showRefreshError();
        void showLoadMoreError();
        void showNoMore();
        void showHasMore();
        void showTrainees();
    }

    private TraineeListView view = null;
    private List<TraineeDataEntity> trainees = null;
    /**
     * page is the next page loadMore will request; a page holding exactly pageSize entries is what
     * makes the view show has-more.
     */
    private int page = 1, pageSize = 10;
    // stays true until the first successful load
    private boolean firstLoad = true;

    public TraineeListPresenter(TraineeListView view) {
        this.view = view;
        trainees = new ArrayList<>();
    }

    /**
     * The returned list is the one onSuccess clears and appends to, so the view sees changes
     * through it.
     */
    public List<TraineeDataEntity> getTrainees() {
        return trainees;
    }

    /**
     * Asks for page 1; page resets to 1 only once that answer arrives. Before the first successful
     * load this passes force=false; after it, force=true.
     */
    public void refresh() {
        if(!firstLoad)
            loadTrainees(true, true);
        else
            loadTrainees(true, false);
    }

    public void loadMore() {
        // Never forced, and continues from the page left by the last successful load.
        loadTrainees(false, false);
    }

    private void loadTrainees(final boolean reset, boolean force) {
        // A reset always requests page 1, regardless of the current page value.
        DataApi.getInstance().loadMyDatas(force, reset ? 1 : page, pageSize, new ResponseCallback<List<TraineeDataEntity>>() {
            @Override
            public void onStart() {
            }

            @Override
            public List<TraineeDataEntity> parseResponse(boolean success, int statusCode, Map<String, List<String>> responseHeaders, String data) {
                return new Gson().fromJson(data, new TypeToken<List<TraineeDataEntity>>() {
                }.getType());
            }

            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> responseHeaders, List<TraineeDataEntity> trainees) {
                // Example: a refresh returning 10 records clears the list, resets page to 1, shows
                // has-more and leaves page at 2. A loadMore then returning 7 appends them, shows
                // no-more and leaves page at 3.
                if (trainees.size() != 0) {
                    if (reset) {
                        TraineeListPresenter.this.trainees.clear();
                        page = 1;
                    }
                    TraineeListPresenter.this.trainees.addAll(trainees);
                    view.showTrainees();

                    if (trainees.size() == pageSize)
                        view.showHasMore();
                    else
                        view.showNoMore();
                    page++;
                } else if (reset) {
                    TraineeListPresenter.this.trainees.clear();
                    page = 1;
                    view.showTrainees();
                } else
                    view.showNoMore();

                // Cleared on every successful answer, empty or not, so later refreshes force.
                firstLoad = false;
            }

            @Override
            public void onErrorMessage(boolean success, int statusCode, Map<String, List<String>> headers, String data) {
                // Only the kind of error shown depends on reset; the data and page stay as they
                // were.
                if (reset)
                    view.showRefreshError();
                else
                    view.showLoadMoreError();
            }

            @Override
            public void onFailure(int statusCode, Map<String, List<String>> headers, String message) {
                // Transport failures skip list handling and go to the view's WebCallback method.
                view.onResult(statusCode, headers, message);
            }
        });
    }
}
