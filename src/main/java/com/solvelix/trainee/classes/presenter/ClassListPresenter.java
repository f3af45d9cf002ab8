/*
 * Keeps a paged list of class entries for a list screen. refresh and loadMore both go through
 * loadClasses, which asks ClassApi for one page of ten entries and hands it a callback. That
 * callback parses the JSON body with Gson, then either replaces or extends the shared classes list
 * and tells the view whether another page may follow. The page counter and firstLoad change only
 * inside onSuccess, so a failed request leaves both as they were.
 */
package com.solvelix.trainee.classes.presenter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvelix.trainee.api.ClassApi;
import com.solvelix.trainee.callback.ResponseCallback;
import com.solvelix.trainee.callback.WebCallback;
import com.solvelix.trainee.entities.Class1Entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClassListPresenter {
    public interface ClassListView extends WebCallback {
        void showRefreshError();
        void showLoadMoreError();
        void showNoMore();
        void showHasMore();
        void showClasses();
    }

    private ClassListView view = null;
    private List<Class1Entity> classes = null;
    /**
     * page is the next page loadMore will ask for; a page holding exactly pageSize entries is the
     * only sign that more may follow.
     */
    private int page = 1, pageSize = 10;
    // stays true until the first successful load
    private boolean firstLoad = true;

    public ClassListPresenter(ClassListView view) {
        this.view = view;
        classes = new ArrayList<Class1Entity>();
    }

    /**
     * Returns the live list that onSuccess clears and fills, not a copy, so an adapter holding it
     * sees each update.
     */
    public List<Class1Entity> getClasses() {
        return classes;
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
        // Never forces, and asks for whatever page the last successful load left behind.
        loadClasses(false, false);
    }

    private void loadClasses(final boolean reset, boolean force) {
        // With reset the request always names page 1, whatever page currently holds.
        ClassApi.getInstance().loadClasses(force, reset ? 1 : page, pageSize, new ResponseCallback<List<Class1Entity>>() {
            @Override
            public void onStart() {
            }

            @Override
            public List<Class1Entity> parseResponse(boolean success, int statusCode, Map<String, List<String>> responseHeaders, String data) {
                return new Gson().fromJson(data, new TypeToken<List<Class1Entity>>(){}.getType());
            }

            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> responseHeaders, List<Class1Entity> classes) {
                // Example: a refresh that gets 10 entries clears the list, sets page to 1, shows
                // has-more and moves page to 2; a loadMore then gets 4 entries, appends them,
                // shows no-more and moves page to 3.
                if(classes.size() != 0) {
                    if(reset) {
                        ClassListPresenter.this.classes.clear();
                        page = 1;
                    }
                    ClassListPresenter.this.classes.addAll(classes);
                    view.showClasses();

                    if(classes.size() == pageSize)
                        view.showHasMore();
                    else
                        view.showNoMore();
                    page++;
                }
                else if(reset) {
                    ClassListPresenter.this.classes.clear();
                    page = 1;
                    view.showClasses();
                }
                else
                    view.showNoMore();

                // Set after any successful answer, empty or not, so later refreshes pass
                // force=true.
                firstLoad = false;
            }

            @Override
            public void onErrorMessage(boolean success, int statusCode, Map<String, List<String>> headers, String data) {
                // reset only picks which error the view shows; the list and page are left
                // untouched.
                if(reset)
                    view.showRefreshError();
                else
                    view.showLoadMoreError();
            }

            @Override
            public void onFailure(int statusCode, Map<String, List<String>> headers, String message) {
                // Transport failures bypass the list state and go straight to the WebCallback side
                // of the view.
                view.onResult(statusCode, headers, message);
            }
        });
    }
}
