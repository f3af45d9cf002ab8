/*
 * Static helpers that link the app's session to its WebViews, build and check URLs, and open its
 * screens and dialogs. syncCookies copies the HTTP session cookies into the WebView cookie store
 * so web pages share the signed-in session, and clearCookies empties that store. appendQueryParam,
 * buildClientInfoQuery, isAppUrl and isOwnHost prepare and classify URLs that are loaded in those
 * pages. The font-size helpers read and write the body size held in SettingsStore, and
 * applyFontSize turns that value into WebView settings. UpgradeListener turns update-check results
 * into a dialog or a toast.
 */
package com.solvelix.trainee.helper;

import okhttp3.Cookie;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.mivolia.base.R;
import com.mivolia.base.utils.AppUtils;
import com.mivolia.base.utils.FileSizeUtils;
import com.mivolia.base.utils.HttpParams;
import com.solvelix.trainee.api.SessionCookies;
import com.solvelix.trainee.api.SettingsStore;
import com.solvelix.trainee.api.SignRepository;
import com.solvelix.trainee.config.StoragePaths;
import com.solvelix.trainee.ph.AboutActivity;
import com.solvelix.trainee.ph.FeedbackActivity;
import com.solvelix.trainee.ph.FindPasswordActivity;
import com.solvelix.trainee.ph.QrcodeCaptureActivity;
import com.solvelix.trainee.ph.QrcodeResultActivity;
import com.solvelix.trainee.ph.SettingActivity;
import com.solvelix.trainee.ph.TextareaActivity;
import com.solvelix.trainee.ph.WebActivity;
import com.solvelix.trainee.ph.class1s.Class1ItemActivity;
import com.solvelix.trainee.ph.class1s.Class1ListActivity;
import com.solvelix.trainee.ph.datas.MyDataItemActivity;
import com.solvelix.trainee.ph.datas.MyDataListActivity;
import com.solvelix.trainee.ph.honors.MyHonorListActivity;
import com.solvelix.trainee.ph.leaves.TraineeLeaveActivity;
import com.solvelix.trainee.ph.leaves.TraineeLeaveItemActivity;
import com.solvelix.trainee.ph.leaves.TraineeLeaveListActivity;
import com.solvelix.trainee.ph.mallcourses.MallCourseListActivity;
import com.solvelix.trainee.ph.mallcourses.MyMallCourseListActivity;
import com.solvelix.trainee.ph.scores.MyScoreListActivity;
import com.solvelix.trainee.ph.trainees.LoginActivity;
import com.solvelix.trainee.ph.trainees.ModifyPasswordActivity;
import com.solvelix.trainee.ph.trainees.ModifyPhoneActivity;
import com.solvelix.trainee.ph.trainees.RecommendActivity;
import com.solvelix.trainee.ph.trainees.TraineeItemActivity;
import com.xiaomi.market.sdk.UpdateResponse;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

public class AppHelper {

    private static long lastTime = 0L;

    /**
     * Called after the user picks a size in showFontSizeDialog, with the value just stored: 75,
     * 100, 150 or 200.
     */
    public interface FontSizeListener {
        void onFontSizeChanged(int size);
    }

