/*
 * Singleton that fetches the current user's notices one page at a time. It passes page and rows as
 * strings to ApiClient under the notices_mine key and returns ApiClient's long result.
 */
package com.solvelix.trainee.api;

import com.solvelix.trainee.callback.ResponseCallback;
import com.solvelix.trainee.helper.ApiClient;

import java.util.HashMap;
import java.util.Map;

public class NoticeRepository {
    private static NoticeRepository instance = null;

    private NoticeRepository() {
    }

    public synchronized static NoticeRepository getInstance() {
        if (instance == null) {
            instance = new NoticeRepository();
        }
        return instance;
    }

    /**
     * 获取我的通知信息
     *
     * @param page
     * @param rows
     * @param onResponse
     * @param <T>
     * @return
     */
    public <T> long fetchNotices(boolean forceRefresh, int page, int rows, ResponseCallback<T> onResponse) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(rows));

        // forceRefresh goes straight to getByApiRefresh, and the headers argument is null.
        return ApiClient.getInstance().getByApiRefresh(forceRefresh, "notices_mine", params, null, onResponse);
    }
}
