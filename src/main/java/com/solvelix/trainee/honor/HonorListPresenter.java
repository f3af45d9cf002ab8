/*
 * Keeps a paged list of honor records for a view. refresh reloads from page 1 and replaces the
 * list, while loadNextPage requests the stored page and appends to it. Both go through loadHonors,
 * whose callback parses the JSON array with Gson and then updates the shared list, the next page
 * number and the view's load-more state. The page and firstLoad fields change only in the success
 * handler, so a failed call can be repeated with the same arguments.
 */
package com.solvelix.trainee.honor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvelix.trainee.api.HonorApi;
import com.solvelix.trainee.callback.ResponseCallback;
import com.solvelix.trainee.callback.WebCallback;
import com.solvelix.trainee.entities.TraineeHonorEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HonorListPresenter {

    private boolean firstLoad;
    private int page;
    private int pageSize;
    /**
     * Owned by the presenter and handed out by reference from getHonors, so the view sees it fill
     * in place before notifyDataChanged is called.
     */
    private List<TraineeHonorEntity> honors;
    private HonorListView view;

    public HonorListPresenter(HonorListView view) {
        this.view = null;
        this.honors = null;
        this.page = 1;
        this.pageSize = 10;
        this.firstLoad = true;
        this.view = view;
        this.honors = new ArrayList<TraineeHonorEntity>();
    }

    public List<TraineeHonorEntity> getHonors() {
        return honors;
    }

    /**
     * firstLoad stays true until a response succeeds, so every refresh before then passes false as
     * the force flag and every later one passes true.
     */
    public void refresh() {
        if (!firstLoad) {
            loadHonors(true, true);
        } else {
            loadHonors(true, false);
        }
    }

    public void loadNextPage() {
        loadHonors(false, false);
    }

    /**
     * A refresh always asks for page 1. Otherwise page is the next page to fetch: it starts at 1
     * and grows by one for each non-empty response.
     */
    private void loadHonors(final boolean isRefresh, boolean force) {
        HonorApi.getInstance().loadMyHonors(force, isRefresh ? 1 : page, pageSize, new ResponseCallback<List<TraineeHonorEntity>>() {

            @Override
            public void onStart() {

            }

            @Override
            public List<TraineeHonorEntity> parseResponse(boolean success, int code, Map<String, List<String>> headers, String response) {
                return parseHonors(success, code, headers, response);
            }

            @Override
            public void onSuccess(int code, Map<String, List<String>> headers, List<TraineeHonorEntity> honors) {
                handleHonors(code, headers, honors);
            }

            // Only the indicator matching the kind of request is stopped. onFailure below does not
            // stop either one and leaves the result to the view's onResult.
            @Override
            public void onErrorMessage(boolean success, int code, Map<String, List<String>> headers, String response) {
                if (isRefresh) {
                    view.stopRefreshing();
                } else {
                    view.stopLoadMore();
                }
            }

            @Override
            public void onFailure(int code, Map<String, List<String>> headers, String response) {
                view.onResult(code, headers, response);
            }

            public List<TraineeHonorEntity> parseHonors(boolean success, int code, Map<String, List<String>> headers, String response) {
                Gson gson = new Gson();
                return gson.fromJson(response, new TypeToken<List<TraineeHonorEntity>>() {
                }.getType());
            }

            // The parameter shadows the honors field, which is why the list and page are reached
            // through HonorListPresenter.this.
            public void handleHonors(int code, Map<String, List<String>> headers, List<TraineeHonorEntity> honors) {
                // Example with pageSize 10: a refresh returning 10 items replaces the list,
                // enables load more and leaves page at 2. A next-page call returning 4 items
                // appends them, disables load more and moves page to 3.
                if (honors.size() != 0) {
                    if (isRefresh) {
                        HonorListPresenter.this.honors.clear();
                        HonorListPresenter.this.page = 1;
                    }
                    HonorListPresenter.this.honors.addAll(honors);
                    view.notifyDataChanged();
                    // a full page means there may be more to load
                    if (honors.size() == pageSize) {
                        view.enableLoadMore();
                    } else {
                        view.disableLoadMore();
                    }
                    HonorListPresenter.this.page++;
                } else if (isRefresh) {
                    HonorListPresenter.this.honors.clear();
                    HonorListPresenter.this.page = 1;
                    view.notifyDataChanged();
                } else {
                    view.disableLoadMore();
                }
                firstLoad = false;
            }
        });
    }

    public static interface HonorListView extends WebCallback {

        public abstract void stopRefreshing();

        public abstract void stopLoadMore();

        public abstract void disableLoadMore();

        public abstract void enableLoadMore();

        public abstract void notifyDataChanged();
    }
}
