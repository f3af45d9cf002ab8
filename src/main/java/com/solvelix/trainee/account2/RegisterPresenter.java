/*
 * Validates a registration form from RegisterView and submits it through
 * TraineeSession.recommendTrainee. The chosen sex is held by the presenter and set by the view
 * through setSex. Name, phone and mark are read from the view each time they are needed.
 * checkPhoneRegistered sends nothing until the entry is exactly 11 characters, so it can run while
 * the number is still being typed. register calls validateRegisterInput first and sends only when
 * it returns true.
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

public class RegisterPresenter {

    private RegisterView view = null;
    /**
     * -1 means no sex chosen yet. Validation accepts only 0 or 1.
     */
    private int sex = -1;

    public RegisterPresenter(RegisterView view) {
        this.view = view;
    }

    public int getSex() {
        return sex;
    }

    /**
     * Stores any int without a check. Values other than 0 and 1 are rejected later by
     * validateRegisterInput with showSexInvalid.
     */
    public void setSex(int sex) {
        this.sex = sex;
    }

    public void checkPhoneRegistered() {

        String phone = view.getPhone();

        // Any other length returns with no message and no request, so a partly typed number
        // produces no error.
        if (phone.length() == 11) {

            if (!Validator.isPhone(phone)) {

                view.showPhoneInvalid();

            } else {

                AccountApi.getInstance().checkExistence("phone", phone,
                        new ResponseCallback<Integer>() {

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public Integer parseResponse(
                                    boolean isSuccess, int statusCode,
                                    Map<String, List<String>> headers,
                                    String string) {
                                // Parsed as one JSON integer and handed to setPhoneStatus, which
                                // takes an int.
                                return new Gson().fromJson(string, Integer.class);
                            }

                            @Override
                            public void onErrorMessage(
                                    boolean isSuccess, int statusCode,
                                    Map headers, String string) {

                            }

                            @Override
                            public void onSuccess(int statusCode,
                                                  Map<String, List<String>> headers,
                                                  Integer status) {
                                view.setPhoneStatus(status);
                            }

                            @Override
                            public void onFailure(int statusCode, Map headers,
                                                  String string) {
                                // Failures go only to the inherited onResult, and no
                                // phone-specific message is shown on this path.
                                view.onResult(statusCode, headers, string);
                            }
                        });
            }
        }
    }

    /**
     * Checks run in this order: name, phone, sex, mark. Only the first failure is shown, and the
     * name must pass isLengthBetween with 2 and 32.
     */
    public boolean validateRegisterInput() {

        String name = view.getName();
        String phone = view.getPhone();
        String mark = view.getMark();
        // Taken from the presenter field, not the view. With the default -1 the sex check below
        // fails.
        int sex = getSex();

        if (Validator.isLengthBetween(name, 2, 32)) {

            // Unlike checkPhoneRegistered, no length-11 test comes before isPhone here.
            if (Validator.isPhone(phone)) {

                // After setSex(0) this passes, but with sex still -1 the view gets showSexInvalid
                // even when name and phone are fine.
                if (sex == 0 || sex == 1) {

                    // An empty mark is accepted. Otherwise it must pass isLengthWithin with 255.
                    if (mark.length() == 0 || Validator.isLengthWithin(mark, 255)) {
                        return true;
                    } else {
                        view.showMarkInvalid();
                    }

                } else {

                    view.showSexInvalid();
                }

            } else {

                view.showPhoneInvalid();
            }

        } else {

            view.showNameInvalid();
        }

        return false;
    }

    public void register() {

        if (validateRegisterInput()) {

            // The sex is sent shifted by one, so 0 becomes 1 and 1 becomes 2. Name, phone and
            // mark are read from the view again after validation.
            TraineeSession.getInstance().recommendTrainee(view.getName(), getSex() + 1,
                    view.getPhone(), view.getMark(), new ResponseCallback<String>() {

                        @Override
                        public void onStart() {
                            view.showRegisterLoading();
                        }

                        @Override
                        public String parseResponse(boolean isSuccess, int statusCode,
                                                    Map<String, List<String>> headers,
                                                    String string) {
                            // The body is not parsed, and onSuccess ignores its string.
                            return null;
                        }

                        @Override
                        public void onErrorMessage(boolean isSuccess, int statusCode, Map map,
                                                   String string) {
                            // Only this path hides the register loading state.
                            view.hideRegisterLoading();
                        }

                        @Override
                        public void onSuccess(int statusCode, Map<String, List<String>> headers,
                                              String string) {
                            view.showRegisterSuccess();
                        }

                        @Override
                        public void onFailure(int statusCode, Map map, String string) {
                            // map is the headers map under another name, passed on unchanged.
                            view.onResult(statusCode, map, string);
                        }
                    });
        }
    }

    public interface RegisterView extends WebCallback {

        void setPhoneStatus(int status);

        void showPhoneInvalid();

        String getMark();

        void showNameInvalid();

        void showSexInvalid();

        void showMarkInvalid();

        void showRegisterLoading();

        void hideRegisterLoading();

        void showRegisterSuccess();

        String getName();

        String getPhone();
    }
}
