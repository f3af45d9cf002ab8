/*
 * Gives every screen one toolbar set up in a fixed order: a subclass calls initToolbar with its
 * toolbar's id before any other toolbar helper, because that call stores mToolbar and makes it the
 * support action bar. The title and back-arrow helpers then work through getSupportActionBar. The
 * action helpers all share one TextView, which getToolbarAction adds to mToolbar on first use. The
 * WebCallback methods send every network outcome to ErrorToastHelper, so subclasses that need the
 * response itself override them.
 */
package com.solvelix.trainee.ph;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivolia.base.utils.DensityUtils;
import com.solvelix.trainee.callback.WebCallback;
import com.solvelix.trainee.helper.ErrorToastHelper;

import java.util.List;
import java.util.Map;

/**
 * Base for the app's screens: a toolbar set as the support action bar, an optional back arrow,
 * one action view on the right of the toolbar (text or icon), and WebCallback results shown as
 * toasts like BaseFragment.
 */
public class BaseActivity extends AppCompatActivity implements WebCallback {

    /**
     * Both fields are this activity, kept so anonymous listeners in subclasses can reach it
     * without a qualified this.
     */
    protected Context mContext = this;
    protected AppCompatActivity mActivity = this;

    /**
     * Created during construction with no looper given, so it posts to the looper of the
     * constructing thread.
     */
    protected Handler mHandler = new Handler();

    protected Toolbar mToolbar;

    // Right-hand toolbar action, created on first use.
    private TextView actionView = null;

    public Toolbar initToolbar(int id) {
        mToolbar = (Toolbar) findViewById(id);
        setSupportActionBar(mToolbar);
        return mToolbar;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public void setToolbarTitle(int resId) {
        // Relies on the action bar set by initToolbar; call that first.
        getSupportActionBar().setTitle(resId);
    }

    public void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Shows the back arrow; tapping it acts like the back key (see onOptionsItemSelected).
     */
    public void showBackButton() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back arrow from showBackButton reports this id; returning true keeps the superclass
        // from handling it as well.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the toolbar action as an icon with the given listener, and beside it the icon's word: the string named
     * as the icon, where there is one.
     */
    public void setRightButton(int iconRes, View.OnClickListener listener) {
        TextView view = getToolbarAction();
        // Looks up a string with the same entry name as the icon, in this app's package; for
        // example a drawable named ic_add pairs with a string named ic_add. getIdentifier gives 0
        // when no such string exists, and the text is then cleared.
        int word = getResources().getIdentifier(getResources().getResourceEntryName(iconRes), "string", getPackageName());
        view.setText(word == 0 ? null : getString(word));
        // Icon on the left of the text, at its own size.
        view.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        view.setOnClickListener(listener);
        view.setVisibility(View.VISIBLE);
    }

    public void setToolbarActionText(String text) {
        TextView view = getToolbarAction();
        // Removes any icon left by setRightButton; the listener and visibility are left as they
        // were.
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        view.setText(text);
    }

    public void setToolbarActionVisibility(int visibility) {
        getToolbarAction().setVisibility(visibility);
    }

    /**
     * The listener receives the action view itself, e.g. as the anchor of a popup.
     */
    public void setToolbarActionClickListener(View.OnClickListener listener) {
        getToolbarAction().setOnClickListener(listener);
    }

    /**
     * Needs mToolbar, so it must follow initToolbar; every later call returns the same view.
     */
    private TextView getToolbarAction() {
        if (actionView == null) {
            // Built from the toolbar's context so it takes the toolbar's theme colours.
            actionView = new TextView(mToolbar.getContext());
            TextViewCompat.setTextAppearance(actionView, R.style.TextAppearance_AppCompat_Widget_ActionBar_Menu);
            actionView.setGravity(Gravity.CENTER);
            // Horizontal padding of 12 dp, turned into pixels for this screen's density.
            int padding = DensityUtils.dp2px(this, 12);
            actionView.setPadding(padding, 0, padding, 0);
            // Makes the action at least as tall as the toolbar, so the whole bar height takes
            // taps.
            actionView.setMinimumHeight(mToolbar.getMinimumHeight());
            // END gravity puts the view at the trailing edge of the toolbar, centred vertically
            // and filling its height.
            Toolbar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL);
            mToolbar.addView(actionView, params);
        }
        return actionView;
    }

    @Override
    public void onNoNetwork() {
        ErrorToastHelper.showInfoToast(getString(R.string.kb_no_network_label));
    }

    @Override
    public void onResult(int statusCode, Map<String, List<String>> headers, String response) {
        // The status code and body go to the helper together with the flag true, whatever the
        // code.
        ErrorToastHelper.handleResponseError(mContext, statusCode, response, true);
    }

}
