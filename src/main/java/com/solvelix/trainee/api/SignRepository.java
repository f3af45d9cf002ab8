/*
 * Singleton for the sign action. getSign looks up the sign URL in ApiConfig, and submitSign posts
 * to whatever URL the caller passes through ApiClient, returning the OkHttp Call.
 */
package com.solvelix.trainee.api;

import com.solvelix.trainee.callback.ResponseCallback;
import com.solvelix.trainee.config.ApiConfig;
import com.solvelix.trainee.helper.ApiClient;

public class SignRepository {
    private static SignRepository instance = null;

    private SignRepository() {
    }

    public synchronized static SignRepository getInstance() {
        if (instance == null) {
            instance = new SignRepository();
        }
        return instance;
    }

    public String getSign() {
        String sign = ApiConfig.getMobileApiUrl("sign");
        // A missing configuration entry yields an empty string instead of null.
        return sign == null ? "" : sign;
    }

    /**
     * 签到
     * @param sign
     * @param onResponse
     */
    public <T> okhttp3.Call submitSign(String sign, ResponseCallback<T> onResponse) {
        return ApiClient.getInstance().postCallWithDispatch(sign, null, null, onResponse);
    }
}
