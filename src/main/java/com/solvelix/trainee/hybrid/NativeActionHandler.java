/*
 * Runs a native action named by a method string with JSON-encoded params. Each branch parses p
 * itself, so every method except back needs p to be JSON object text. Any exception, whether from
 * parsing, a missing key or a failed cast, makes dispatch return false; otherwise it returns true.
 */
package com.solvelix.trainee.hybrid;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.mivolia.base.utils.HttpParams;
import com.solvelix.trainee.config.ApiConfig;
import com.solvelix.trainee.helper.AppHelper;
import com.solvelix.trainee.helper.ErrorToastHelper;
import com.solvelix.trainee.ph.R;
import com.solvelix.trainee.ph.WebActivity;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 统一向web控制原生的事件分发器
 */
public class NativeActionHandler {

  /**
   * Public and non-final, so these names can be reassigned at runtime; JsBridge and
   * HybridWebViewClient read them at call time.
   */
  public static String NATIVE_OBJECT_NAME = "kingbotraineeAndroid";
  public static String WEB_OBJECT_NAME = "kingbotraineeWeb";
  public static String HYBRID_HOST = "hybrid";

  /**
   * Serves as both the JSON key read from params and the Intent extra name handed to WebActivity.
   */
  private static final String URL = "url";

  /**
   * @param ac 原生activity
   * @param m method to action with
   * @param p params to transfer
   * @return 是否处理成功
   */
  public static boolean dispatch(Context ac, String m, String p) {
    // A null context or an empty method returns false before any parsing.
    if (ac == null || TextUtils.isEmpty(m)) {
      return false;
    }
    boolean result = false;
    try {
      if ("open_web".equalsIgnoreCase(m)) {
        JSONObject object = new JSONObject(p);
        String url = object.getString(URL);
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
          url = ApiConfig.getCommonBaseUrl() + url;
        }

        // querys values of any JSON type are stringified with String.valueOf; an empty querys
        // object leaves the url untouched.
        if (object.has("querys")) {
          JSONObject json = object.getJSONObject("querys");
          if (json.length() > 0) {
            HttpParams.Builder builder = new HttpParams.Builder();
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
              String key = iterator.next();
              builder.add(key, String.valueOf(json.get(key)));
            }
            // 去掉查询串开头的分隔符
            url = AppHelper.appendQueryParam(url, builder.toQueryString().substring(1));
          }
        }

        Intent intent = new Intent(ac, WebActivity.class);
        intent.putExtra(URL, url);
        ac.startActivity(intent);
      } else if ("open_native".equalsIgnoreCase(m)) {
        JSONObject object = new JSONObject(p);
        String target = object.getString("target");
        // Only the login target is acted on; other targets do nothing yet still return true.
        if ("login".equalsIgnoreCase(target)) {
          AppHelper.openLoginActivity(ac);
        }
      } else if ("alert".equalsIgnoreCase(m)) {
        JSONObject object = new JSONObject(p);
        // getString throws if text is missing, so no dialog appears and dispatch returns false.
        new SweetAlertDialog(ac)
            .setTitleText(object.getString("text"))
            .setConfirmText(ac.getString(R.string.kb_confirm_label))
            .show();
      } else if ("show_toast".equalsIgnoreCase(m)) {
        JSONObject object = new JSONObject(p);
        ErrorToastHelper.showErrorToast(object.getString("text"));
      } else if ("back".equalsIgnoreCase(m)) {
        ((FragmentActivity) ac).getSupportFragmentManager().popBackStack();
      }
      // Reached only when the chosen branch ran without throwing.
      result = true;
    } catch (Exception e) {
    }
    return result;
  }
}
