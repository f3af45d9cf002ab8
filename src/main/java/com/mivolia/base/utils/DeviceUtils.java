/*
 * Reads one string from a private SharedPreferences file, writing it on the first call, to give
 * callers an id that stays the same across launches while the app's data is kept.
 */
package com.mivolia.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtils {

    private static final String PREFS_NAME = "device";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * A stable id for this installation: made once, from ANDROID_ID when the system gives one,
     * else a random UUID, and kept in SharedPreferences so later calls return the same text.
     */
    public static String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(KEY_DEVICE_ID, null);
        // A stored empty string counts as missing and is replaced.
        if (TextUtils.isEmpty(deviceId)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(androidId)) {
                deviceId = UUID.randomUUID().toString();
            } else {
                // nameUUIDFromBytes hashes the bytes, so the same ANDROID_ID always yields the
                // same UUID, even after the stored value is cleared.
                deviceId = UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
            }
            // apply writes to disk in the background, but the in-memory prefs change at once, so a
            // following call reads the new id.
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }
}
