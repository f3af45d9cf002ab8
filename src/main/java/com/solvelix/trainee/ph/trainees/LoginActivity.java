/*
 * Login screen that collects account and password and leaves the login itself to LoginPresenter,
 * which reads the input through getUsername and getPassword and answers through toasts and the
 * login button's state. One click listener dispatches by view id to the login call, the
 * forgotten-password screen or the protocol web page.
 */
package com.solvelix.trainee.ph.trainees;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.mivolia.base.widgets.ProgressButton;
import com.solvelix.trainee.account2.LoginPresenter;
import com.solvelix.trainee.helper.AppHelper;
import com.solvelix.trainee.helper.ErrorToastHelper;
import com.solvelix.trainee.ph.BaseActivity;
import com.solvelix.trainee.ph.R;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements LoginPresenter.LoginView {
    private EditText accountEdit = null;
    private EditText passwordEdit = null;
    private ProgressButton loginButton = null;

    private LoginPresenter presenter = new LoginPresenter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.login_activity);
        // mContext is set to this activity before any click can happen, because the click listener
        // passes mContext to the AppHelper calls.
        this.bindContext();

        this.initViews();
    }

    private void bindContext() {
        this.mContext = this;
    }

    private void initViews() {
        this.initToolbar(R.id.login_activity_toolbar);
        this.setToolbarTitle(R.string.login_activity_title_label);
        this.showBackButton();

        this.accountEdit = (EditText) this.findViewById(R.id.login_activity_edit_account);
        this.passwordEdit = (EditText) this.findViewById(R.id.login_activity_edit_password);

        this.loginButton = (ProgressButton) this.findViewById(R.id.login_activity_button_login);
        this.loginButton.setOnClickListener(this.clickListener);

        this.findViewById(R.id.login_activity_forget_password).setOnClickListener(this.clickListener);
        this.findViewById(R.id.login_activity_protocol).setOnClickListener(this.clickListener);
    }

    @Override
    public String getUsername() {
        // Returns the raw text with no trimming; any checks are up to the presenter, which reports
        // failures through showAccountInvalid and showPasswordInvalid.
        return this.accountEdit.getText().toString();
    }

    @Override
    public String getPassword() {
        return this.passwordEdit.getText().toString();
    }

    @Override
    public void showAccountInvalid() {
        ErrorToastHelper.showErrorToast(this.getString(R.string.login_activity_account_error_label));
    }

    @Override
    public void showPasswordInvalid() {
        ErrorToastHelper.showErrorToast(this.getString(R.string.kb_password_format_label));
    }

    @Override
    public void showLoginLoading() {
        // The progress button switches to its loading state until done restores it.
        this.loginButton.showLoading();
    }

    @Override
    public void done() {
        // Puts the login button back to its normal state after showLoginLoading.
        this.loginButton.showNormal();
    }

    @Override
    public void showLoginSuccess() {
        ErrorToastHelper.showSuccessToast(this.getString(R.string.login_activity_login_successful_label));
    }

    /**
     * A field initializer runs when the instance is constructed, so this listener already exists
     * when initViews attaches it in onCreate, even though it is declared further down.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.login_activity_button_login:
                    presenter.login();
                    break;

                case R.id.login_activity_forget_password:
                    AppHelper.openFindPasswordActivity(mContext);
                    break;

                case R.id.login_activity_protocol:
                    // The protocol page is opened with the presenter's protocol URL.
                    AppHelper.openWebActivity(mContext, presenter.getProtocolUrl());
                    break;

                default:
                    break;
            }
        }
    };
}
