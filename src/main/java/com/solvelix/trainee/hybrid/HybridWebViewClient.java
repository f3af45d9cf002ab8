/*
 * Intercepts every link a WebView follows. Web URLs go to the default EventBus as a UrlHolder,
 * hybrid-host kingbotrainee URLs become a NativeActionHandler.dispatch call, and any other scheme
 * goes to the system through ACTION_VIEW.
 */
package com.solvelix.trainee.hybrid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvelix.trainee.helper.ErrorToastHelper;
import com.solvelix.trainee.model.tag.UrlHolder;
import com.solvelix.trainee.ph.R;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 单独为hybrid项目封装的客户端控制器
 */
public class HybridWebViewClient extends WebViewClient {
  /**
   * 网页打开url时会触发这个回调事件,拦截所有kingbotrainee开头以及http开头的url地址的跳转,并且处理
   */
  @SuppressWarnings("deprecation")
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    try {
      Context context = view.getContext();
      // Lower-casing drives only the prefix checks; the original url is what gets posted and
      // parsed, so its case is kept.
      String lowCaseUrl = url.toLowerCase(Locale.getDefault());
      Uri uri = Uri.parse(url);
      String host = uri.getHost();

      if (lowCaseUrl.startsWith("http://") || lowCaseUrl.startsWith("https://")) {
        EventBus.getDefault().post(new UrlHolder(url));
      } else if (lowCaseUrl.startsWith("kingbotrainee")) {// override self's
        if (NativeActionHandler.HYBRID_HOST.equalsIgnoreCase(host)) {
          String method = uri.getLastPathSegment();
          String params = uri.getQueryParameter("params");
          NativeActionHandler.dispatch(context, method, params);
        } else {
          ErrorToastHelper.showErrorToast(context.getString(R.string.hydrid_protocol_error));
        }
      } else {// goto third
        // If no app can take the intent, startActivity throws and the catch below absorbs it.
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
      }
    } catch (Exception e) {
    }
    // Always true, so the WebView never loads the URL itself, even when handling failed.
    return true;
  }

}
