/*
 * Shows the text of a scanned code that was not routed elsewhere. It reads the "result" extra and
 * displays it under a prompt that includes the app name.
 */
package com.solvelix.trainee.ph;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class QrcodeResultActivity extends BaseActivity {
    private Context mContext = null;
    private TextView infoView = null, resultView = null;
    private String result = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_result_activity);
        initIntent();
        initViews();
    }

    private void initIntent(){
        mContext = this;
        Intent intent = getIntent();
        // Null when the extra is missing; the text view then shows nothing.
        result = intent.getStringExtra("result");
    }

    private void initViews(){
        initToolbar(R.id.qrcode_result_activity_toolbar);
        setToolbarTitle(R.string.qrcode_result_activity_title_label);
        showBackButton();

        infoView = findViewById(R.id.qrcode_result_activity_info);
        // The prompt string takes the app name as its only format argument.
        infoView.setText(getString(R.string.qrcode_result_activity_prompt_label,
                getString(R.string.app_name)));

        resultView = findViewById(R.id.qrcode_result_activity_text);
        resultView.setText(result);
    }
}
