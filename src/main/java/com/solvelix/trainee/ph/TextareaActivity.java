/*
 * Single-field text editor. The caller passes "title", "text" and a maximum "length", and a
 * counter shows how many characters are left. Confirm returns the text as "text" with RESULT_OK
 * when it fits and passes validation. Otherwise a warning dialog lets the user keep editing or
 * discard with RESULT_CANCELED.
 */
package com.solvelix.trainee.ph;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.mivolia.base.util.StringUtils;

import java.util.Locale;

public class TextareaActivity extends BaseActivity {
    private EditText editText = null;
    private TextView lengthView = null;
    /**
     * Maximum character count. It is 0 when the extra is missing, so any non-empty text counts as
     * too long.
     */
    private int length = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.textarea_activity);

        Intent intent = getIntent();
        length = intent.getIntExtra("length", 0);
        initToolbar(R.id.textarea_activity_toolbar);
        setToolbarTitle(getString(R.string.textarea_activity_title_label, intent.getStringExtra("title")));
        showBackButton();

        lengthView = findViewById(R.id.textarea_activity_length);

        editText = findViewById(R.id.textarea_activity_text);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the remaining and maximum counts; the remaining count goes negative past
                // the limit, e.g. limit 100 with 120 characters shows -20.
                lengthView.setText(String.format(Locale.getDefault(),
                        getString(R.string.textarea_activity_text_rest_label), (length-editable.length()), length));
            }
        });
        // The watcher is added before this, so the counter reflects the preloaded text.
        editText.setText(intent.getStringExtra("text"));

        findViewById(R.id.textarea_activity_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitText();
            }
        });
    }

    public void submitText(){
        String text = editText.getText().toString();
        int len = text.length();
        // Example with length 10: empty text is accepted without validation; 5 characters must
        // pass isValidInput or the special-character dialog appears; 12 characters show the length
        // dialog.
        if(len <= length){
            if(!(len<=0 || StringUtils.isValidInput(text, length))){
                showDiscardDialog(getString(R.string.kb_special_character_error_label));
                return;
            }
        } else if (len > length){
            showDiscardDialog(getString(R.string.textarea_activity_length_error_label));
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("text", text);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Discard sets RESULT_CANCELED and finishes. Continue only closes the dialog and keeps the
     * typed text.
     */
    private void showDiscardDialog(String content) {
        // warning dialog
        new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
                .setContentText(content)
                .setConfirmText(mContext.getString(R.string.kb_continue_label))
                .setCancelText(mContext.getString(R.string.kb_discard_label))
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) { sweetAlertDialog.cancel(); }
                })
                .show();
    }
}
