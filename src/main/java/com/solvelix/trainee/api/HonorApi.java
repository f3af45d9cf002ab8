/*
 * Requests the user's medal list one page at a time by passing page, rows and the force flag to
 * ApiClient.getByApiRefresh under the honors_mine key.
 */
package com.solvelix.trainee.api;

import com.solvelix.trainee.callback.ResponseCallback;
import com.solvelix.trainee.helper.ApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 勋章相关的 API Client 操作类
 */
public class HonorApi {
    private static HonorApi instance = null;

    private HonorApi() { }

    public static synchronized HonorApi getInstance() {
        if (instance == null) {
            instance = new HonorApi();
        }
        return instance;
    }

    /** 获取我的勋章列表 */
    public <T> long loadMyHonors(boolean force, int page, int rows, ResponseCallback<T> callback) {
        // 准备请求的参数
        Map<String, String> params = new HashMap<>();
        // page and rows are sent as decimal strings, so page 2 with 20 rows becomes "2" and "20".
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(rows));

        // 执行请求
        return ApiClient.getInstance().getByApiRefresh(force, "honors_mine", params, null, callback);
    }

}// end class