    /**
     * Registers every cookie from SessionCookies under the given url in the WebView cookie store,
     * as "name=value;domain=...;path=...". The cookie's own domain and path come from the session
     * cookie, not from url.
     */
    public static final void syncCookies(Context context,
                                         String url) {
        // CookieSyncManager.getInstance throws unless createInstance has been called first, so
        // this call must stay ahead of the sync at the end.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        Iterator<Cookie> iterator = SessionCookies.getInstance()
                                             .getCookies().iterator();
        while (iterator.hasNext()) {
            Cookie cookie = iterator.next();
            String c_name = cookie.name();
            String c_value = cookie.value();
            String c_domain = ";domain=" + cookie.domain();
            String c_path = ";path=" + cookie.path();
            cookieManager.setCookie(url, c_name + "=" + c_value + c_domain + c_path);
        }
        // Flushes the cookies just set, so a page loaded right after this call sees them.
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Removes every cookie from the WebView store. The session cookies held by SessionCookies are
     * left as they are.
     */
    public static final void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    /**
     * Gives a query string with the single key client-info, whose value is the device info from
     * StoragePaths. The result is ready to pass to appendQueryParam.
     */
    public static final String buildClientInfoQuery() {
        Map<String, String> clientInfo = new HashMap<>();
        clientInfo.put("client-info", StoragePaths.getDeviceInfo());
        HttpParams.Builder builder = new HttpParams.Builder();
        for (Map.Entry<String, String> entry : clientInfo.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        // Drops the leading separator character.
        return builder.toQueryString().substring(1);
    }

    /**
     * Turns a percent size into WebView settings. Any value other than 75, 100, 150 or 200 falls
     * back to the 100 case.
     */
    @SuppressLint("NewApi")
    public static final void applyFontSize(WebSettings settings, int size) {
        // Before Ice Cream Sandwich there is no text zoom, so the percent becomes a default font
        // size: 75 gives 12, 100 gives 16, 150 gives 20 and 200 gives 24.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            int f = 16;
            switch (size) {
                case 75:
                    f = 12;
                    break;
                case 100:
                    break;
                case 150:
                    f = 20;
                    break;
                case 200:
                    f = 24;
                    break;
            }
            settings.setDefaultFontSize(f);
        } else {
            // On newer platforms the percent is used directly as the text zoom, so 150 gives
            // setTextZoom(150).
            int t = 100;
            switch (size) {
                case 75:
                    t = 75;
                    break;
                case 100:
                    break;
                case 150:
                    t = 150;
                    break;
                case 200:
                    t = 200;
                    break;
            }
            settings.setTextZoom(t);
        }
    }

    /**
     * Adds queryParam to the query part of url and keeps any fragment at the end. For example,
     * "a?x=1#f" becomes "a?x=1&b=2#f", "a#f" becomes "a?b=2#f", "a?x=1" becomes "a?x=1&b=2", and
     * "a" becomes "a?b=2".
     */
    public static final String appendQueryParam(String url,
                                                String queryParam) {
        // The limit of 3 keeps any later "?" or "#" inside the last part instead of splitting
        // again. For example, "a?x#" splits into "a", "x" and an empty fragment, giving
        // "a?x&b=2#".
        String[] parts = url.split("\\?|#", 3);
        String newUrl;
        if (parts.length == 3) {
            newUrl = parts[0];
            if (parts[1].length() > 0) { newUrl += "?" + parts[1] + "&" + queryParam; }
            else { newUrl += "?" + queryParam; }
            newUrl += "#" + parts[2];
        } else if (parts.length == 2) {
            // With two parts, the separator decides the case. If url contains "#", the second part
            // is a fragment with no query, so the parameter goes in front of it.
            if (url.contains("#")) { newUrl = parts[0] + "?" + queryParam + "#" + parts[1]; }
            else {
                newUrl = parts[0];
                // A trailing "?" leaves an empty second part, so "a?" becomes "a?b=2".
                if (parts[1].length() > 0) { newUrl += "?" + parts[1] + "&" + queryParam; }
                else { newUrl += "?" + queryParam; }
            }
        } else { newUrl = parts[0] + "?" + queryParam; }
        return newUrl;
    }

    /**
     * True only when url starts with the stored sign followed by "?".
     */
    public static final boolean isAppUrl(String url) {
        return url.startsWith(SignRepository.getInstance()
                                            .getSign() + "?");
    }

    /**
     * Matches only hosts that end with ".trainee-service.example", so subdomains pass but the bare
     * host "trainee-service.example" does not. A string that cannot be parsed as a URL gives
     * false.
     */
    public static final boolean isOwnHost(String url) {
        try {
            URL _url = new URL(url);
            if (_url.getHost()
                    .endsWith(".trainee-service.example")) { return true; }
        } catch (MalformedURLException e) { /* Ignore URLs with malformed strings. */ }
        return false;
    }

    /**
     * Does nothing on null and swallows any exception from close, so it can be called in finally
     * blocks without masking the first error.
     */
    public static final void closeQuietly(InputStream input) {
        if (input != null) {
            try { input.close(); } catch (Exception e) { /* Ignored. */ }
        }
    }

    public static final void initImageLoader(Context context) {
        // Uses three loader threads, a weak-reference memory cache that keeps one size per image,
        // and a disk cache with no size limit in the StoragePaths image directory. LIFO order
        // means the newest display request is served first, which helps while a list is scrolling.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(3)
                                          .threadPriority(4)
                                          .denyCacheImageMultipleSizesInMemory()
                                          .memoryCache(new WeakMemoryCache())
                                          .diskCache(new UnlimitedDiskCache(new File(StoragePaths.getImageCacheDir())))
                                          .tasksProcessingOrder(QueueProcessingType.LIFO)
                                          .build();
        ImageLoader.getInstance()
           .init(config);
    }

    public static final void openLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    public static final void openFindPasswordActivity(Context context) {
        Intent intent = new Intent(context, FindPasswordActivity.class);
        context.startActivity(intent);
    }

    public static final void openTraineeItemActivity(Context context) {
        Intent intent = new Intent(context, TraineeItemActivity.class);
        context.startActivity(intent);
    }

    public static final void openModifyPhoneActivity(Context context) {
        Intent intent = new Intent(context, ModifyPhoneActivity.class);
        context.startActivity(intent);
    }

    public static final void openModifyPasswordActivity(Context context) {
        Intent intent = new Intent(context, ModifyPasswordActivity.class);
        context.startActivity(intent);
    }

    public static final void openClass1ListActivity(Context context) {
        Intent intent = new Intent(context, Class1ListActivity.class);
        context.startActivity(intent);
    }

    public static final void openRecommendActivity(Context context) {
        Intent intent = new Intent(context, RecommendActivity.class);
        context.startActivity(intent);
    }

    /**
     * The target screen reads the id from the "id" extra.
     */
    public static final void openClass1ItemActivity(Context context,
                                                    String class1Id) {
        Intent intent = new Intent(context, Class1ItemActivity.class);
        intent.putExtra("id", class1Id);
        context.startActivity(intent);
    }

    /**
     * The int goes under the key "type1", not "type".
     */
    public static final void openMyScoreListActivity(Context context, int type) {
        Intent intent = new Intent(context, MyScoreListActivity.class);
        intent.putExtra("type1", type);
        context.startActivity(intent);
    }

    public static final void openMyMallCourseListActivity(Context context) {
        Intent intent = new Intent(context, MyMallCourseListActivity.class);
        context.startActivity(intent);
    }

    public static final void openMallCourseListActivity(Context context) {
        Intent intent = new Intent(context, MallCourseListActivity.class);
        context.startActivity(intent);
    }

    public static final void openQrcodeCaptureActivity(Context context) {
        Intent intent = new Intent(context, QrcodeCaptureActivity.class);
        context.startActivity(intent);
    }

    public static final void openFeedbackActivity(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    public static final void openAboutActivity(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    public static final void openQrcodeResultActivity(Context context,
                                                      String result) {
        Intent intent = new Intent(context, QrcodeResultActivity.class);
        intent.putExtra("result", result);
        context.startActivity(intent);
    }

    /**
     * Needs an Activity because the edited text comes back through startActivityForResult. It
     * arrives in that activity's onActivityResult under requestCode. The maximum length travels in
     * the "length" extra.
     */
    public static final void openTextareaActivity(Activity activity,
                                                  String title,
                                                  String text,
                                                  int maxLength,
                                                  int requestCode) {
        Intent intent = new Intent(activity, TextareaActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        intent.putExtra("length", maxLength);
        activity.startActivityForResult(intent, requestCode);
    }

    public static final void openSettingActivity(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    public static final void openMyHonorListActivity(Context context) {
        Intent intent = new Intent(context, MyHonorListActivity.class);
        context.startActivity(intent);
    }

    public static final void openMyDataListActivity(Context context) {
        Intent intent = new Intent(context, MyDataListActivity.class);
        context.startActivity(intent);
    }

    public static final void openMyDataItemActivity(Context context,
                                                    String id) {
        Intent intent = new Intent(context, MyDataItemActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    /**
     * A null or empty url opens nothing.
     */
    public static final void openWebActivity(Context context,
                                             String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }

    public static final void openTraineeLeaveListActivity(Context context) {
        Intent intent = new Intent(context, TraineeLeaveListActivity.class);
        context.startActivity(intent);
    }

    public static final void openTraineeLeaveActivity(Context context) {
        Intent intent = new Intent(context, TraineeLeaveActivity.class);
        context.startActivity(intent);
    }

    public static final void openTraineeLeaveItemActivity(Context context,
                                                          final String id) {
        Intent intent = new Intent(context, TraineeLeaveItemActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    // 打开MIUI隐藏后台应用程序
    public static final void openHiddenAppsSettings(Context context) {
        // Starts another app's screen by its explicit component name and passes this app's package
        // name and label. If that app or screen is not installed, startActivity throws and the
        // catch below silences it.
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
            intent.putExtra("package_name", AppUtils.getPackageName(context));
            intent.putExtra("package_label", context.getString(R.string.app_name));
            context.startActivity(intent);
        } catch (Exception e) {
            // Ignores any exceptions.
        }
    }

    /**
     * Shows a warning dialog with two buttons. Both store -1 through setPromptGodMode and close
     * the dialog, but only confirm also opens the hidden-apps settings. Closing the dialog any
     * other way writes nothing.
     */
    public static final void showGodModePrompt(final Context context) {
        final SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
        dialog.setContentText(context.getString(com.solvelix.trainee.ph.R.string.kb_god_mode_prompt_label))
                .setConfirmText(context.getString(com.solvelix.trainee.ph.R.string.kb_redirect_god_mode_label))
                .setCancelText(context.getString(com.solvelix.trainee.ph.R.string.kb_no_again_prompt_label))
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        SettingsStore settings = SettingsStore.getInstance();
                        // The same -1 is written by both buttons, so either choice stores the same
                        // setting.
                        settings.setPromptGodMode(-1);
                        sweetAlertDialog.cancel();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        SettingsStore settings = SettingsStore.getInstance();
                        settings.setPromptGodMode(-1);
                        openHiddenAppsSettings(context);
                        sweetAlertDialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Accepts exactly two uppercase ASCII letters followed by twelve digits, such as
     * "AB123456789012". Null gives false.
     */
    public static final boolean isValidCertCode(String code) {
        // The length check rejects wrong-sized input before the regex runs.
        if (code == null || code.length() != 14) { return false; }
        Pattern pattern = Pattern.compile("^[A-Z]{2}[0-9]{12}$");
        return pattern.matcher(code).matches();
    }

    /**
     * Formats a count as "hh:mm:ss". For example, 45 gives "00:00:45", 125 gives "00:02:05", 3725
     * gives "01:02:05" and 3600 gives "01:00:00". Zero or a negative count gives "00:00:00".
     */
    public static final String formatDuration(long duration) {
        StringBuilder builder = new StringBuilder();
        if (duration > 0) {
            if (duration < 60) { builder.append("00:00:").append(padTwoDigits(duration)); }
            else if (duration < 3600) {
                long mm = (int) (duration / 60);
                long ss = duration % 60;
                builder.append("00:").append(padTwoDigits(mm)).append(":").append(padTwoDigits(ss));
            } else {
                // The hour field goes through padTwoDigits, so from 100 hours up it prints as
                // "00".
                long h = (int) (duration / 3600);
                builder.append(padTwoDigits(h)).append(":");
                long t = duration % 3600;
                // A whole number of hours skips the minute and second math and appends "00:00"
                // directly.
                if (t != 0) {
                    long mm = (int) (t / 60);
                    long ss = t % 60;
                    builder.append(padTwoDigits(mm)).append(":").append(padTwoDigits(ss));
                } else { builder.append("00:00"); }
            }
        } else { builder.append("00:00:00"); }
        return builder.toString();
    }

    /**
     * Pads 0 to 9 with a leading zero and returns 10 to 99 as they are. Any negative value or any
     * value above 99 becomes "00".
     */
    public static final String padTwoDigits(long t) {
        return ((t >= 0 && t <= 9) ? ("0" + t) : ((t >= 10 && t <= 99) ? ("" + t) : "00"));
    }

    /**
     * Opens a single-choice list preselected to the stored size. Each tap saves the chosen percent
     * at once and tells the listener. The button only closes the dialog, so choices are not
     * deferred until it is pressed.
     */
    public static final void showFontSizeDialog(Context context,
                                                final FontSizeListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        SettingsStore settings = SettingsStore.getInstance();
        int size = settings.getBodyFontSize();
        // A stored size that is not one of the four known values preselects position 1, the 100
        // percent entry.
        int whichButton = 1;
        switch (size) {
            case 75:
                whichButton = 0;
                break;
            case 100:
                whichButton = 1;
                break;
            case 150:
                whichButton = 2;
                break;
            case 200:
                whichButton = 3;
                break;
        }
        builder.setSingleChoiceItems(com.solvelix.trainee.ph.R.array.body_font_size, whichButton,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // List positions 0 to 3 map to 75, 100, 150 and 200, so the entries of
                        // body_font_size must stay in that order. Any other position returns
                        // without saving.
                        switch (which) {
                            case 0:
                                which = 75;
                                break;
                            case 1:
                                which = 100;
                                break;
                            case 2:
                                which = 150;
                                break;
                            case 3:
                                which = 200;
                                break;
                            default:
                                return;
                        }
                        SettingsStore settings = SettingsStore.getInstance();
                        settings.setBodyFontSize(which);
                        // The listener is optional, and with null the new size is only stored.
                        if (listener != null) {
                            listener.onFontSizeChanged(which);
                        }
                    }
                });
        // The null click handler lets the button simply dismiss the dialog, because the choice was
        // already saved on tap.
        builder.setPositiveButton(com.solvelix.trainee.ph.R.string.kb_confirm_label, null);
        builder.show();
    }

    /**
     * Returns the stored body size from SettingsStore. The context argument is not read.
     */
    public static final int getFontSize(Context context) {
        SettingsStore settings = SettingsStore.getInstance();
        return settings.getBodyFontSize();
    }

    /**
     * Uses plain concatenation, so a null argument appears as the text "null", for example "a null
     * c".
     */
    public static final String joinWithSpace(String s1,
                                             String s2,
                                             String s3) {
        return s1 + " " + s2 + " " + s3;
    }

    /**
     * Turns update-check results into user feedback. The stored context must be able to host an
     * AlertDialog, such as an Activity.
     */
    public static class UpgradeListener implements com.xiaomi.market.sdk.XiaomiUpdateListener {

        private Context mContext = null;

        public UpgradeListener(Context context) { mContext = context; }

        @Override
        public void onUpdateReturned(int code,
                      UpdateResponse info) {
            // Code 0 shows the new-version dialog, 1 a warning toast, 2 an info toast, and 4 or 5
            // a request-error toast. Every other code, including 3, shows nothing.
            switch (code) {
                case 0:
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                    dialog.setTitle(com.solvelix.trainee.ph.R.string.upgrade_have_new_version_label);
                    // The message lists the version name, the apk size formatted by FileSizeUtils,
                    // and the update log, each on its own line after its label.
                    dialog.setMessage((new StringBuilder())
                            .append(mContext.getString(com.solvelix.trainee.ph.R.string.upgrade_newest_prompt_label))
                            .append(info.versionName)
                            .append("\n")
                            .append(mContext.getString(com.solvelix.trainee.ph.R.string.upgrade_new_size_prompt_label))
                            .append(FileSizeUtils.formatSize(info.apkSize))
                            .append("\n")
                            .append(mContext.getString(com.solvelix.trainee.ph.R.string.upgrade_content_prompt_label))
                            .append(info.updateLog));
                    dialog.setPositiveButton(com.solvelix.trainee.ph.R.string.upgrade_update_label, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing to update hands the download over to the update agent.
                            // Choosing later just closes the dialog.
                            com.xiaomi.market.sdk.XiaomiUpdateAgent.arrange();
                        }
                    });
                    dialog.setNegativeButton(com.solvelix.trainee.ph.R.string.upgrade_later_label, null);
                    dialog.create()
                          .show();
                    break;
                case 1:
                    ErrorToastHelper.showWarningToast(mContext.getString(com.solvelix.trainee.ph.R.string.upgrade_newest_label));
                    break;
                case 2:
                    ErrorToastHelper.showInfoToast(mContext.getString(com.solvelix.trainee.ph.R.string.upgrade_in_wifi_error_label));
                    break;
                // Codes 4 and 5 share one branch and show the same generic request-error toast.
                case 4:
                case 5:
                    ErrorToastHelper.showErrorToast(mContext.getString(com.solvelix.trainee.ph.R.string.kb_request_error_label));
                    break;
                default:
                    break;
            }
        }
    }
}
