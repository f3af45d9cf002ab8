/*
 * Drives a phone-change screen. It keeps a resend countdown, checks whether a number is
 * registered, requests an SMS code, and finally submits password, phone and code to
 * TraineeSession.changePhone. Each phone entry point tests for exactly 11 characters before
 * Validator.isPhone, so a wrong-length entry shows the length error, not the format one. The
 * countdown is plain state that the caller ticks and resets, and the presenter never changes it by
 * itself. Request results come back through PhoneLoginView, and failures are also forwarded to the
 * inherited onResult.
 */
package com.solvelix.trainee.account2;

import com.mivolia.base.util.Validator;
import com.google.gson.Gson;
import com.solvelix.trainee.api.AccountApi;
import com.solvelix.trainee.api.TraineeSession;
import com.solvelix.trainee.callback.ResponseCallback;
import com.solvelix.trainee.callback.WebCallback;

import java.util.List;
import java.util.Map;

public class PhoneLoginPresenter {

    private PhoneLoginView view = null;
    /**
     * Starts at 60, and resetCountdown restores it to 60. isCountdownReset compares against the
     * same number, so all three places must change together.
     */
    private int countdown = 60;

    public PhoneLoginPresenter(PhoneLoginView view) {
        this.view = view;
    }

    public int getCountdown() {
        return countdown;
    }

    /**
     * Subtracts one per call: after 60 calls from a reset it reads 0.
     */
    public void tickCountdown() {
        countdown -= 1;
    }

    public void resetCountdown() {
        countdown = 60;
    }

    /**
     * True only at exactly 60, so a single tick makes it false until resetCountdown runs.
     */
    public boolean isCountdownReset() {
        return 60 == countdown;
    }

    public void checkPhoneRegistered() {

        String phone = view.getPhone();

        // Length is tested first: a 10-character entry gets showPhoneLengthError and never reaches
        // Validator.isPhone.
        if (phone.length() != 11) {

            view.showPhoneLengthError();

        } else if (!Validator.isPhone(phone)) {

            view.showPhoneInvalid();

        } else {

            AccountApi.getInstance().checkExistence("phone", phone, new ResponseCallback<Integer>() {

                @Override
                public void onStart() { }

                @Override
                public Integer parseResponse(boolean isSuccess, int statusCode,
                                             Map<String, List<String>> headers, String string) {
                    // The body is read as one JSON integer, which onSuccess unboxes into
                    // setPhoneStatus(int).
                    return new Gson().fromJson(string, Integer.class);
                }

                @Override
                public void onErrorMessage(boolean isSuccess, int statusCode, Map headers,
                                           String string) {

                }

                @Override
                public void onSuccess(int statusCode, Map<String, List<String>> headers,
                                      Integer status) {
                    view.setPhoneStatus(status);
                }

                @Override
                public void onFailure(int statusCode, Map headers, String string) {

                    // The view is told about the failed check before the generic onResult handling
                    // runs.
                    view.showPhoneCheckFailed();
                    view.onResult(statusCode, headers, string);
                }
            });
        }
    }

    /**
     * Runs the same length-then-format checks as checkPhoneRegistered before asking AccountApi for
     * an SMS code.
     */
    public void sendCode() {

        String phone = view.getPhone();

        if (phone.length() != 11) {

            view.showPhoneLengthError();

        } else if (!Validator.isPhone(phone)) {

            view.showPhoneInvalid();

        } else {

            AccountApi.getInstance().requestSmsCode(phone, new ResponseCallback<String>() {

                @Override
                public void onStart() {
                    view.showSendingCode();
                }

                @Override
                public String parseResponse(boolean isSuccess, int statusCode,
                                            Map<String, List<String>> headers, String string) {
                    // Only reaching onSuccess matters here, so the body is dropped.
                    return null;
                }

                @Override
                public void onErrorMessage(boolean isSuccess, int statusCode, Map headers,
                                           String string) {

                }

                @Override
                public void onSuccess(int statusCode, Map<String, List<String>> headers,
                                      String string) {
                    view.showCodeSent();
                }

                @Override
                public void onFailure(int statusCode, Map headers, String string) {

                    // The sending state is hidden only on failure, because a successful send
                    // switches to showCodeSent instead.
                    view.hideSendingCode();
                    view.onResult(statusCode, headers, string);
                }
            });
        }
    }

    /**
     * Returns true only when code and password are non-empty and the phone length, password format
     * and phone format pass, in that order. Only the first failing check shows a message.
     */
    public boolean validateInput() {

        String code = view.getCode();
        String password = view.getPassword();
        String phone = view.getPhone();

        // An empty code or password returns false with no message, and this test runs ahead of
        // every other check.
        if (code.length() == 0 || password.length() == 0) {

            return false;

        } else if (phone.length() != 11) {

            view.showPhoneLengthError();

        } else if (!Validator.isPassword(password)) {

            view.showPasswordInvalid();

        } else if (!Validator.isPhone(phone)) {

            view.showPhoneInvalid();

        } else {

            return true;
        }

        return false;
    }

    /**
     * Sends password, phone and code to TraineeSession.changePhone, and only if validateInput
     * passes. The fields are read from the view a second time here.
     */
    public void changePhone() {

        if (validateInput()) {

            // Arguments go in the order password, phone, code, each read from the view again.
            TraineeSession.getInstance().changePhone(view.getPassword(), view.getPhone(),
                    view.getCode(), new ResponseCallback<String>() {

                        @Override
                        public void onStart() {
                            view.showChangeLoading();
                        }

                        @Override
                        public String parseResponse(boolean isSuccess, int statusCode,
                                                    Map<String, List<String>> headers,
                                                    String string) {
                            return null;
                        }

                        @Override
                        public void onErrorMessage(boolean isSuccess, int statusCode, Map headers,
                                                   String string) {
                            // hideChangeLoading runs only here, while success and failure hand off
                            // to showChangeSuccess and onResult.
                            view.hideChangeLoading();
                        }

                        @Override
                        public void onSuccess(int statusCode, Map<String, List<String>> headers,
                                              String string) {
                            view.showChangeSuccess();
                        }

                        @Override
                        public void onFailure(int statusCode, Map headers, String string) {
                            view.onResult(statusCode, headers, string);
                        }
                    });
        }
    }

    public interface PhoneLoginView extends WebCallback {

        void setPhoneStatus(int status);

        String getPassword();

        String getPhone();

        void showPasswordInvalid();

        void showPhoneLengthError();

        void showPhoneCheckFailed();

        void showChangeLoading();

        void hideChangeLoading();

        void showChangeSuccess();

        String getCode();

        void showPhoneInvalid();

        void showSendingCode();

        void showCodeSent();

        void hideSendingCode();
    }
}
