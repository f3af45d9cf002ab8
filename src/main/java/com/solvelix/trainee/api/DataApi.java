/*
 * Requests training material data through ApiClient. One method fetches a page of the user's
 * materials by endpoint key. The other loads a single item, building its URL from the data_item
 * configuration with the id filled in. loadDataItem returns -1 when that endpoint is not
 * configured; in every other case both methods return ApiClient's long.
 */
package com.solvelix.trainee.api;

import com.solvelix.trainee.callback.ResponseCallback;
import com.solvelix.trainee.config.ApiConfig;
import com.solvelix.trainee.entities.ApiInfoEntity;
import com.solvelix.trainee.helper.ApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 资料相关 API 的操作类
 */
public class DataApi {
    private static DataApi instance = null;

    private DataApi() { }

    public static synchronized DataApi getInstance() {
        if (instance == null) {
            instance = new DataApi();
        }
        return instance;
    }

    /** 获取我的培训资料列表 */
    public <T> long loadMyDatas(boolean force, int page, int rows, ResponseCallback<T> callback) {
        // 准备请求的参数
        Map<String, String> params = new HashMap<>();
        // page and rows are sent as strings. The force flag is not a request parameter; it goes to
        // getByApiRefresh together with the datas_mine key.
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(rows));

        // 执行请求
        return ApiClient.getInstance().getByApiRefresh(force, "datas_mine", params, null, callback);
    }

    /** 获取指定的资料项 */
    public <T> long loadDataItem(boolean force, String id, ResponseCallback<T> callback) {

        // 获取数据 API 的请求地址
        ApiInfoEntity entity = ApiConfig.getApiInfo("data_item");
        if (entity == null) {
            return -1L;
        } else {
            // 整理出完整的请求链接
            String url = String.format(ApiConfig.getCommonBaseUrl() + entity.getP(), id);

            // 准备请求的附加参数
            Map<String, String> heads = new HashMap<>();
            // Works like the class item load: the configured expiry becomes the data-expires
            // header, and force adds data-refresh=1.
            heads.put("data-expires", String.valueOf(entity.getE()));
            if (force) {
                heads.put("data-refresh", "1");
            }

            // 执行请求
            return ApiClient.getInstance().get(url, null, heads, callback);
        }
    }

}// end class
