/*
 * Checks at run time, through the support library's ContextCompat, whether the app has been
 * granted a given permission.
 */
package com.mivolia.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    /**
     * True when the app holds the permission now.
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
