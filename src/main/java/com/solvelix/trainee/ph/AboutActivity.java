package com.solvelix.trainee.ph;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivolia.base.utils.AppUtils;
import com.mivolia.base.utils.DateUtils;
import com.solvelix.trainee.account.AccountManager;
import com.solvelix.trainee.helper.AppHelper;

public class AboutActivity extends BaseActivity {

    private TextView versionText = null;
    private TextView copyrightText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_activity);

        // initViews must run after setContentView because every findViewById call in it looks up
        // views in the layout set here.
        initViews();
    }

    private void initViews() {
        initToolbar(R.id.about_activity_toolbar);

        setToolbarTitle(R.string.about_activity_title_label);

        showBackButton();

        versionText = (TextView) findViewById(R.id.about_activity_version);
        // The version name comes from AppUtils. A version name of 2.1.0 is displayed as V2.1.0.
        versionText.setText("V" + AppUtils.getVersionName(mContext));

        findViewById(R.id.about_activity_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The protocol URL is read when the link is tapped, so it reflects the API table
                // at that moment rather than when the screen opened.
                AppHelper.openWebActivity(mContext, AccountManager.getInstance().getProtocolUrl());
            }
        });

        copyrightText = (TextView) findViewById(R.id.about_activity_copyright);
        // The year is read from the device clock with the "yyyy" pattern each time the screen is
        // built, so it is not fixed in the text.
        copyrightText.setText(mContext.getString(R.string.kb_copyright_label, DateUtils.getCurrentTime("yyyy"), mContext.getString(R.string.app_name), "vendor.example"));
    }

}
