/*
 * Home screen with a pager whose pages change through tab focus, each tab moving it to a fixed
 * index. The QR button needs a logged-in account, then asks for camera permission under request
 * code 100. The methods annotated with that code either open the scanner or show a toast. On
 * creation it also runs the update check, can switch to the notice tab and may show the god mode
 * prompt.
 */
package com.solvelix.trainee.ph;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.mivolia.base.widgets.NoScrollViewPager;
import com.solvelix.trainee.account.AccountManager;
import com.solvelix.trainee.account.StartupPresenter;
import com.solvelix.trainee.helper.AppHelper;
import com.solvelix.trainee.helper.ErrorToastHelper;
import com.solvelix.trainee.pager.MainPagerAdapter;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;

import java.util.List;

public class MainActivity extends BaseActivity implements StartupPresenter.StartupView {

    private NoScrollViewPager viewPager = null;

    private StartupPresenter presenter = new StartupPresenter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);

        initViews();
    }

    private void initViews() {
        // The toolbar returned by initToolbar is kept in mToolbar so that getToolbar can hand it
        // out.
        mToolbar = initToolbar(R.id.main_activity_toolbar);

        viewPager = (NoScrollViewPager) findViewById(R.id.main_activity_viewpager);
        // The adapter's page order must match the indices used by the focus listeners below: 0
        // home, 1 notice, 2 mine.
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));

        findViewById(R.id.main_activity_tabbar_home).setOnFocusChangeListener(new TabFocusListener(0));
        findViewById(R.id.main_activity_tabbar_notice).setOnFocusChangeListener(new TabFocusListener(1));
        findViewById(R.id.main_activity_tabbar_mine).setOnFocusChangeListener(new TabFocusListener(2));
        findViewById(R.id.main_activity_qrcode).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (AccountManager.getInstance().isLoggedIn()) {
                    requestCameraPermission();
                } else {
                    ErrorToastHelper.showInfoToast(getString(R.string.kb_need_login_label));
                    AppHelper.openLoginActivity(mContext);
                }
            }
        });

        // Started from a notice: switch to the notice tab
        if (getIntent().getStringExtra("id") != null) {
            // Focus is requested 100 ms later on mHandler, not at once. Gaining focus fires the
            // notice tab's listener, which moves the pager to index 1.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    findViewById(R.id.main_activity_tabbar_notice).requestFocus();
                }
            }, 100L);
        }

        // The update check runs only on Wi-Fi and never pops up on its own; results go to
        // AppHelper.UpgradeListener. update starts the check after these settings are applied.
        XiaomiUpdateAgent.setCheckUpdateOnlyWifi(true);
        XiaomiUpdateAgent.setUpdateAutoPopup(false);
        XiaomiUpdateAgent.setUpdateListener(new AppHelper.UpgradeListener(mContext));
        XiaomiUpdateAgent.update(mContext);

        if (presenter.needsGodModePrompt()) {
            AppHelper.showGodModePrompt(mContext);
        }
    }

    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }

    private class TabFocusListener implements View.OnFocusChangeListener {

        private int index = 0;

        public TabFocusListener(int index) {
            this.index = index;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only a focus gain on a tab other than the current page moves the pager, with
            // animation. Losing focus, or focusing the current tab again, does nothing.
            if (index != viewPager.getCurrentItem() && hasFocus) {
                viewPager.setCurrentItem(index, true);
            }
        }

    }

    private void requestCameraPermission() {
        // Passing this as the callback lets the permission library find the methods annotated with
        // code 100 here. The code must match those annotations.
        AndPermission.with(this).requestCode(100).permission(Permission.CAMERA).callback(this).start();
    }

    @PermissionYes(100)
    private void getCameraPermissionYes(List<String> permissions) {
        // Runs when camera access is granted. The list of granted permissions is not used.
        AppHelper.openQrcodeCaptureActivity(mContext);
    }

    @PermissionNo(100)
    private void getCameraPermissionNo(List<String> permissions) {
        ErrorToastHelper.showInfoToast(getString(R.string.kb_need_camera_permission_label));
    }

}
