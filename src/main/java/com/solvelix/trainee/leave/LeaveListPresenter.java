/*
 * Keeps a paged list of leave requests filtered by status1, and cancels a leave by id. refresh and
 * loadNextPage both go through loadLeaves, whose callback parses the JSON array with Gson and then
 * updates the shared list, the next page number and the view's load-more state. cancelLeave
 * reports success through showCancelSuccess but does not change the list itself.
 */
package com.solvelix.trainee.leave;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvelix.trainee.api.LeaveApi;
import com.solvelix.trainee.callback.ResponseCallback;
import com.solvelix.trainee.callback.WebCallback;
import com.solvelix.trainee.entities.TraineeLeaveEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LeaveListPresenter {

    private boolean firstLoad;
    /**
     * A filter value set by the view; it starts at 0 and is sent to loadLeaves one lower.
     */
    private byte status1;
    private int page;
    private int pageSize;
    /**
     * Owned by the presenter and handed out by reference from getLeaves, so the view sees it
     * change in place.
     */
    private List<TraineeLeaveEntity> leaves;
    private LeaveListView view;

    public LeaveListPresenter(LeaveListView view) {
        this.view = null;
        this.leaves = null;
        this.status1 = 0;
        this.page = 1;
        this.pageSize = 10;
        this.firstLoad = true;
        this.view = view;
        this.leaves = new ArrayList<TraineeLeaveEntity>();
    }

    public void setStatus1(byte status1) {
        this.status1 = status1;
    }

    public byte getStatus1() {
        return status1;
    }

    public List<TraineeLeaveEntity> getLeaves() {
        return leaves;
    }

    /**
     * firstLoad turns false only in handleLeaves, so refreshes pass false as the force flag until
     * a load has succeeded, and true after that.
     */
    public void refresh() {
        if (!firstLoad) {
            loadLeaves(true, true);
        } else {
            loadLeaves(true, false);
        }
    }

    public void loadNextPage() {
        loadLeaves(false, false);
    }

    private void loadLeaves(final boolean isRefresh, boolean force) {
        // status1 - 1 is cast back to byte, so the default 0 is sent as -1 and 2 is sent as 1. A
        // refresh asks for page 1, and a next-page load asks for the stored page.
        LeaveApi.getInstance().loadLeaves(force, (byte) (status1 - 1), isRefresh ? 1 : page, pageSize, new ResponseCallback<List<TraineeLeaveEntity>>() {

            @Override
            public void onStart() {

            }

            @Override
            public List<TraineeLeaveEntity> parseResponse(boolean success, int code, Map<String, List<String>> headers, String response) {
                return parseLeaves(success, code, headers, response);
            }

            @Override
            public void onSuccess(int code, Map<String, List<String>> headers, List<TraineeLeaveEntity> leaves) {
                handleLeaves(code, headers, leaves);
            }

            // Only the indicator matching the kind of request is stopped. A failure goes to the
            // view's onResult instead.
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

            public List<TraineeLeaveEntity> parseLeaves(boolean success, int code, Map<String, List<String>> headers, String response) {
                Gson gson = new Gson();
                return gson.fromJson(response, new TypeToken<List<TraineeLeaveEntity>>() {
                }.getType());
            }

            public void handleLeaves(int code, Map<String, List<String>> headers, List<TraineeLeaveEntity> leaves) {
                // Example with pageSize 10: a refresh returning 10 items replaces the list,
                // enables load more and leaves page at 2. A next page returning 3 items appends
                // them, disables load more and sets page to 3.
                if (leaves.size() != 0) {
                    if (isRefresh) {
                        LeaveListPresenter.this.leaves.clear();
                        LeaveListPresenter.this.page = 1;
                    }
                    LeaveListPresenter.this.leaves.addAll(leaves);
                    view.notifyDataChanged();
                    // a full page means there may be more to load
                    if (leaves.size() == pageSize) {
                        view.enableLoadMore();
                    } else {
                        view.disableLoadMore();
                    }
                    LeaveListPresenter.this.page++;
                } else if (isRefresh) {
                    LeaveListPresenter.this.leaves.clear();
                    LeaveListPresenter.this.page = 1;
                    view.notifyDataChanged();
                } else {
                    view.disableLoadMore();
                }
                firstLoad = false;
            }
        });
    }

    public void cancelLeave(String id) {
        LeaveApi.getInstance().deleteLeave(id, new ResponseCallback<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public String parseResponse(boolean success, int code, Map<String, List<String>> headers, String response) {
                return parseCancel(success, code, headers, response);
            }

            @Override
            public void onSuccess(int code, Map<String, List<String>> headers, String data) {
                onCancelled(code, headers, data);
            }

            // Error messages from a cancel are ignored; only onFailure reaches the view, through
            // onResult.
            @Override
            public void onErrorMessage(boolean success, int code, Map<String, List<String>> headers, String response) {

            }

            @Override
            public void onFailure(int code, Map<String, List<String>> headers, String response) {
                view.onResult(code, headers, response);
            }

            public String parseCancel(boolean success, int code, Map<String, List<String>> headers, String response) {
                return null;
            }

            public void onCancelled(int code, Map<String, List<String>> headers, String data) {
                view.showCancelSuccess();
            }
        });
    }

    public static interface LeaveListView extends WebCallback {

        public abstract void showCancelSuccess();

        public abstract void stopRefreshing();

        public abstract void stopLoadMore();

        public abstract void disableLoadMore();

        public abstract void enableLoadMore();

        public abstract void notifyDataChanged();
    }
}
