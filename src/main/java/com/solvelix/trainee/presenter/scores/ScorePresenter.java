/*
 * Pages scores from ScoreRepository.fetchScores into a list the view reads through getScores.
 * refresh asks for page 1 and replaces the list, and loadMore asks for the stored page and
 * appends. Both share load, whose success handler keeps page on the next page to fetch. firstLoad
 * turns refreshes into forced loads after the first successful response. type is passed on every
 * request.
 */
package com.solvelix.trainee.presenter.scores;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvelix.trainee.api.ScoreRepository;
import com.solvelix.trainee.callback.ResponseCallback;
import com.solvelix.trainee.callback.WebCallback;
import com.solvelix.trainee.entities.TraineeScoreEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Pages the scores of one type for ScoreView. type stays -1 until setType is called, and
 * it is sent on every request.
 */
public class ScorePresenter {

    private ScoreView view = null;

    /**
     * Allocated once in the constructor and afterwards only cleared or appended, so the list from
     * getScores stays the live one.
     */
    private List<TraineeScoreEntity> scores = null;

    /**
     * The next page loadMore will ask for, advanced only after a non-empty response.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Until setType runs, every request sends -1 as the type.
     */
    private int type = -1;

    private boolean firstLoad = true;

    public ScorePresenter(ScoreView view) {

        this.view = view;

        scores = new ArrayList<>();
    }

    /**
     * page and scores are not reset here. Call refresh afterwards so the new type starts at page
     * 1 with the old scores cleared.
     */
    public void setType(int type) {
        this.type = type;
    }

    public List<TraineeScoreEntity> getScores() {
        return scores;
    }

    /**
     * Restarts at page 1. Only the very first refresh may come from the cache, and once a response
     * succeeds force is true.
     */
    public void refresh() {

        if (!firstLoad) {

            load(true, true);

        } else {

            load(true, false);
        }
    }

    public void loadMore() {
        // Paging passes force false whatever firstLoad holds.
        load(false, false);
    }

    private void load(final boolean isRefresh, final boolean force) {

        // The current type is read at call time, so a setType between pages changes what the next
        // loadMore requests.
        ScoreRepository.getInstance().fetchScores(force, type, isRefresh ? 1 : page, pageSize,
                new ResponseCallback<List<TraineeScoreEntity>>() {

                    @Override
                    public void onStart() { }

                    @Override
                    public List<TraineeScoreEntity> parseResponse(boolean isSuccess, int statusCode, Map<String, List<String>> headers, String string) {
                        return new Gson().fromJson(string, new TypeToken<List<TraineeScoreEntity>>() {}.getType());
                    }

                    @Override
                    public void onErrorMessage(boolean isSuccess, int statusCode, Map map, String string) {

                        // Hides only the indicator that matches this request kind.
                        if (isRefresh) {

                            view.hideRefreshing();

                        } else {

                            view.hideLoadingMore();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Map<String, List<String>> headers, List<TraineeScoreEntity> items) {

                        if (items.size() != 0) {

                            if (isRefresh) {

                                scores.clear();
                                // Reset to 1 and then incremented below, so the next loadMore
                                // requests page 2.
                                page = 1;
                            }

                            scores.addAll(items);

                            view.notifyDataChanged();

                            // With pageSize 10, a refresh returning 10 shows the hint and leaves
                            // page at 2. A following loadMore returning 3 appends them, shows
                            // showNoMoreData and leaves page at 3.
                            if (items.size() == pageSize) {

                                view.showLoadMoreHint();

                            } else {

                                view.showNoMoreData();
                            }

                            page++;

                        } else {

                            // An empty refresh clears and redraws the list, while an empty
                            // loadMore keeps page unchanged and only shows showNoMoreData.
                            if (isRefresh) {

                                scores.clear();
                                page = 1;
                                view.notifyDataChanged();

                            } else {

                                view.showNoMoreData();
                            }
                        }

                        // Any success, even an empty one, sends later refreshes past the cache.
                        firstLoad = false;
                    }

                    @Override
                    public void onFailure(int statusCode, Map map, String string) {
                        // Failures reach only onResult, so neither indicator is hidden on this
                        // path.
                        view.onResult(statusCode, map, string);
                    }
                });
    }

    public interface ScoreView extends WebCallback {

        void hideRefreshing();

        void hideLoadingMore();

        void showNoMoreData();

        void showLoadMoreHint();

        void notifyDataChanged();
    }
}
