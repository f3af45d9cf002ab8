/*
 * Checks the feedback text supplied by the view against a length limit, then submits it through
 * AccountApi. The request lifecycle is mapped onto view calls: onStart shows loading, an error
 * message hides it, success shows the success state, and a failure is forwarded raw to the view.
 */
package com.solvelix.trainee.account;

import com.mivolia.base.util.Validator;
import com.solvelix.trainee.api.AccountApi;
import com.solvelix.trainee.callback.ResponseCallback;
import com.solvelix.trainee.callback.WebCallback;

import java.util.List;
import java.util.Map;

public class FeedbackPresenter {
    private FeedbackView view = null;
    /**
     * Upper bound passed to Validator.isLengthWithin; getContentLimit returns the same value to
     * callers.
     */
    private int contentLimit = 10000;

    public interface FeedbackView extends WebCallback {
        void showContentTooLong();
        void showLoading();
        void hideLoading();
        void showSuccess();
        String getContent();
    }

    public FeedbackPresenter(FeedbackView view) {
        this.view = view;
    }

    public int getContentLimit() {
        return contentLimit;
    }

    /**
     * 意见反馈
     */
    public void submitFeedback() {
        String content = view.getContent();
        // Text that fails the length check never reaches the network: the view is told and the
        // method returns.
        if (!Validator.isLengthWithin(content, contentLimit)) {
            view.showContentTooLong();
            return;
        }

        AccountApi.getInstance().submitFeedback(content,  new ResponseCallback<String>() {
            @Override
            public void onStart() {
                view.showLoading();
            }

            @Override
            public String parseResponse(boolean success, int code, Map<String, List<String>> headers, String responseString) {
                // The response body is not used, so no parsed value is produced; onSuccess ignores
                // its data argument.
                return null;
            }

            @Override
            public void onErrorMessage(boolean success, int code, Map<String, List<String>> headers, String responseString) {
                view.hideLoading();
            }

            @Override
            public void onSuccess(int code, Map<String, List<String>> headers, String response) {
                view.showSuccess();
            }

            @Override
            public void onFailure(int code, Map<String, List<String>> headers, String responseString) {
                // Hands code, headers and body unchanged to onResult, which the view inherits from
                // WebCallback.
                view.onResult(code, headers, responseString);
            }
        });
    }
}
