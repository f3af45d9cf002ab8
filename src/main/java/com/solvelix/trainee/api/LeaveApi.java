/*
 * Issues leave-request calls through ApiClient: list by status, create, load one, update and
 * delete. List and create pass endpoint keys. The item, update and delete calls look up their
 * endpoint in ApiConfig, put the id into its path pattern, and return -1 when the key is not
 * configured. Item loads add expiry and refresh headers, updates send a PUT carrying the hours and
 * description, and deletes send no parameters.
 */
package com.solvelix.trainee.api;

import com.solvelix.trainee.callback.ResponseCallback;
import com.solvelix.trainee.config.ApiConfig;
import com.solvelix.trainee.entities.ApiInfoEntity;
import com.solvelix.trainee.helper.ApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 请假相关的 API 客户端操作类
 */
public class LeaveApi {
    private static LeaveApi instance = null;

    private LeaveApi() { }

    public static synchronized LeaveApi getInstance() {
        if (instance == null) {
            instance = new LeaveApi();
        }
        return instance;
    }

    /** 加载我当前已有的请假列表 */
    public <T> long loadLeaves(boolean force, byte status, int page, int rows, ResponseCallback<T> callback) {
        // 准备请求的参数
        Map<String, String> params = new HashMap<>();
        // The status byte is sent under the status1 key as a decimal string; a negative byte stays
        // negative, so (byte)-1 becomes "-1".
        params.put("status1", String.valueOf(status));
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(rows));

        // 执行请求
        return ApiClient.getInstance().getByApiRefresh(force, "leaves_list", params, null, callback);
    }

    /** 创建一个请假申请 */
    public <T> long createLeave(String leave_hours, String desc, ResponseCallback<T> callback) {
        // 准备携带的内容参数
        Map<String, String> params = new HashMap<>();
        params.put("leave_hours", leave_hours);
        // The description goes out under the field desc1, not desc, and updateLeave uses the same
        // two field names.
        params.put("desc1", desc);

        // 执行请求
        return ApiClient.getInstance().postByApi("leaves_create", params, null, callback);
    }

    /** 获取我的、某一个请假单的详细信息项 */
    public <T> long loadLeaveItem(boolean force, String id, ResponseCallback<T> callback) {

        // 获取数据 API 的请求地址
        ApiInfoEntity entity = ApiConfig.getApiInfo("leaves_item");
        // -1 means leaves_item is not configured and nothing was requested.
        if (entity == null) {
            return -1L;
        } else {
            // 整理出完整的请求链接
            String url = String.format(ApiConfig.getCommonBaseUrl() + entity.getP(), id);

            // 准备请求的附加参数
            Map<String, String> heads = new HashMap<>();
            // The expiry header is always sent; the refresh header is added only for forced loads.
            heads.put("data-expires", String.valueOf(entity.getE()));
            if (force) {
                heads.put("data-refresh", "1");
            }

            // 执行请求
            return ApiClient.getInstance().get(url, null, heads, callback);
        }
    }

    /**
     * Sends the same two fields as createLeave, but as a PUT to the leaves_update path with the id
     * filled in.
     */
    public <T> long updateLeave(String id, String leave_hours, String desc, ResponseCallback<T> callback) {
        ApiInfoEntity entity = ApiConfig.getApiInfo("leaves_update");
        if (entity == null) {
            return -1L;
        } else {
            // 整理出完整的请求链接
            String url = String.format(ApiConfig.getCommonBaseUrl() + entity.getP(), id);

            // 准备携带的内容参数
            Map<String, String> params = new HashMap<>();
            // String values go in as given, so a null leave_hours or desc is handed to ApiClient
            // as null.
            params.put("leave_hours", leave_hours);
            params.put("desc1", desc);

            // 执行请求
            return ApiClient.getInstance().put(url, params, null, callback);
        }
    }

    /**
     * Calls delete on the leaves_delete path with id filled in. Returns -1 when the endpoint
     * is not configured.
     */
    public <T> long deleteLeave(String id, ResponseCallback<T> callback) {
        // delete gets only the URL and the callback, so no body and no headers are sent.
        ApiInfoEntity entity = ApiConfig.getApiInfo("leaves_delete");
        if (entity == null) {
            return -1L;
        } else {
            // 整理出完整的请求链接
            String url = String.format(ApiConfig.getCommonBaseUrl() + entity.getP(), id);

            // 执行
            return ApiClient.getInstance().delete(url, null, callback);
        }
    }

}// end class
