/*
 * Checks the state of shared external storage; a read-only mount reports a different state and so
 * gives false.
 */
package com.mivolia.base.utils;

import android.os.Environment;

public class StorageUtils {

    /**
     * True when the shared external storage is mounted for reading and writing.
     */
    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
