/*
 * Turns pager visibility hints and resume/pause into hooks that subclasses override: onReload,
 * onVisible, onFirstHidden and onHidden. lazyLoad runs from onActivityCreated and on the first
 * visible hint. Flags make the first resume, first visible hint and first hidden hint each take
 * their special branch once.
 */
package com.solvelix.trainee.ph;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseLazyFragment extends Fragment {

    private boolean isLoaded = false;
    private boolean firstResume = true;
    private boolean firstVisible = true;
    private boolean firstHidden = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        lazyLoad();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume reports nothing. Each later resume with a visible hint calls onVisible,
        // for example when returning from another activity.
        if (firstResume) {
            firstResume = false;
        } else {
            if (getUserVisibleHint()) {
                onVisible();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pause reports onHidden only when the hint is visible, so a fragment already hidden by
        // the pager is not hidden twice.
        if (getUserVisibleHint()) {
            onHidden();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (firstVisible) {
                firstVisible = false;
                lazyLoad();
            } else {
                onVisible();
            }
        } else {
            if (firstHidden) {
                firstHidden = false;
                // The first false hint can arrive before the fragment is shown, so it goes to
                // onFirstHidden instead of onHidden.
                onFirstHidden();
            } else {
                onHidden();
            }
        }
    }

    public synchronized void lazyLoad() {
        // The first call only marks the fragment as loaded; later calls reload it
        if (isLoaded) {
            onReload();
        } else {
            isLoaded = true;
        }
    }

    public void onReload() {
    }

    public void onVisible() {

    }

    public void onFirstHidden() {

    }

    public void onHidden() {

    }

}
