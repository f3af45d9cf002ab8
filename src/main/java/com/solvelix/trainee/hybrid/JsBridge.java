/*
 * Exposes ajaxGet to page JavaScript. It turns a JSON params string into a query map and issues a
 * GET through ApiClient. It answers by running a script that calls callSuccessCallback or
 * callFailCallback on the object named by NativeActionHandler.WEB_OBJECT_NAME.
 */
package com.solvelix.trainee.hybrid;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.solvelix.trainee.callback.ResponseCallback;
import com.solvelix.trainee.helper.ApiClient;
import com.solvelix.trainee.helper.ErrorToastHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兼容jsbridge的原生js控制器
 */
public class JsBridge {

  /**
   * The same WebView runs the callback scripts and supplies the Context for error reporting.
   */
  private WebView webView = null;

  public JsBridge(WebView webView) {
    this.webView = webView;
  }

  /**
   * method=ajaxGet ajax请求
   *
   * @param url 请求地址
   * @param params 请求参数
   * @param successCallbackId 成功回调id
   * @param successType 成功回调的type字段
   * @param failCallbackId 失败回调id
   */
  @JavascriptInterface
  public void ajaxGet(String url, String params, final String successCallbackId, final String successType,
      final String failCallbackId) {
    // Only top-level keys are copied, each read with getString. On a JSONException the map keeps
    // whatever was copied before it, possibly nothing, and the request still goes out.
    Map<String, String> queryParams = new HashMap<>();
    try {
      JSONObject object = new JSONObject(params);
      Iterator<String> keys = object.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        String value = object.getString(key);
        queryParams.put(key, value);
      }
    } catch (JSONException ignore) {
    }

    ApiClient.getInstance().get(url, queryParams, null, new ResponseCallback<String>() {
      @Override
      public void onStart() {
      }

      @Override
      public String parseResponse(boolean success, int code, Map<String, List<String>> headers, String content) {
        // The body passes through unchanged, so onSuccess receives the raw response text as s.
        return content;
      }

      @Override
      public void onErrorMessage(boolean success, int code, Map headers, String message) {
      }

      @Override
      public void onSuccess(int code, Map<String, List<String>> headers, String s) throws JSONException {
        // Without a success id the page gets no callback at all.
        if (TextUtils.isEmpty(successCallbackId)) {
          return;
        }

        // With id "3", type "list" and body {"a":1}, the script is roughly
        // kingbotraineeWeb.callSuccessCallback({"callbackId":"3","type":"list","data":"{\"a\":1}"}).
        // data is a JSON string, so the page parses it itself.
        JSONObject json = new JSONObject();
        json.put("callbackId", successCallbackId);
        json.put("type", successType);
        json.put("data", s);

        webView.loadUrl(
            "javascript:" + NativeActionHandler.WEB_OBJECT_NAME + ".callSuccessCallback(" + json.toString() + ");");
      }

      @Override
      public void onFailure(int code, Map headers, String message) {
        // The error is reported natively before the id check, so it appears even when the page
        // gave no fail callback.
        ErrorToastHelper.handleResponseError(webView.getContext(), code, message, true);
        if (TextUtils.isEmpty(failCallbackId)) {
          return;
        }

        // statusCode goes in as a number and error as a string; a JSONException here drops the
        // page callback silently.
        JSONObject json = new JSONObject();
        try {
          json.put("callbackId", failCallbackId);
          json.put("statusCode", code);
          json.put("error", message);

          webView.loadUrl(
              "javascript:" + NativeActionHandler.WEB_OBJECT_NAME + ".callFailCallback(" + json.toString() + ");");
        } catch (JSONException ignore) {
        }
      }
    });
  }
}
