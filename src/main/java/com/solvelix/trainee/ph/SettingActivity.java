/*
 * Settings screen whose entries all share one click listener that switches on the view id. The
 * entries open the font-size dialog, a cache cleanup on the worker thread, the hidden-apps
 * settings, feedback, an update check through XiaomiUpdateAgent, and the about page; another entry
 * logs out through LogoutPresenter. The hidden-apps entry is shown only on MIUI, and the logout
 * button only when the presenter reports a login.
 */
package com.solvelix.trainee.ph;

import android.os.Bundle;
import android.view.View;

import com.mivolia.base.widgets.ProgressButton;
import com.solvelix.trainee.account.LogoutPresenter;
import com.solvelix.trainee.helper.AppHelper;
import com.solvelix.trainee.helper.RomUtils;
import com.solvelix.trainee.task.AppCleanupTask;
import com.solvelix.trainee.task.WorkerThread;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;

public class SettingActivity extends BaseActivity implements LogoutPresenter.LogoutView {
    private ProgressButton logoutButton = null;
    /**
     * Built when the activity object is constructed, with this activity as its LogoutView.
     */
    private LogoutPresenter presenter = new LogoutPresenter(this);

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.setting_activity_fontsize:
                    AppHelper.showFontSizeDialog(mContext, null);
                    break;

                case R.id.setting_activity_clear_cache:
                    // Cleanup is posted to the shared worker's handler, so the click returns at
                    // once.
                    WorkerThread.getInstance().getHandler().post(new AppCleanupTask());
                    break;

                case R.id.setting_activity_god_mode:
                    AppHelper.openHiddenAppsSettings(mContext);
                    break;

                case R.id.setting_activity_feedback:
                    AppHelper.openFeedbackActivity(mContext);
                    break;

                case R.id.setting_activity_check_version:
                    // The automatic popup is turned off and the listener is set before update(),
                    // so UpgradeListener gets the result.
                    XiaomiUpdateAgent.setUpdateAutoPopup(false);
                    XiaomiUpdateAgent.setUpdateListener(new AppHelper.UpgradeListener(mContext));
                    XiaomiUpdateAgent.update(mContext);
                    break;

                case R.id.setting_activity_about:
                    AppHelper.openAboutActivity(mContext);
                    break;

                case R.id.setting_activity_logout:
                    // The activity finishes right after calling logout and does not wait for it to
                    // complete.
                    presenter.logout();
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        initViews();
    }

    private void initViews(){
        initToolbar(R.id.setting_activity_toolbar);
        setToolbarTitle(R.string.setting_activity_title_label);
        showBackButton();

        // Only hidden here; it still gets the click listener below.
        if(!RomUtils.isMiui())
            findViewById(R.id.setting_activity_god_mode).setVisibility(View.GONE);

        findViewById(R.id.setting_activity_fontsize).setOnClickListener(clickListener);
        findViewById(R.id.setting_activity_clear_cache).setOnClickListener(clickListener);
        findViewById(R.id.setting_activity_god_mode).setOnClickListener(clickListener);
        findViewById(R.id.setting_activity_feedback).setOnClickListener(clickListener);
        findViewById(R.id.setting_activity_check_version).setOnClickListener(clickListener);
        findViewById(R.id.setting_activity_about).setOnClickListener(clickListener);

        logoutButton = findViewById(R.id.setting_activity_logout);
        logoutButton.setOnClickListener(clickListener);

        // Visibility is decided once, at creation.
        if(presenter.isLoggedIn()){
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            logoutButton.setVisibility(View.GONE);
        }
    }

}
