/*
 * Password-change screen with a single password field. Every edit asks
 * PasswordPresenter.isPasswordValid whether to enable the confirm button. A click on confirm calls
 * presenter.resetPassword, which reports back through the loading, error and success callbacks. A
 * successful change closes the screen.
 */
package com.solvelix.trainee.ph.trainees;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.mivolia.base.widgets.ProgressButton;
import com.solvelix.trainee.account2.PasswordPresenter;
import com.solvelix.trainee.helper.ErrorToastHelper;
import com.solvelix.trainee.ph.BaseActivity;
import com.solvelix.trainee.ph.R;

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends BaseActivity implements PasswordPresenter.PasswordView {
    private EditText passwordEdit = null;
    private ProgressButton confirmButton = null;

    /**
     * Created with this activity as its PasswordView; the presenter gets the typed text through
     * getPassword.
     */
    private PasswordPresenter presenter = new PasswordPresenter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.modify_password_activity);

        this.initData();
        this.initViews();
    }

    private void initData() {

    }

    private void initViews() {
        this.initToolbar(R.id.modify_password_activity_toolbar);
        this.setToolbarTitle(R.string.modify_password_activity_title_label);
        this.showBackButton();

        this.passwordEdit = (EditText) this.findViewById(R.id.modify_password_activity_edit_password);
        // The watcher uses confirmButton, which is only assigned below; it is set by the time
        // typing reaches afterTextChanged, because that happens after initViews has finished.
        // Until the first edit, the button's enabled state comes from the layout.
        this.passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // isPasswordValid takes no argument; the current text is available to the
                // presenter through getPassword, and the button state is recomputed after every
                // change.
                if (presenter.isPasswordValid()) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });

        this.confirmButton = (ProgressButton) this.findViewById(R.id.modify_password_activity_button_confirm);
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset runs even if the field was never edited, because the button's state is
                // only checked by the watcher.
                presenter.resetPassword();
            }
        });
    }

    @Override
    public String getPassword() {
        return this.passwordEdit.getText().toString();
    }

    @Override
    public void showPasswordInvalid() {
        ErrorToastHelper.showErrorToast(this.getString(R.string.kb_password_format_label));
    }

    @Override
    public void showResetLoading() {
        this.confirmButton.showLoading();
    }

    @Override
    public void hideLoading() {
        // Restores the confirm button after showResetLoading, whatever the outcome.
        this.confirmButton.showNormal();
    }

    @Override
    public void showResetSuccess() {
        ErrorToastHelper.showSuccessToast(this.mContext.getString(R.string.modify_password_activity_successful_label));
        // Closing the activity right after the success toast returns the user to the previous
        // screen.
        this.finish();
    }

}
