/*
 * Calls onShow when the fragment appears. This happens on the first resume after each pause if the
 * hint is visible, and whenever the hint turns visible while resumed. mShown is true from resume
 * until the next pause.
 */
package com.solvelix.trainee.ph;

public class BaseMainFragment extends BaseFragment {

    private boolean mShown = false;

    @Override
    public void onResume() {
        super.onResume();

        if (!mShown) {
            if (getUserVisibleHint()) {
                onShow();
            }

            mShown = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && mShown) {
            onShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        mShown = false;
    }

    protected void onShow() {

    }

}
