/*
 * Keeps a paged list of the classes that belong to the current user, using ClassApi.loadMyClasses
 * at ten entries per page. refresh and loadMore both go through loadClasses, whose callback parses
 * the JSON array with Gson. On success it replaces or extends the shared classes list and tells
 * the view whether a further page may exist. page and firstLoad are changed only on success, so an
 * error or failure leaves the paging position where it was.
 */
package com.solvelix.trainee.classes.presenter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvelix.trainee.api.ClassApi;
import com.solvelix.trainee.api.TraineeSession;
import com.solvelix.trainee.callback.ResponseCallback;
import com.solvelix.trainee.callback.WebCallback;
import com.solvelix.trainee.entities.Class1Entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoggedClassListPresenter {
    public interface LoggedClassListView extends WebCallback {
        void showRefreshError();
        void showLoadMoreError();
        void showNoMore();
        void showHasMore();
        void showClasses();
    }

    private LoggedClassListView view = null;
    private List<Class1Entity> classes = null;
    /**
     * page holds the next page number loadMore requests, and only a page holding exactly pageSize
     * entries leads to showHasMore.
     */
    private int page = 1, pageSize = 10;
    // stays true until the first successful load
    private boolean firstLoad = true;

    public LoggedClassListPresenter(LoggedClassListView view) {
        this.view = view;
        classes = new ArrayList<Class1Entity>();
    }

    /**
     * Hands out the live list that onSuccess mutates, so the view reads updates through the same
     * reference.
     */
    public List<Class1Entity> getClasses() {
        return classes;
    }

    /**
     * Reads the TraineeSession singleton on each call; nothing is cached here.
     */
    public boolean isLoggedIn() {
        return TraineeSession.getInstance().isLoggedIn();
    }

    /**
     * Asks for page 1; page resets to 1 only once that answer arrives. Before the first successful
     * load this passes force=false; after it, force=true.
     */
    public void refresh() {
        if(!firstLoad)
            loadClasses(true, true);
        else
            loadClasses(true, false);
    }

    public void loadMore() {
        // Always unforced, asking for the page left by the last successful load.
        loadClasses(false, false);
    }

    private void loadClasses(final boolean reset, boolean force) {
        // A reset request names page 1 no matter what page holds.
        ClassApi.getInstance().loadMyClasses(force, reset ? 1 : page, pageSize, new ResponseCallback<List<Class1Entity>>() {
            @Override
            public void onStart() {
            }

            @Override
            public List<Class1Entity> parseResponse(boolean success, int statusCode, Map<String, List<String>> responseHeaders, String data) {
                return new Gson().fromJson(data, new TypeToken<List<Class1Entity>>(){}.getType());
            }

            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> responseHeaders, List<Class1Entity> classes) {
                // Example: a refresh returning 10 entries clears the list, resets page to 1, shows
                // has-more and leaves page at 2. A following loadMore returning 3 entries appends
                // them, shows no-more and leaves page at 3.
                if(classes.size() != 0) {
                    if(reset) {
                        LoggedClassListPresenter.this.classes.clear();
                        page = 1;
                    }
                    LoggedClassListPresenter.this.classes.addAll(classes);
                    view.showClasses();

                    if(classes.size() == pageSize)
                        view.showHasMore();
                    else
                        view.showNoMore();
                    page++;
                }
                else if(reset) {
                    LoggedClassListPresenter.this.classes.clear();
                    page = 1;
                    view.showClasses();
                }
                else
                    view.showNoMore();

                // Any successful answer, even an empty one, makes later refreshes pass force=true.
                firstLoad = false;
            }

            @Override
            public void onErrorMessage(boolean success, int statusCode, Map<String, List<String>> headers, String data) {
                // reset decides only which error the view shows; list contents and page are
                // untouched.
                if(reset)
                    view.showRefreshError();
                else
                    view.showLoadMoreError();
            }

            @Override
            public void onFailure(int statusCode, Map<String, List<String>> headers, String message) {
                // Transport failures go unchanged to the WebCallback side of the view.
                view.onResult(statusCode, headers, message);
            }
        });
    }
}
