/*
 * Pages the full mall course catalogue from MallApi.loadMallCourses into a list the view reads
 * through getCourses. refresh reloads from page 1 and replaces the list, and loadMore requests the
 * stored page and appends to it. Both go through load, whose success handler keeps page pointing
 * at the next page to fetch. firstLoad switches refreshes to force true after the first successful
 * response.
 */
package com.solvelix.trainee.mall;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvelix.trainee.api.MallApi;
import com.solvelix.trainee.callback.ResponseCallback;
import com.solvelix.trainee.callback.WebCallback;
import com.solvelix.trainee.entities.MallCourseEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MallCoursePresenter {

    private MallCourseView view = null;

    /**
     * Allocated once in the constructor and afterwards only cleared or appended, so callers
     * holding getCourses see every update.
     */
    private List<MallCourseEntity> courses = null;

    /**
     * The next page loadMore will request, advanced only by a non-empty success.
     */
    private int page = 1;
    private int pageSize = 10;

    private boolean firstLoad = true;

    public MallCoursePresenter(MallCourseView view) {

        this.view = view;
        courses = new ArrayList<>();

    }

    public List<MallCourseEntity> getCourses() {
        return courses;
    }

    /**
     * Delegates to MallApi.getMallCourseHtml for one course's address.
     */
    public String buildUrl(String course) {
        return MallApi.getInstance().getMallCourseHtml(course);
    }

    /**
     * Starts again from page 1. Only the first refresh asks MallApi with force false. After
     * any successful response, refreshes pass force true.
     */
    public void refresh() {

        if (!firstLoad) {

            load(true, true);

        } else {

            load(true, false);
        }
    }

    public void loadMore() {
        // force is false for paging whatever firstLoad holds.
        load(false, false);
    }

    private void load(final boolean isRefresh, final boolean force) {

        // The page argument is 1 for a refresh and the stored page otherwise, and page is changed
        // only in onSuccess.
        MallApi.getInstance().loadMallCourses(force, isRefresh ? 1 : page, pageSize,
                new ResponseCallback<List<MallCourseEntity>>() {

                    @Override
                    public void onStart() { }

                    @Override
                    public List<MallCourseEntity> parseResponse(boolean isSuccess, int statusCode, Map<String, List<String>> headers, String string) {
                        return new Gson().fromJson(string, new TypeToken<List<MallCourseEntity>>() {}.getType());
                    }

                    @Override
                    public void onErrorMessage(boolean isSuccess, int statusCode, Map map, String string) {

                        // Hides only the indicator that belongs to this request kind.
                        if (isRefresh) {

                            view.hideRefreshing();

                        } else {

                            view.hideLoadingMore();
                        }
                    }

                    // The courses parameter shadows the field, hence
                    // MallCoursePresenter.this.courses below.
                    @Override
                    public void onSuccess(int statusCode, Map<String, List<String>> headers, List<MallCourseEntity> courses) {

                        if (courses.size() != 0) {

                            if (isRefresh) {

                                MallCoursePresenter.this.courses.clear();
                                // Reset to 1 and incremented further down, leaving 2 for the next
                                // loadMore.
                                page = 1;
                            }

                            MallCoursePresenter.this.courses.addAll(courses);

                            view.notifyDataChanged();

                            // With pageSize 10, 10 items show the load-more hint and any smaller
                            // count shows showNoMoreData. Either way page then moves on by one.
                            if (courses.size() == pageSize) {

                                view.showLoadMoreHint();

                            } else {

                                view.showNoMoreData();
                            }

                            page++;

                        } else {

                            // An empty refresh clears and redraws the list, while an empty
                            // loadMore only shows showNoMoreData and keeps page as it was.
                            if (isRefresh) {

                                MallCoursePresenter.this.courses.clear();
                                page = 1;
                                view.notifyDataChanged();

                            } else {

                                view.showNoMoreData();
                            }
                        }

                        // Set after any successful response, even an empty one, so every later
                        // refresh bypasses the cache.
                        firstLoad = false;
                    }

                    @Override
                    public void onFailure(int statusCode, Map map, String string) {
                        // On failure only onResult runs, so neither indicator is hidden here.
                        view.onResult(statusCode, map, string);
                    }
                });
    }

    public interface MallCourseView extends WebCallback {

        void hideRefreshing();

        void hideLoadingMore();

        void showNoMoreData();

        void showLoadMoreHint();

        void notifyDataChanged();
    }
}
