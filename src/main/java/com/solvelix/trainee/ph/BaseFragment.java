/*
 * Base fragment that keeps the host context and activity from onAttach and gives subclasses a
 * Handler. As the default WebCallback it shows a toast on no network and passes any result to
 * ErrorToastHelper. Losing the visible hint cancels requests on the ApiClient instance, and onStop
 * drops pending handler work.
 */
package com.solvelix.trainee.ph;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.solvelix.trainee.callback.WebCallback;
import com.solvelix.trainee.helper.ApiClient;
import com.solvelix.trainee.helper.ErrorToastHelper;

import java.util.List;
import java.util.Map;

public class BaseFragment extends Fragment implements WebCallback {

    protected Context mContext = null;
    protected AppCompatActivity mActivity = null;

    protected Handler mHandler = new Handler();

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        mContext = activity;
        // The cast means every host activity must be an AppCompatActivity; any other host throws
        // ClassCastException here.
        mActivity = (AppCompatActivity) activity;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (!isVisibleToUser) {
            // The cancel goes to the ApiClient instance returned by getInstance, not to anything
            // held by this fragment.
            ApiClient.getInstance().cancelAll();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Passing null removes every posted callback and message, so delayed runnables posted by
        // subclasses do not run after the fragment stops.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onNoNetwork() {
        ErrorToastHelper.showInfoToast(getString(R.string.kb_no_network_label));
    }

    @Override
    public void onResult(int statusCode, Map<String, List<String>> headers, String response) {
        ErrorToastHelper.handleResponseError(mContext, statusCode, response, true);
    }

    @Override
    public void finish() {
        // mActivity is set only in onAttach, so calling finish before the fragment is attached
        // throws NullPointerException.
        mActivity.finish();
    }

}
