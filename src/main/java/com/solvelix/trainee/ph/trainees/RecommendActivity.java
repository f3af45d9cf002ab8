/*
 * Form for recommending a new trainee. It collects a name, a phone number, a sex and a free-text
 * mark and submits them through RegisterPresenter, which reads the text fields back through the
 * getters and reports bad input through the invalid-field callbacks. Sex is not typed: tapping its
 * field opens an option picker, and the chosen index goes to the presenter while the chosen label
 * is shown in the field. Each phone edit asks the presenter to check registration, and the answer
 * arrives in setPhoneStatus. The confirm button only calls register; the presenter drives the
 * loading state and success, and success closes the screen.
 */
package com.solvelix.trainee.ph.trainees;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.mivolia.base.widgets.ProgressButton;
import com.solvelix.trainee.helper.ErrorToastHelper;
import com.solvelix.trainee.ph.BaseActivity;
import com.solvelix.trainee.ph.R;
import com.solvelix.trainee.account2.RegisterPresenter;

/**
 * 学员推荐
 */

public class RecommendActivity extends BaseActivity implements RegisterPresenter.RegisterView {
    private EditText nameEdit = null;
    private EditText phoneEdit = null;
    private EditText sexEdit = null;
    private EditText markEdit = null;
    private ProgressButton confirmButton = null;

    /**
     * The presenter reads fields back through getName, getPhone and getMark, so it must not call
     * back before initViews has assigned them.
     */
    private RegisterPresenter presenter = new RegisterPresenter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_activity);

        initData();
        initViews();
    }

    private void initData() {
    }

    private void initViews() {
        initToolbar(R.id.recommend_activity_toolbar);
        setToolbarTitle(R.string.recommend_activity_title_label);
        showBackButton();
        nameEdit = (EditText) findViewById(R.id.recommend_activity_edit_name);
        phoneEdit = (EditText) findViewById(R.id.recommend_activity_edit_phone);
        // Only the phone field has a watcher. Every edit, partial input included, triggers a
        // registration check.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                presenter.checkPhoneRegistered();
            }
        });
        sexEdit = (EditText) findViewById(R.id.recommend_activity_edit_sex);
        // The picker is rebuilt on every tap, so it starts from whatever label the field shows at
        // that moment.
        sexEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cn.qqtheme.framework.picker.OptionPicker picker = new cn.qqtheme.framework.picker.OptionPicker(mActivity,
                        getResources().getStringArray(R.array.sex_no_secret_label));
                picker.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
                picker.setLineColor(ContextCompat.getColor(mContext, R.color.light_gray));
                picker.setOnOptionPickListener(new cn.qqtheme.framework.picker.OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int position, String text) {
                        // The index goes to the presenter and the label goes to the field. The
                        // field's text is read back only to preselect the picker, never as the sex
                        // value.
                        presenter.setSex(position);
                        sexEdit.setText(text);
                    }
                });
                // Preselects the entry whose text matches the field's current text.
                picker.setSelectedItem(sexEdit.getText().toString());
                picker.show();
            }
        });
        markEdit = (EditText) findViewById(R.id.recommend_activity_edit_mark);
        confirmButton = (ProgressButton) findViewById(R.id.recommend_activity_button_confirm);
        // register runs on every tap. The button's loading look is switched only by the
        // showRegisterLoading and hideRegisterLoading callbacks.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.register();
            }
        });
    }

    @Override
    public String getName() {
        return nameEdit.getText().toString();
    }

    @Override
    public String getPhone() {
        return phoneEdit.getText().toString();
    }

    /**
     * The presenter's mark is read from the mark field, so showMarkInvalid reports on the
     * mark text.
     */
    @Override
    public String getMark() {
        return markEdit.getText().toString();
    }

    @Override
    public void showNameInvalid() {
        ErrorToastHelper.showErrorToast(mContext.getString(R.string.kb_name_format_label));
    }

    @Override
    public void showPhoneInvalid() {
        ErrorToastHelper.showErrorToast(mContext.getString(R.string.kb_phone_format_label));
    }

    @Override
    public void showSexInvalid() {
        ErrorToastHelper.showErrorToast(mContext.getString(R.string.kb_sex_not_set_error_label));
    }

    @Override
    public void showMarkInvalid() {
        ErrorToastHelper.showErrorToast(mContext.getString(R.string.kb_special_character_error_label));
    }

    @Override
    public void setPhoneStatus(int status) {
        // Only -1 and 1 show an error toast. Status 0 and any other value fall to the default
        // branch and show nothing.
        switch (status) {
            case -1:
                ErrorToastHelper.showErrorToast(mContext.getString(R.string.kb_phone_format_label));
                break;
            case 1:
                ErrorToastHelper.showErrorToast(mContext.getString(R.string.recommend_activity_phone_exist_label));
                break;
            default:

                break;
        }
    }

    @Override
    public void showRegisterLoading() {
        confirmButton.showLoading();
    }

    @Override
    public void hideRegisterLoading() {
        confirmButton.showNormal();
    }

    @Override
    public void showRegisterSuccess() {
        ErrorToastHelper.showSuccessToast(mContext.getString(R.string.recommend_activity_successful_label));
        // Only success closes the screen; after a failure the entered values stay in place.
        finish();
    }
}
