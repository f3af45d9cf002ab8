/*
 * Validates the login form that a LoginView supplies and, when every check passes, signs the
 * trainee in through TraineeSession. login reads and trims both fields. It accepts the username
 * only as a phone number or a certificate code, then checks the password format and the network
 * before any request goes out. A successful body is parsed into a TraineeEntity and saved to the
 * session before cookies go to NoticeSocket and the view finishes. Each outcome reaches the view
 * through one LoginView call, and some of those calls are inherited from WebCallback.
 */
package com.solvelix.trainee.account2;

import android.content.Context;

import com.mivolia.base.utils.NetworkUtils;
import com.mivolia.base.util.Validator;
import com.google.gson.Gson;
import com.solvelix.trainee.api.AccountApi;
import com.solvelix.trainee.api.NoticeSocket;
import com.solvelix.trainee.api.TraineeSession;
import com.solvelix.trainee.callback.ResponseCallback;
import com.solvelix.trainee.callback.WebCallback;
import com.solvelix.trainee.config.StoragePaths;
import com.solvelix.trainee.entities.TraineeEntity;
import com.solvelix.trainee.helper.AppHelper;

import java.util.List;
import java.util.Map;

public class LoginPresenter {

    /**
     * Set once by the constructor, and every callback below reports through it.
     */
    private LoginView view = null;

    public LoginPresenter(LoginView view) {
        this.view = view;
    }

    /**
     * Returns the protocol URL from AccountApi.
     */
    public String getProtocolUrl() {
        return AccountApi.getInstance().getProtocolUrl();
    }

    /**
     * Checks run in this order: account, then password, then network. Only the first failure
     * reaches the view, and nothing is sent unless all three pass.
     */
    public void login() {

        String username = view.getUsername();
        String password = view.getPassword();

        // Both fields are trimmed before validation, so the trimmed values are also the ones
        // submitted: " secret " is checked and sent as "secret".
        username = username.trim();
        password = password.trim();

        // A username passes if either test accepts it, so a certificate code needs no phone
        // format.
        if (Validator.isPhone(username) || AppHelper.isValidCertCode(username)) {

            if (!Validator.isPassword(password)) {

                view.showPasswordInvalid();

            } else {

                Context context = StoragePaths.getContext();

                // With no connection, no request is made and the view only gets onNoNetwork.
                if (!NetworkUtils.isNetworkAvailable(context)) {

                    view.onNoNetwork();

                } else {

                    TraineeSession.getInstance().login(username, password,
                            new ResponseCallback<TraineeEntity>() {

                                @Override
                                public void onStart() {
                                    view.showLoginLoading();
                                }

                                @Override
                                public TraineeEntity parseResponse(
                                        boolean isSuccess, int statusCode,
                                        Map<String, List<String>> headers, String string) {
                                    // The raw body becomes the TraineeEntity that onSuccess
                                    // receives as trainee.
                                    return new Gson().fromJson(string, TraineeEntity.class);
                                }

                                @Override
                                public void onErrorMessage(
                                        boolean isSuccess, int statusCode,
                                        Map headers, String string) {
                                    // done is the only view call on this path, so no error text is
                                    // shown from here.
                                    view.done();
                                }

                                @Override
                                public void onSuccess(int statusCode,
                                                      Map<String, List<String>> headers,
                                                      TraineeEntity trainee) {

                                    // The trainee is stored before the cookies are sent and before
                                    // the view finishes, so both steps run after the session holds
                                    // the new trainee.
                                    TraineeSession.getInstance().saveTrainee(trainee);
                                    NoticeSocket.getInstance().sendCookies();

                                    view.showLoginSuccess();
                                    view.finish();
                                }

                                @Override
                                public void onFailure(int statusCode, Map headers, String string) {
                                    // Status, headers and body go unchanged to the inherited
                                    // onResult.
                                    view.onResult(statusCode, headers, string);
                                }
                            });
                }
            }

        } else {

            view.showAccountInvalid();
        }
    }

    /**
     * finish, onNoNetwork and onResult are not declared here and come through WebCallback.
     */
    public interface LoginView extends WebCallback {

        void done();

        void showAccountInvalid();

        String getUsername();

        void showPasswordInvalid();

        String getPassword();

        void showLoginLoading();

        void showLoginSuccess();
    }
}
