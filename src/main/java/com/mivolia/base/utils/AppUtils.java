/*
 * Small wrappers over the app's Context and process: its package name, its manifest version name
 * read through PackageManager, and ending the app by killing its own process.
 */
package com.mivolia.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The manifest's versionName; null when the package info cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            // Flag 0 asks for no extra sections; versionName itself can also be null when the
            // manifest sets none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Ends the app by killing its own process, which closes every activity with it. Only
     * android.os.Process is used, so a host that runs the app inside another program (such as a
     * test JVM) is not ended.
     */
    public static void exit() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
