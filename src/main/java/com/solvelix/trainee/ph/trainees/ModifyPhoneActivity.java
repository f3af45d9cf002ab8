/*
 * Screen for changing the account's phone number. It collects a password, a new phone number and
 * an SMS code, and leaves every decision to PhoneLoginPresenter, which reads the inputs back
 * through getPhone, getPassword and getCode and answers through the view callbacks below. Each
 * edit to any of the three fields re-runs presenter.validateInput to enable or disable the confirm
 * button, and phone edits also start a registration check whose answer, in setPhoneStatus, decides
 * whether the code button is usable. After showCodeSent, countdownRunnable reposts itself on
 * mHandler each second and keeps the code button disabled until the presenter's countdown runs
 * out.
 */
package com.solvelix.trainee.ph.trainees;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.mivolia.base.widgets.ProgressButton;
import com.solvelix.trainee.helper.ErrorToastHelper;
import com.solvelix.trainee.ph.BaseActivity;
import com.solvelix.trainee.ph.R;
import com.solvelix.trainee.account2.PhoneLoginPresenter;

/**
 * 修改手机号码
 */

public class ModifyPhoneActivity extends BaseActivity implements PhoneLoginPresenter.PhoneLoginView {
    private EditText passwordEdit = null;
    private EditText phoneEdit = null;
    private EditText codeEdit = null;
    private ProgressButton codeButton = null;
    private ProgressButton confirmButton = null;

    /**
     * Built at field initialisation, before onCreate, with this activity as its view. The getters
     * it calls read edit fields that are assigned only in initViews, and every call into the
     * presenter in this class starts from a listener or callback set up after those fields exist.
     */
    private PhoneLoginPresenter presenter = new PhoneLoginPresenter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks its views up by id.
        setContentView(R.layout.modify_phone_activity);

        initData();
        initViews();
    }

    private void initData() {
    }

    private void initViews() {
        initToolbar(R.id.modify_phone_activity_toolbar);
        setToolbarTitle(R.string.modify_phone_activity_phone_title_label);
        showBackButton();

        // The password and code fields share inputWatcher, which only re-validates. The phone
        // field gets its own watcher because a phone change must also re-check registration.
        passwordEdit = (EditText) findViewById(R.id.modify_phone_activity_edit_password);
        passwordEdit.addTextChangedListener(inputWatcher);
        phoneEdit = (EditText) findViewById(R.id.modify_phone_activity_edit_phone);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmButton();
                // Runs after every edit to the phone field, so the registration check also fires
                // for partial numbers as they are typed.
                presenter.checkPhoneRegistered();
            }
        });
        codeEdit = (EditText) findViewById(R.id.modify_phone_activity_edit_code);
        codeEdit.addTextChangedListener(inputWatcher);
        codeButton = (ProgressButton) findViewById(R.id.modify_phone_activity_button_code);
        codeButton.setOnClickListener(clickListener);
        confirmButton = (ProgressButton) findViewById(R.id.modify_phone_activity_button_confirm);
        confirmButton.setOnClickListener(clickListener);
    }

    /**
     * Mirrors presenter.validateInput onto the confirm button. It is called after each edit to any
     * of the three fields, so the button follows the latest input.
     */
    private void updateConfirmButton() {
        if (presenter.validateInput()) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }

    /**
     * Shared by both buttons and dispatched on view id. Clicks from any other view match no case
     * and do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.modify_phone_activity_button_code:
                    presenter.sendCode();
                    break;
                case R.id.modify_phone_activity_button_confirm:
                    presenter.changePhone();
                    break;
            }
        }
    };

    /**
     * Only afterTextChanged does work. It runs once per edit, after the new text is in place, so
     * validateInput sees the updated value.
     */
    private TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateConfirmButton();
        }
    };

    // ticks the resend countdown once a second until it runs out
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // While the countdown is above 1 the button stays disabled, shows the countdown read after
            // tickCountdown, and runs again in 1000 ms. At 1 or below the countdown is reset and
            // the button is enabled again.
            if (presenter.getCountdown() > 1) {
                presenter.tickCountdown();
                codeButton.setEnabled(false);
                codeButton.setText(getString(R.string.modify_phone_activity_resend_code_label, presenter.getCountdown()));
                mHandler.postDelayed(this, 1000);
            } else {
                presenter.resetCountdown();
                codeButton.setEnabled(true);
                codeButton.setText(R.string.modify_phone_activity_get_code_label);
            }
        }
    };

    @Override
    public void showPasswordInvalid() {
        ErrorToastHelper.showErrorToast(getString(R.string.kb_password_format_label));
    }

    @Override
    public void showPhoneLengthError() {
        // A length error only disables the code button and shows no toast.
        codeButton.setEnabled(false);
    }

    @Override
    public void setPhoneStatus(int status) {
        codeButton.setEnabled(false);
        if (status == 0) {
            if (presenter.isCountdownReset()) {
                codeButton.setEnabled(true);
            }
        } else if (1 == status) {
            ErrorToastHelper.showErrorToast(getString(R.string.kb_phone_exist_error_label));
        } else {
            ErrorToastHelper.showErrorToast(getString(R.string.kb_phone_format_label));
        }
    }

    @Override
    public void showPhoneCheckFailed() {
        codeButton.setEnabled(false);
    }

    @Override
    public String getPhone() {
        return phoneEdit.getText().toString();
    }

    @Override
    public String getPassword() {
        return passwordEdit.getText().toString();
    }

    @Override
    public String getCode() {
        return codeEdit.getText().toString();
    }

    @Override
    public void showPhoneInvalid() {
        ErrorToastHelper.showErrorToast(getString(R.string.kb_phone_format_label));
        codeButton.setEnabled(false);
    }

    @Override
    public void showSendingCode() {
        // Disabled here and enabled again by hideSendingCode.
        codeButton.setEnabled(false);
    }

    @Override
    public void showCodeSent() {
        // The first run already calls tickCountdown before setting the label. For a countdown of
        // 60, the button first reads 59, last reads 1, and is enabled on the run after that.
        mHandler.post(countdownRunnable);
        ErrorToastHelper.showWarningToast(getString(R.string.kb_send_smscode_label));
    }

    @Override
    public void hideSendingCode() {
        codeButton.setEnabled(true);
    }

    @Override
    public void showChangeLoading() {
        confirmButton.showLoading();
    }

    @Override
    public void hideChangeLoading() {
        confirmButton.showNormal();
    }

    @Override
    public void showChangeSuccess() {
        ErrorToastHelper.showSuccessToast(getString(R.string.modify_phone_activity_successful_label));
        // Of the presenter callbacks, only this one closes the screen.
        finish();
    }
}
