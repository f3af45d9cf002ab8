// Stand-in for the Xiaomi market update SDK: there is no market server, so a check answers "needs Wi-Fi" or "newest".
package com.xiaomi.market.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Checks for an update of the app. With no market to ask, a check ends with status 2 (NO_WIFI)
 * when only Wi-Fi checks are allowed and no Wi-Fi is connected, otherwise with status 1
 * (NO_UPDATE): the installed app is the newest. Status 0 (an update) is never reported, so there
 * is never a package for {@link #arrange()} to fetch. The result reaches the listener on the main
 * thread, after {@code update} has returned.
 */
public class XiaomiUpdateAgent {
    private static final int STATUS_NO_UPDATE = 1;
    private static final int STATUS_NO_WIFI = 2;

    private static boolean checkUpdateOnlyWifi = false;
    private static XiaomiUpdateListener updateListener = null;

    public static void setCheckUpdateOnlyWifi(boolean onlyWifi) { checkUpdateOnlyWifi = onlyWifi; }

    /** Only matters for an available update, which this stand-in never reports. */
    public static void setUpdateAutoPopup(boolean autoPopup) { }

    public static void setUpdateListener(XiaomiUpdateListener listener) { updateListener = listener; }

    public static void update(Context context) {
        // When no network is connected and Wi-Fi is not required, this gives status 1, where the
        // SDK reports 3 (no network).
        final int status = checkUpdateOnlyWifi && !isWifiConnected(context) ? STATUS_NO_WIFI : STATUS_NO_UPDATE;
        final XiaomiUpdateListener listener = updateListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdateReturned(status, null);
            }
        });
    }

    /** Downloads the update found by the last check. */
    public static void arrange() {
        // No check here ever finds an update, so there is no package to download.
    }

    private static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
