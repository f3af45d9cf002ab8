/*
 * Issues class requests through ApiClient: paged lists, a single class, confirm and cancel, and
 * the timetable. List calls pass an endpoint key and the force flag to getByApiRefresh.
 * Single-item calls build the URL themselves from ApiConfig, with String.format putting the id
 * into the configured pattern, and return -1 when the endpoint key is not configured.
 */
package com.solvelix.trainee.api;

import com.solvelix.trainee.callback.ResponseCallback;
import com.solvelix.trainee.config.ApiConfig;
import com.solvelix.trainee.entities.ApiInfoEntity;
import com.solvelix.trainee.helper.ApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 班级相关 API 相关的操作类
 */
public class ClassApi {
    private static ClassApi instance = null;

    private ClassApi() { }

    public static synchronized ClassApi getInstance() {
        if (instance == null) {
            instance = new ClassApi();
        }
        return instance;
    }

    /** 加载我的班级 */
    public <T> long loadMyClasses(boolean force, int page, int rows, ResponseCallback<T> callback) {
        // 准备请求的参数
        Map<String, String> params = new HashMap<>();
        // page and rows go out as decimal strings with no range check, so values such as 0 or
        // negatives reach the server unchanged.
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(rows));

        // 执行请求
        return ApiClient.getInstance().getByApiRefresh(force, "class1s_mine", params, null, callback);
    }

    /** 浏览班级列表 */
    public <T> long loadClasses(boolean force, int page, int rows, ResponseCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(rows));

        // Same paging parameters as loadMyClasses, sent to the class1s endpoint key instead.
        return ApiClient.getInstance().getByApiRefresh(force, "class1s", params, null, callback);
    }

    /** 获取指定的班级 */
    public <T> long loadClassItem(boolean force, String id, ResponseCallback<T> callback) {

        // 获取数据 API 的请求地址
        ApiInfoEntity entity = ApiConfig.getApiInfo("class1_item");
        if (entity == null) {
            // Without a class1_item configuration no URL can be built, so -1 is returned and no
            // request starts.
            return -1L;
        } else {
            // 整理出完整的请求链接
            String url = String.format(ApiConfig.getCommonBaseUrl() + entity.getP(), id);

            // 准备请求的附加参数
            Map<String, String> heads = new HashMap<>();
            // The endpoint's configured expiry travels as the data-expires header, so a getE() of
            // 300 becomes "300". data-refresh=1 is added only when force is true.
            heads.put("data-expires", String.valueOf(entity.getE()));
            if (force) {
                heads.put("data-refresh", "1");
            }

            // 执行请求
            return ApiClient.getInstance().get(url, null, heads, callback);
        }
    }

    /** 确认班级数据 */
    public <T> long confirmClassItem(String id, ResponseCallback<T> callback) {

        // 请求地址
        String url = ApiConfig.getApiUrl("class1_item_confirm");
        if (url == null) {
            // getApiUrl yields a format pattern; null means class1_item_confirm is not configured.
            return -1L;
        } else {
            // String.format puts the id in place of the pattern's first placeholder; a pattern
            // without a placeholder leaves the id unused.
            url = String.format(url, id);

            // 执行请求
            return ApiClient.getInstance().put(url, null, null, callback);
        }
    }

    /** 注销班级数据 */
    public <T> long cancelClassItem(String id, ResponseCallback<T> callback) {
        String url = ApiConfig.getApiUrl("class1_item_cancel");
        if (url == null) {
            return -1L;
        } else {
            // Same flow as confirmClassItem with the class1_item_cancel endpoint. Both send a PUT
            // with no body parameters and no headers.
            url = String.format(url, id);

            // 执行请求
            return ApiClient.getInstance().put(url, null, null, callback);
        }
    }

    /** 获取课程课表信息 */
    public <T> long loadTimetable(boolean force, ResponseCallback<T> callback) {
        // 执行请求
        return ApiClient.getInstance().getByApiRefresh(force, "trainee_timetable", null, null, callback);
    }

}// end class
