/*
 * Drives the phone-based account screens: checking whether a phone number is registered,
 * requesting an SMS code, and resetting the password with that code. Each action reads its input
 * from the view and rejects bad input locally with a view error call and no request. Otherwise it
 * issues one request whose callback maps onStart, success and failure onto view methods. A
 * countdown counter is also held here, and it changes only when its tick or reset methods are
 * called.
 */
package com.solvelix.trainee.account;

import com.mivolia.base.util.Validator;
import com.google.gson.Gson;
import com.solvelix.trainee.api.AccountApi;
import com.solvelix.trainee.api.TraineeSession;
import com.solvelix.trainee.callback.ResponseCallback;
import com.solvelix.trainee.callback.WebCallback;

import java.util.List;
import java.util.Map;

public class LoginPresenter {
    private LoginView view = null;

    /**
     * Starts at 60. tickCountdown lowers it by one with no lower bound, and resetCountdown sets it
     * back to 60.
     */
    private int countdown = 60;

    public interface LoginView extends WebCallback {
        String getPhone();
        void showPhoneError();
        void showInvalidPhone();
        void showSendingCode();
        void onCodeSent();
        void onPhoneChecked(int status);
        void showPhoneCheckFailed();
        void showResetLoading();
        void hideResetLoading();
        void showResetSuccess();
        void hideSendingCode();
        String getCode();
        String getPassword();
        void showPasswordError();
    }

    public LoginPresenter(LoginView view) {
        this.view = view;
    }

    public int getCountdown() {
        return countdown;
    }

    public void tickCountdown() {
        countdown--;
    }

    public void resetCountdown() {
        countdown = 60;
    }

    /**
     * True only while the counter sits at its starting value 60, that is, before the first tick or
     * right after a reset. After one tick it reads 59, and this returns false until resetCountdown
     * is called.
     */
    public boolean isCountdownFinished() {
        return 60 == countdown;
    }

    /**
     * 检查手机号是否已存在
     */
    public void checkPhoneRegistered() {
        String phone = view.getPhone();
        // Length is checked first. A 10-digit string gets showPhoneError, while an 11-character
        // string that Validator.isPhone rejects gets showInvalidPhone.
        if (phone.length() != 11) {
            view.showPhoneError();
            return;
        }

        if (!Validator.isPhone(phone)) {
            view.showInvalidPhone();
            return;
        }

        // The body is parsed as one Integer, and this status is handed to onPhoneChecked.
        AccountApi.getInstance().checkExistence("phone", phone, new ResponseCallback<Integer>() {
            @Override
            public void onStart() {

            }

            @Override
            public Integer parseResponse(boolean success, int code, Map<String, List<String>> headers, String responseString) {
                // Gson reads the whole body as one number; for example, a body of 1 gives Integer
                // 1, which onSuccess passes to onPhoneChecked as the status.
                return new Gson().fromJson(responseString, Integer.class);
            }

            @Override
            public void onErrorMessage(boolean success, int code, Map<String, List<String>> headers, String responseString) {
            }

            @Override
            public void onSuccess(int code, Map<String, List<String>> headers, Integer data) {
                view.onPhoneChecked(data);
            }

            @Override
            public void onFailure(int code, Map<String, List<String>> headers, String responseString) {
                // On failure the view first gets its dedicated error call, then the raw result
                // through onResult.
                view.showPhoneCheckFailed();
                view.onResult(code, headers, responseString);
            }
        });
    }

    /**
     * 发送重置密码的验证码
     */
    public void sendResetCode() {
        String phone = view.getPhone();
        // Uses the same two-step phone check as checkPhoneRegistered, so the SMS request goes out
        // only for an 11-character number that Validator.isPhone accepts.
        if (phone.length() != 11) {
            view.showPhoneError();
            return;
        }

        if (!Validator.isPhone(phone)) {
            view.showInvalidPhone();
            return;
        }

        AccountApi.getInstance().requestSmsCode(phone, new ResponseCallback<String>() {
            @Override
            public void onStart() {
                view.showSendingCode();
            }

            @Override
            public String parseResponse(boolean success, int code, Map<String, List<String>> headers, String responseString) {
                // The body is not used; onSuccess only signals that the code was sent.
                return null;
            }

            @Override
            public void onErrorMessage(boolean success, int code, Map<String, List<String>> headers, String responseString) {
            }

            @Override
            public void onSuccess(int code, Map<String, List<String>> headers, String response) {
                view.onCodeSent();
            }

            @Override
            public void onFailure(int code, Map<String, List<String>> headers, String responseString) {
                // hideSendingCode undoes the showSendingCode from onStart; on success, onCodeSent
                // is the only view call made.
                view.hideSendingCode();
                view.onResult(code, headers, responseString);
            }
        });
    }

    /**
     * Returns true only when every check passes. The checks run in a fixed order and stop at the
     * first failure, so at most one error is shown.
     */
    public boolean validateResetInput() {
        String password = view.getPassword();
        String phone = view.getPhone();
        String code = view.getCode();
        // An empty code or password fails with no view error call. An empty phone passes this
        // check and is caught by the length check below.
        if (code.length() == 0 || password.length() == 0) {
            return false;
        }

        if (phone.length() != 11) {
            view.showPhoneError();
            return false;
        }

        // Password format is checked before phone format. So an 11-character phone that
        // Validator.isPhone rejects, combined with a bad password, shows only the password error.
        if (!Validator.isPassword(password)) {
            view.showPasswordError();
            return false;
        }

        if (!Validator.isPhone(phone)) {
            view.showInvalidPhone();
            return false;
        }

        return true;
    }

    /**
     * 重置密码
     */
    public void resetPassword() {
        // Invalid input sends nothing. validateResetInput has already told the view, except in the
        // silent empty-field case.
        if (validateResetInput()) {
            // The three view getters are read again here after validation, and their values go
            // straight into the request.
            TraineeSession.getInstance().resetPassword(view.getPhone(), view.getCode(), view.getPassword(), new ResponseCallback<String>() {
                @Override
                public void onStart() {
                    view.showResetLoading();
                }

                @Override
                public String parseResponse(boolean success, int code, Map<String, List<String>> headers, String responseString) {
                    return null;
                }

                @Override
                public void onErrorMessage(boolean success, int code, Map<String, List<String>> headers, String responseString) {
                    // Error messages hide the loading state; success goes straight to
                    // showResetSuccess.
                    view.hideResetLoading();
                }

                @Override
                public void onSuccess(int code, Map<String, List<String>> headers, String response) {
                    view.showResetSuccess();
                }

                @Override
                public void onFailure(int code, Map<String, List<String>> headers, String responseString) {
                    view.onResult(code, headers, responseString);
                }
            });
        }
    }
}
