/*
 * Feedback screen acting as the view for FeedbackPresenter. The presenter reads the text through
 * getContent and reports back through the show and hide callbacks. A text watcher keeps a
 * remaining-characters label current, and the confirm button hands submission to the presenter.
 * Success shows a toast and closes the screen.
 */
package com.solvelix.trainee.ph;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivolia.base.widgets.ProgressButton;
import com.solvelix.trainee.account.FeedbackPresenter;
import com.solvelix.trainee.helper.ErrorToastHelper;

public class FeedbackActivity extends BaseActivity implements FeedbackPresenter.FeedbackView {

    private EditText contentEdit = null;
    private TextView lengthText = null;
    private ProgressButton confirmButton = null;

    /**
     * Created at field initialisation with this activity. The view fields stay null until
     * initViews runs, so the presenter cannot use them before onCreate.
     */
    private FeedbackPresenter presenter = new FeedbackPresenter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feedback_activity);

        initViews();
    }

    private void initViews() {
        initToolbar(R.id.feedback_activity_toolbar);

        setToolbarTitle(R.string.feedback_activity_title_label);

        showBackButton();

        contentEdit = (EditText) findViewById(R.id.feedback_activity_text);
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // The remaining count is the limit minus the current length, with nothing clamping
                // it. With a limit of 200 and 230 characters typed, the label shows -30 against
                // 200.
                lengthText.setText(getString(R.string.textarea_activity_text_rest_label, presenter.getContentLimit() - arg0.length(), presenter.getContentLimit()));
            }
        });

        // lengthText is assigned after the watcher is added. This works because the watcher only
        // fires on edits, which come after initViews has finished.
        lengthText = (TextView) findViewById(R.id.feedback_activity_length);

        confirmButton = (ProgressButton) findViewById(R.id.feedback_activity_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                presenter.submitFeedback();
            }
        });
    }

    @Override
    public String getContent() {
        return contentEdit.getText().toString();
    }

    @Override
    public void showContentTooLong() {
        ErrorToastHelper.showErrorToast(mContext.getString(R.string.feedback_activity_content_format_error_label));
    }

    @Override
    public void showLoading() {
        // The ProgressButton switches between its loading and normal look, as the presenter
        // directs through showLoading and hideLoading.
        confirmButton.showLoading();
    }

    @Override
    public void hideLoading() {
        confirmButton.showNormal();
    }

    @Override
    public void showSuccess() {
        ErrorToastHelper.showSuccessToast(mContext.getString(R.string.feedback_activity_successful_label));
        finish();
    }

}
