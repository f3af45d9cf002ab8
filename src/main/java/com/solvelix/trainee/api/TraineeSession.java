/*
 * Holds the logged-in trainee and wraps the account endpoints. The trainee profile is cached in a
 * volatile field, filled lazily from the "user" SharedPreferences file and written back by
 * saveTrainee. Login state does not come from that profile; it depends on whether SessionCookies
 * holds a cookie with a particular name. logout captures the cookie header, clears the cookies and
 * stored profile, sends an ack over NoticeSocket, then posts the logout request. The other methods
 * build parameter maps and pass them to ApiClient under named API keys, returning its long result.
 */
package com.solvelix.trainee.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvelix.trainee.callback.ResponseCallback;
import com.solvelix.trainee.config.ApiConfig;
import com.solvelix.trainee.config.StoragePaths;
import com.solvelix.trainee.entities.ApiInfoEntity;
import com.solvelix.trainee.entities.TraineeEntity;
import com.solvelix.trainee.helper.ApiClient;

import java.util.HashMap;
import java.util.Map;

public class TraineeSession {
    private static TraineeSession instance = null;

    /**
     * Read and written only inside synchronized methods; null means not yet loaded, or cleared by
     * setTrainee or saveTrainee.
     */
    private volatile TraineeEntity trainee = null;

    private TraineeSession() {}

    /**
     * 获取Session
     * @return
     */
    public synchronized static TraineeSession getInstance() {
        if (instance == null) {
            instance = new TraineeSession();
        }
        return instance;
    }

    /**
     * 获取登录信息
     * @return
     */
    public synchronized TraineeEntity getTrainee() {
        // With an empty cache, a new entity is always built, so this never returns null. Keys
        // missing from preferences leave fields null; for example, after saveTrainee(null), the
        // id, name and logo_url all read as null.
        if (trainee == null) {
            Context context = StoragePaths.getContext();
            SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);

            trainee = new TraineeEntity();
            trainee.setId(preferences.getString("id", null));
            trainee.setName(preferences.getString("name", null));
            trainee.setLogo_url(preferences.getString("logo_url", null));
        }
        return trainee;
    }

    /**
     * 设置登录信息
     * @param trainee
     */
    public synchronized void setTrainee(TraineeEntity trainee) {
        // Changes only the in-memory copy; saveTrainee also persists it.
        this.trainee = trainee;
    }

    /**
     * 设置登录信息
     * @param trainee
     */
    public synchronized void saveTrainee(TraineeEntity trainee) {
        setTrainee(trainee);

        Context context = StoragePaths.getContext();
        SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // The file is cleared and committed first. So a null trainee leaves it empty, and a
        // non-null one replaces every earlier key instead of merging with them.
        preferences.edit().clear().commit();
        if (trainee != null) {
            preferences.edit()
                    .putString("id", trainee.getId())
                    .putString("name", trainee.getName())
                    .putString("logo_url", trainee.getLogo_url())
                    .commit();
        }
    }

    public synchronized <T> long login(String account, String password, ResponseCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        // The number 7 is sent as the string "7" under the remember key.
        params.put("remember", String.valueOf(7));

        return ApiClient.getInstance().postByApi("login",params, null, callback);
    }

    /**
     * 是否已经登录
     * @return
     */
    public synchronized boolean isLoggedIn() {
        // The cookie name is matched case-insensitively and other cookies are ignored; an empty
        // jar gives false.
        for(okhttp3.Cookie cookie: SessionCookies.getInstance().getCookies()) {
            if ("app_solvelix".equalsIgnoreCase(cookie.name())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 登出当前用户
     */
    public synchronized long logout() {
        // The POST runs after the jar is cleared, so it carries the session cookie read before.
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", SessionCookies.getInstance().getAppCookieHeader());
        SessionCookies.getInstance().clear();
        // saveTrainee(null) wipes both the cached and the stored profile before the request is
        // sent.
        saveTrainee(null);
        NoticeSocket.getInstance().sendAck();
        // The callback is null, so the logout response is not observed here.
        return ApiClient.getInstance().postByApi("logout", null, headers, null);
    }

    public <T> long fetchRadar(ResponseCallback<T> onResponse) {
        return ApiClient.getInstance().getByApi("radar", null, null, onResponse);
    }

    public <T> long fetchItem(boolean forceRefresh, String id, ResponseCallback<T> onResponse) {
        ApiInfoEntity api = ApiConfig.getApiInfo("trainee_item");
        // Returns -1 without a request when ApiConfig has no entry for trainee_item.
        if (api == null) {
            return -1;
        }

        // id is put into the path with String.format, so the path must hold exactly one
        // placeholder for it.
        String url = String.format(ApiConfig.getCommonBaseUrl() + api.getP(), id);

        Map<String, String> headers = new HashMap<>();
        // data-expires carries the entry's E value; data-refresh is added only when forceRefresh
        // is set.
        headers.put("data-expires", String.valueOf(api.getE()));
        if (forceRefresh) {
            headers.put("data-refresh", "1");
        }

        return ApiClient.getInstance().get(url, null, headers, onResponse);
    }

    /**
     * Sends a single key-value pair to the same trainee_update endpoint that updateProfile uses
     * with a full map.
     */
    public <T> long updateField(String key, String value, ResponseCallback<T> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        return ApiClient.getInstance().putByApi("trainee_update", params, null, onResponse);
    }

    public <T> long updateProfile(Map<String, String> params, ResponseCallback<T> onResponse) {
        return ApiClient.getInstance().putByApi("trainee_update", params, null, onResponse);
    }

    public <T> long changePhone(String password, String phone, String code, ResponseCallback<T> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("password", password);
        params.put("phone", phone);
        params.put("code", code);
        return ApiClient.getInstance().putByApi("trainee_phone", params, null, onResponse);
    }

    public <T> long changePassword(String password, ResponseCallback<T> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("password", password);
        return ApiClient.getInstance().putByApi("trainee_password", params, null, onResponse);
    }

    public <T> long resetPassword(String phone, String code, String password, ResponseCallback<T> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("password", password);
        // The three fields are sent by PUT under trainee_password_find; LoginPresenter calls this
        // only after its local validation passes.
        return ApiClient.getInstance().putByApi("trainee_password_find", params, null, onResponse);
    }

    /**
     * 同事信息推荐
     *
     * @param phone
     * @param sex
     * @param name
     * @param mark
     * @param onResponse
     * @param <T>
     * @return
     */
    public <T> long recommendTrainee(String name, int sex, String phone, String mark, ResponseCallback<T> onResponse) {
        // sex is sent as its decimal string; the other values are put as given.
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("sex", String.valueOf(sex));
        params.put("phone", phone);
        params.put("mark", mark);

        return ApiClient.getInstance().postByApi("trainee_recommend", params, null, onResponse);
    }
}
