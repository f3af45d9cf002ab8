/*
 * Pages through the trainee's own mall courses from MallApi.loadMyMallCourses into a list that the
 * view reads through getCourses. refresh and loadMore share one load routine. refresh asks for
 * page 1 and replaces the list, while loadMore asks for the stored page and appends. page holds
 * the next page to request and advances only after a non-empty response. firstLoad decides which
 * force value a refresh passes.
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

public class MallCourseListPresenter {

    private MallCourseListView view = null;

    /**
     * Created once in the constructor and afterwards only cleared or appended, so the list
     * returned by getCourses stays the live one.
     */
    private List<MallCourseEntity> courses = null;

    /**
     * The next page loadMore asks for, which is 2 after a refresh that returned data.
     */
    private int page = 1;
    private int pageSize = 10;

    private boolean firstLoad = true;

    public MallCourseListPresenter(MallCourseListView view) {

        this.view = view;
        courses = new ArrayList<>();

    }

    public List<MallCourseEntity> getCourses() {
        return courses;
    }

    /**
     * Delegates to MallApi.getMallCourseHtml to build the address for one course.
     */
    public String buildUrl(String course) {
        return MallApi.getInstance().getMallCourseHtml(course);
    }

    /**
     * Asks for page 1 again. The first refresh passes force false, and every later one passes
     * true.
     */
    public void refresh() {

        if (!firstLoad) {

            load(true, true);

        } else {

            load(true, false);
        }
    }

    public void loadMore() {
        // loadMore passes force false whatever firstLoad holds.
        load(false, false);
    }

    private void load(final boolean isRefresh, final boolean force) {

        // isRefresh chooses page 1 over the stored page, and page itself is not changed until a
        // response succeeds.
        MallApi.getInstance().loadMyMallCourses(force, isRefresh ? 1 : page, pageSize,
                new ResponseCallback<List<MallCourseEntity>>() {

                    @Override
                    public void onStart() { }

                    @Override
                    public List<MallCourseEntity> parseResponse(boolean isSuccess, int statusCode, Map<String, List<String>> headers, String string) {
                        return new Gson().fromJson(string, new TypeToken<List<MallCourseEntity>>() {}.getType());
                    }

                    @Override
                    public void onErrorMessage(boolean isSuccess, int statusCode, Map map, String string) {

                        // Only the indicator that matches the request kind is hidden.
                        if (isRefresh) {

                            view.hideRefreshing();

                        } else {

                            view.hideLoadingMore();
                        }
                    }

                    // The courses parameter shadows the field, which is why the list is reached
                    // through MallCourseListPresenter.this.courses.
                    @Override
                    public void onSuccess(int statusCode, Map<String, List<String>> headers, List<MallCourseEntity> courses) {

                        if (courses.size() != 0) {

                            if (isRefresh) {

                                MallCourseListPresenter.this.courses.clear();
                                // Set to 1 and then incremented below, so the next loadMore asks
                                // for page 2.
                                page = 1;
                            }

                            MallCourseListPresenter.this.courses.addAll(courses);

                            view.notifyDataChanged();

                            // A full page means more may follow. With pageSize 10, a refresh that
                            // returns 10 shows the hint and leaves page at 2. A loadMore that then
                            // returns 4 appends them, shows showNoMoreData and leaves page at 3.
                            if (courses.size() == pageSize) {

                                view.showLoadMoreHint();

                            } else {

                                view.showNoMoreData();
                            }

                            page++;

                        } else {

                            // An empty refresh empties and redraws the list, while an empty
                            // loadMore leaves page unchanged and only shows showNoMoreData.
                            if (isRefresh) {

                                MallCourseListPresenter.this.courses.clear();
                                page = 1;
                                view.notifyDataChanged();

                            } else {

                                view.showNoMoreData();
                            }
                        }

                        // Any success, empty or not, switches later refreshes to the forced path.
                        firstLoad = false;
                    }

                    @Override
                    public void onFailure(int statusCode, Map map, String string) {
                        // Failures go only to onResult, so neither indicator is hidden on this
                        // path.
                        view.onResult(statusCode, map, string);
                    }
                });
    }

    public interface MallCourseListView extends WebCallback {

        void hideRefreshing();

        void hideLoadingMore();

        void showNoMoreData();

        void showLoadMoreHint();

        void notifyDataChanged();
    }
}
