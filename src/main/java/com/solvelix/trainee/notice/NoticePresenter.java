/*
 * Pages the trainee's notices from NoticeRepository.fetchNotices into a list the view reads
 * through getNotices. refresh restarts from page 1 and replaces the list, and loadMore fetches the
 * stored page and appends. Both go through load, whose success handler keeps page on the next page
 * to fetch. addNotice puts a single notice at the top without a request. firstLoad picks the force
 * value that refresh passes.
 */
package com.solvelix.trainee.notice;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvelix.trainee.api.NoticeRepository;
import com.solvelix.trainee.api.TraineeSession;
import com.solvelix.trainee.callback.ResponseCallback;
import com.solvelix.trainee.callback.WebCallback;
import com.solvelix.trainee.entities.TraineeNoticeEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NoticePresenter {

    private NoticeView view = null;

    /**
     * Allocated once in the constructor and afterwards cleared, appended or prepended, so the list
     * from getNotices stays current.
     */
    private List<TraineeNoticeEntity> notices = null;

    /**
     * The next page loadMore requests, advanced only by a non-empty success.
     */
    private int page = 1;
    private int pageSize = 10;

    private boolean firstLoad = true;

    public NoticePresenter(NoticeView view) {

        this.view = view;

        notices = new ArrayList<>();
    }

    public List<TraineeNoticeEntity> getNotices() {
        return notices;
    }

    /**
     * Inserts at index 0 without calling notifyDataChanged or touching page, so the caller must
     * refresh the display. A later refresh clears the notice along with the rest of the list.
     */
    public void addNotice(TraineeNoticeEntity item) {
        notices.add(0, item);
    }

    public boolean isLoggedIn() {
        return TraineeSession.getInstance().isLoggedIn();
    }

    /**
     * Goes back to page 1. The cache may answer only until the first successful response, and from
     * then on force is true.
     */
    public void refresh() {

        if (!firstLoad) {

            load(true, true);

        } else {

            load(true, false);
        }
    }

    public void loadMore() {
        // Paging always passes force false.
        load(false, false);
    }

    private void load(final boolean isRefresh, final boolean force) {

        // The page argument is 1 for a refresh and the stored page otherwise, and page itself
        // changes only in onSuccess.
        NoticeRepository.getInstance().fetchNotices(force, isRefresh ? 1 : page, pageSize,
                new ResponseCallback<List<TraineeNoticeEntity>>() {

                    @Override
                    public void onStart() { }

                    @Override
                    public List<TraineeNoticeEntity> parseResponse(boolean isSuccess, int statusCode, Map<String, List<String>> headers, String string) {
                        return new Gson().fromJson(string, new TypeToken<List<TraineeNoticeEntity>>() {}.getType());
                    }

                    @Override
                    public void onErrorMessage(boolean isSuccess, int statusCode, Map map, String string) {

                        // Only the indicator for this request kind is hidden.
                        if (isRefresh) {

                            view.hideRefreshing();

                        } else {

                            view.hideLoadingMore();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Map<String, List<String>> headers, List<TraineeNoticeEntity> items) {

                        if (items.size() != 0) {

                            if (isRefresh) {

                                notices.clear();
                                // Reset to 1 and incremented below, so the next loadMore asks for
                                // page 2.
                                page = 1;
                            }

                            notices.addAll(items);

                            view.notifyDataChanged();

                            // With pageSize 10, a page of 10 shows the load-more hint and any
                            // smaller page shows showNoMoreData. page moves on by one in both
                            // cases.
                            if (items.size() == pageSize) {

                                view.showLoadMoreHint();

                            } else {

                                view.showNoMoreData();
                            }

                            page++;

                        } else {

                            // An empty refresh clears and redraws the list, while an empty
                            // loadMore only shows showNoMoreData and leaves page alone.
                            if (isRefresh) {

                                notices.clear();
                                page = 1;
                                view.notifyDataChanged();

                            } else {

                                view.showNoMoreData();
                            }
                        }

                        // Set after any success, empty or not, so from then on every refresh
                        // passes force true.
                        firstLoad = false;
                    }

                    @Override
                    public void onFailure(int statusCode, Map map, String string) {
                        view.onResult(statusCode, map, string);
                    }
                });
    }

    public interface NoticeView extends WebCallback {

        void hideRefreshing();

        void hideLoadingMore();

        void showNoMoreData();

        void showLoadMoreHint();

        void notifyDataChanged();
    }
}
