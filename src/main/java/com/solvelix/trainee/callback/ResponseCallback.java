/*
 * Declares the hooks an HTTP request reports through: onStart, parseResponse to turn status,
 * headers and body text into a T, onErrorMessage for raw error text, and onSuccess with the parsed
 * T or onFailure with a message. onSuccess may throw JSONException.
 */
package com.solvelix.trainee.callback;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public interface ResponseCallback<T> {

  /**
   * 请求开始
   */
  void onStart();

  /**
   * 解析响应内容
   */
  T parseResponse(boolean success, int code, Map<String, List<String>> headers, String result);

  /**
   * 错误信息回调
   */
  void onErrorMessage(boolean success, int code, Map<String, List<String>> headers, String message);

  /**
   * 请求成功
   *
   * @param errno 状态码
   * @param data 返回数据
   */
  void onSuccess(int errno, Map<String, List<String>> headers, T data) throws JSONException;

  /**
   * 请求失败
   *
   * @param errno 状态码
   * @param message 错误消息
   */
  void onFailure(int errno, Map<String, List<String>> headers, String message);
}
