/*
 * Decides where the app keeps files on disk and builds a device description string, caching each
 * result in a static field after the first call. setContext must run first, since every getter
 * reads the stored Context. The storage and cache roots go to an examplecoapp folder on external
 * storage when that storage is available and write permission is held; otherwise they use the
 * app's internal files or cache directory. The images, http, logs and configs folders sit below
 * these roots and are created on first request.
 */
package com.solvelix.trainee.config;

import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.mivolia.base.utils.DeviceUtils;
import com.mivolia.base.utils.PermissionUtils;
import com.mivolia.base.utils.StorageUtils;

import java.io.File;

public class StoragePaths {
    private static volatile String storageRoot = null;
    private static volatile String cacheRoot = null;
    private static volatile String imageCacheDir = null;
    private static volatile String httpCacheDir = null;
    private static volatile String logDir = null;
    private static volatile String configDir = null;
    private static volatile String deviceInfo = null;

    private static volatile Context mContext = null;

    public static void setContext(Context context) {
        // Keeps the application context so that the static field does not hold on to an activity.
        mContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }

    public static String getStorageRoot() {
        // The choice is made once, so granting or revoking the permission later does not move a
        // root that is already cached.
        if (storageRoot == null) {
            if (StorageUtils.isExternalStorageAvailable()
                    && PermissionUtils.hasPermission(mContext, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                storageRoot = Environment.getExternalStorageDirectory() + File.separator + "examplecoapp";
                File rootDir = new File(storageRoot);
                if (!rootDir.exists()) {
                    rootDir.mkdirs();
                }
            } else {
                storageRoot = mContext.getFilesDir().getAbsolutePath();
            }
        }
        return storageRoot;
    }

    public static String getCacheRoot() {
        if (cacheRoot == null) {
            if (StorageUtils.isExternalStorageAvailable()
                    && PermissionUtils.hasPermission(mContext, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                cacheRoot = Environment.getExternalStorageDirectory() + File.separator + "examplecoapp" + File.separator + "cache";
                File rootDir = new File(cacheRoot);
                if (!rootDir.exists()) {
                    rootDir.mkdirs();
                }
            } else {
                cacheRoot = mContext.getCacheDir().getAbsolutePath();
            }
        }
        return cacheRoot;
    }

    public static String getImageCacheDir() {
        if (imageCacheDir == null) {
            // Built from getCacheRoot, so it follows the same choice between external and internal
            // storage.
            imageCacheDir = getCacheRoot() + File.separator + "images";
            File imageCacheDirFile = new File(imageCacheDir);
            if (!imageCacheDirFile.exists()) {
                imageCacheDirFile.mkdirs();
            }
        }
        return imageCacheDir;
    }

    public static String getHttpCacheDir() {
        if (httpCacheDir == null) {
            httpCacheDir = getCacheRoot() + File.separator + "http";
            File httpCacheDirFile = new File(httpCacheDir);
            if (!httpCacheDirFile.exists()) {
                httpCacheDirFile.mkdirs();
            }
        }
        return httpCacheDir;
    }

    public static String getLogDir() {
        if (logDir == null) {
            // Logs and configs live under the storage root rather than the cache root.
            logDir = getStorageRoot() + File.separator + "logs";
            File logDirFile = new File(logDir);
            if (!logDirFile.exists()) {
                logDirFile.mkdirs();
            }
        }
        return logDir;
    }

    public static String getConfigDir() {
        if (configDir == null) {
            configDir = getStorageRoot() + File.separator + "configs";
            File configDirFile = new File(configDir);
            if (!configDirFile.exists()) {
                configDirFile.mkdirs();
            }
        }
        return configDir;
    }

    public static String getDeviceInfo() {
        // Concurrent first calls may both build the string, each from the same sources.
        if (deviceInfo == null) {
            String deviceUUID = DeviceUtils.getDeviceId(mContext);
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            // The fields are separated by semicolons: a fixed 1 and ph, then the device id, the
            // screen width and height in pixels, the density and the dpi, for example
            // 1;ph;<id>;1080;1920;3.0;480.
            deviceInfo = "1;ph;" + deviceUUID + ";" + dm.widthPixels + ";" + dm.heightPixels + ";" + dm.density + ";" + dm.densityDpi;
        }
        return deviceInfo;
    }
}
