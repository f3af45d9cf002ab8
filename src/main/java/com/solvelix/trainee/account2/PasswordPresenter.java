/*
 * Checks a new password read from PasswordView and sends it through TraineeSession.changePassword.
 * isPasswordValid and resetPassword apply the same Validator.isPassword rule, so an early check
 * and the submit-time check agree. Each stage of the request maps to one view call: loading on
 * start, success on success, hidden loading on an error message, and the inherited onResult on
 * failure.
 */
package com.solvelix.trainee.account2;

import com.mivolia.base.util.Validator;
import com.solvelix.trainee.api.TraineeSession;
import com.solvelix.trainee.callback.ResponseCallback;
import com.solvelix.trainee.callback.WebCallback;

import java.util.List;
import java.util.Map;

public class PasswordPresenter {

    private PasswordView view = null;

    public PasswordPresenter(PasswordView view) {
        this.view = view;
    }

    /**
     * Reads the field fresh on every call, because the presenter keeps no copy of it.
     */
    public boolean isPasswordValid() {
        return Validator.isPassword(view.getPassword());
    }

    /**
     * Only the password format is checked here. An invalid one shows showPasswordInvalid and sends
     * nothing.
     */
    public void resetPassword() {

        String password = view.getPassword();

        if (!Validator.isPassword(password)) {

            view.showPasswordInvalid();

        } else {

            // The password goes out exactly as the view returned it, with no trimming.
            TraineeSession.getInstance().changePassword(password,
                    new ResponseCallback<String>() {

                        @Override
                        public void onStart() {
                            view.showResetLoading();
                        }

                        @Override
                        public String parseResponse(boolean isSuccess, int statusCode,
                                                    Map<String, List<String>> headers,
                                                    String string) {
                            // The body is dropped, and onSuccess below does not use its string
                            // either.
                            return null;
                        }

                        @Override
                        public void onErrorMessage(boolean isSuccess, int statusCode, Map headers,
                                                   String string) {
                            // Only this path hides the loading state. Success and failure hand off
                            // to showResetSuccess and onResult instead.
                            view.hideLoading();
                        }

                        @Override
                        public void onSuccess(int statusCode, Map<String, List<String>> headers,
                                              String string) {
                            view.showResetSuccess();
                        }

                        @Override
                        public void onFailure(int statusCode, Map headers, String string) {
                            // Failures reach the view only through the inherited onResult.
                            view.onResult(statusCode, headers, string);
                        }
                    });
        }
    }

    public interface PasswordView extends WebCallback {

        void showPasswordInvalid();

        String getPassword();

        void showResetLoading();

        void hideLoading();

        void showResetSuccess();
    }
}
