/*
 * Builds request parameters for account endpoints and hands them to the shared ApiClient,
 * returning the long that ApiClient gives back. Most methods name an endpoint by key and let
 * ApiClient resolve it. uploadImage resolves its key through ApiConfig and returns -1 when that
 * endpoint is not configured. uploadLogo delegates to uploadImage with one fixed form field.
 */
package com.solvelix.trainee.api;

import com.solvelix.trainee.callback.ResponseCallback;
import com.solvelix.trainee.config.ApiConfig;
import com.solvelix.trainee.entities.ApiInfoEntity;
import com.solvelix.trainee.helper.ApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号相关 API 的操作类
 */
public class AccountApi {

    private static AccountApi instance = null;

    private AccountApi() { }

    /**
     * Lazily creates the one shared instance; synchronized so two threads calling it first at the
     * same time cannot each create one.
     */
    public static synchronized AccountApi getInstance() {
        if (instance == null) {
            instance = new AccountApi();
        }
        return instance;
    }

    /** 检测指定字段值的有效性 */
    public <T> long checkExistence(String field, String value, ResponseCallback<T> callback) {
        // 准备请求参数（GET）
        Map<String, String> params = new HashMap<>();
        params.put("field", field);
        params.put("value", value);
        // 执行请求
        return ApiClient.getInstance().getByApi("existence", params, null, callback);
    }

    /**
     * Sends the phone number as a GET parameter to the smscode endpoint and returns whatever
     * ApiClient.getByApi returns.
     */
    public <T> long requestSmsCode(String phone, ResponseCallback<T> callback) {
        // 准备请求参数（GET）
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // 执行请求
        return ApiClient.getInstance().getByApi("smscode", params, null, callback);
    }

    /** 提交用户反馈信息 */
    public <T> long submitFeedback(String content, ResponseCallback<T> callback) {
        // 准备请求的参数
        Map<String, String> params = new HashMap<>();
        params.put("content", content);

        // 执行请求
        return ApiClient.getInstance().postByApi("feedbacks", params, null, callback);
    }

    /** 获取协议文档的 URL 地址 */
    public String getProtocolUrl() {
        String url = ApiConfig.getMobileApiUrl("protocol");
        // Callers get an empty string instead of null when the protocol endpoint is not
        // configured.
        return url == null ? "" : url;
    }

    /** 上传图片文件 */
    public <T> long uploadImage(String filePath, Map<String, String> forms, ResponseCallback<T> callback) {
        // 获取 image 上传 API 接口
        ApiInfoEntity entity = ApiConfig.getApiInfo("image_upload");
        if (entity == null) {
            // -1 means the image_upload endpoint is unknown, so no upload was started.
            return -1L;
        }

        // 请求地址
        String url = ApiConfig.getCommonBaseUrl() + entity.getP();

        // 执行上传图片的请求
        return ApiClient.getInstance().uploadFile(url, "image", filePath, forms, null, callback);
    }

    /** 上传 logo 图片 */
    public <T> long uploadLogo(String filePath, ResponseCallback<T> callback) {
        Map<String, String> forms = new HashMap<>();
        // The form field type=logo is what separates a logo upload from a plain image upload; the
        // file itself still goes under the image field.
        forms.put("type", "logo");

        // 执行请求
        return uploadImage(filePath, forms, callback);
    }

}// end class
