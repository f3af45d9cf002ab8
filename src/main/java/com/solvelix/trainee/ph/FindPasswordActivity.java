/*
 * Acts as LoginPresenter's view. The presenter reads the fields through getters and drives the UI
 * through callbacks. Every phone edit asks the presenter to check registration, and onPhoneChecked
 * enables the code button only for status 1 with the countdown finished. onCodeSent starts a
 * one-second countdown on mHandler, and showResetSuccess closes the screen.
 */
package com.solvelix.trainee.ph;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.mivolia.base.widgets.ProgressButton;
import com.solvelix.trainee.account.LoginPresenter;
import com.solvelix.trainee.helper.ErrorToastHelper;

/**
 * Password reset screen driven by LoginPresenter, with phone, SMS code and new password fields.
 * The confirm button is enabled only while validateResetInput passes.
 */
public class FindPasswordActivity extends BaseActivity implements LoginPresenter.LoginView {

    private EditText phoneEdit = null;
    private EditText codeEdit = null;
    private EditText passwordEdit = null;

    private ProgressButton codeButton = null;

    private ProgressButton confirmButton = null;

    /**
     * The presenter, textWatcher, countdownTask and clickListener are all field initialisers, so
     * they exist before onCreate. The view fields stay null until initViews.
     */
    private LoginPresenter presenter = new LoginPresenter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.find_password_activity);

        initData();

        initViews();
    }

    private void initData() {

    }

    private void initViews() {
        initToolbar(R.id.find_password_activity_toolbar);

        setToolbarTitle(R.string.find_password_activity_title_label);

        showBackButton();

        phoneEdit = (EditText) findViewById(R.id.find_password_activity_edit_phone);
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                updateConfirmState();

                // The registration check is requested on every change of the phone text, partial
                // numbers included, after the confirm state is refreshed.
                presenter.checkPhoneRegistered();
            }
        });

        codeEdit = (EditText) findViewById(R.id.find_password_activity_edit_code);
        // The shared textWatcher only refreshes the confirm state, so code and password edits
        // never trigger a registration check.
        codeEdit.addTextChangedListener(textWatcher);

        codeButton = (ProgressButton) findViewById(R.id.find_password_activity_button_code);
        codeButton.setOnClickListener(clickListener);

        passwordEdit = (EditText) findViewById(R.id.find_password_activity_edit_password);
        passwordEdit.addTextChangedListener(textWatcher);

        confirmButton = (ProgressButton) findViewById(R.id.find_password_activity_button_confirm);
        confirmButton.setOnClickListener(clickListener);
    }

    private void updateConfirmState() {
        // The enabled state mirrors validateResetInput and is recomputed on each edit of any of the
        // three fields.
        if (presenter.validateResetInput()) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }

    /**
     * Declared below initViews but set at construction, so it is non-null when initViews attaches
     * it to the code and password fields.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void afterTextChanged(Editable arg0) {
            updateConfirmState();
        }
    };

    /**
     * While presenter.getCountdown() is above 1, each run calls tickCountdown, keeps the code button
     * disabled and shows the countdown as read after the tick. At 1 or below it resets the countdown
     * and re-enables the button.
     */
    private Runnable countdownTask = new Runnable() {

        @Override
        public void run() {
            if (presenter.getCountdown() > 1) {
                presenter.tickCountdown();

                codeButton.setEnabled(false);
                codeButton.setText(getString(R.string.find_password_activity_resend_code_label, presenter.getCountdown()));

                // The runnable re-posts itself one second later, so the loop keeps running until a
                // run takes the reset branch.
                mHandler.postDelayed(this, 1000L);
            } else {
                // The countdown is reset before the button is re-enabled and relabelled with the
                // get-code text.
                presenter.resetCountdown();

                codeButton.setEnabled(true);
                codeButton.setText(R.string.find_password_activity_get_code_label);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the code and confirm buttons are given this listener, so the default branch is
            // not reached from this screen.
            switch (v.getId()) {
                case R.id.find_password_activity_button_code:
                    presenter.sendResetCode();
                    break;

                case R.id.find_password_activity_button_confirm:
                    presenter.resetPassword();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void showPasswordError() {
        ErrorToastHelper.showErrorToast(getString(R.string.kb_password_format_label));
    }

    @Override
    public void showPhoneError() {
        // Unlike showInvalidPhone, this disables the code button without showing any toast.
        codeButton.setEnabled(false);
    }

    @Override
    public void onPhoneChecked(int status) {
        // Disabling first leaves the button off for every status except 1. For example, 0 shows
        // the not-exist toast, 1 re-enables the button only if the countdown has finished, and any
        // other value such as 2 or -1 shows the phone format toast.
        codeButton.setEnabled(false);

        if (0 == status) {
            ErrorToastHelper.showErrorToast(getString(R.string.kb_phone_not_exist_error_label));
        } else if (1 == status) {
            if (presenter.isCountdownFinished()) {
                codeButton.setEnabled(true);
            }
        } else {
            ErrorToastHelper.showErrorToast(getString(R.string.kb_phone_format_label));
        }
    }

    @Override
    public void showPhoneCheckFailed() {
        codeButton.setEnabled(false);
    }

    /**
     * The getters return the live field text each time the presenter asks, so checks and requests
     * use whatever is typed at that moment.
     */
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
    public void showInvalidPhone() {
        ErrorToastHelper.showErrorToast(getString(R.string.kb_phone_format_label));

        codeButton.setEnabled(false);
    }

    @Override
    public void showSendingCode() {
        codeButton.setEnabled(false);
    }

    @Override
    public void onCodeSent() {
        // Posting without delay makes the first countdown run happen on the next handler turn.
        // That run ticks, disables the code button and shows the count.
        mHandler.post(countdownTask);

        ErrorToastHelper.showWarningToast(getString(R.string.kb_send_smscode_label));
    }

    @Override
    public void hideSendingCode() {
        codeButton.setEnabled(true);
    }

    @Override
    public void showResetLoading() {
        confirmButton.showLoading();
    }

    @Override
    public void hideResetLoading() {
        confirmButton.showNormal();
    }

    @Override
    public void showResetSuccess() {
        ErrorToastHelper.showSuccessToast(getString(R.string.find_password_activity_successful_label));

        finish();
    }

}
