/*
 * Requests mall course data through ApiClient and builds the address of a course detail page. The
 * two list methods differ only in their endpoint key. getMallCourseHtml formats the id into the
 * configured mobile URL and never returns null.
 */
package com.solvelix.trainee.api;

import com.solvelix.trainee.callback.ResponseCallback;
import com.solvelix.trainee.config.ApiConfig;
import com.solvelix.trainee.helper.ApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 商城相关操作的客户端操作类
 */
public class MallApi {
    private static MallApi instance = null;

    private MallApi() { }

    public static synchronized MallApi getInstance() {
        if (instance == null) {
            instance = new MallApi();
        }
        return instance;
    }

    /** 加载我已有的商城课程 */
    public <T> long loadMyMallCourses(boolean force, int page, int rows, ResponseCallback<T> callback) {
        // 准备请求的参数
        Map<String, String> params = new HashMap<>();
        // page and rows are sent as decimal strings, and the force flag is handed to
        // getByApiRefresh.
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(rows));

        // 执行请求
        return ApiClient.getInstance().getByApiRefresh(force, "mallcourses_mine", params, null, callback);
    }

    /** 加载商城课程列表 */
    public <T> long loadMallCourses(boolean force, int page, int rows, ResponseCallback<T> callback) {
        // 准备请求的参数
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        // Same parameters as the owned-course list, aimed at the mallcourses key.
        params.put("rows", String.valueOf(rows));

        // 执行请求
        return ApiClient.getInstance().getByApiRefresh(force, "mallcourses", params, null, callback);
    }

    /** 获取商品详情页的地址 */
    public String getMallCourseHtml(String id) {
        String url = ApiConfig.getMobileApiUrl("mallcourse_html");
        // An empty string stands for an unconfigured mallcourse_html endpoint; otherwise the id
        // replaces the pattern's first placeholder.
        return url == null ? "" : String.format(url, id);
    }

}// end class
