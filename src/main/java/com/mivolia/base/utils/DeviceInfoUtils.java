/*
 * Builds plain-text blocks for crash reports: the Android release and API level, the Build
 * identity fields, system and heap memory figures formatted by FileSizeUtils, and a throwable's
 * stack trace. Each method is static and returns a new string, so a report is made by joining
 * their results.
 */
package com.mivolia.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Texts that describe the device for crash reports.
 */
public class DeviceInfoUtils {

    /**
     * For example "Android 8.0.0 (API 26)".
     */
    public static String getSystemVersion() {
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /**
     * One "name: value" line for each of the Build fields that tell the hardware apart.
     */
    public static String getHardwareInfo() {
        StringBuilder sb = new StringBuilder();
        // Each line, the last one included, ends with '\n', so these blocks can be joined one
        // after another without extra separators.
        sb.append("BRAND: ").append(Build.BRAND).append('\n');
        sb.append("MANUFACTURER: ").append(Build.MANUFACTURER).append('\n');
        sb.append("MODEL: ").append(Build.MODEL).append('\n');
        sb.append("PRODUCT: ").append(Build.PRODUCT).append('\n');
        sb.append("DEVICE: ").append(Build.DEVICE).append('\n');
        sb.append("HARDWARE: ").append(Build.HARDWARE).append('\n');
        sb.append("DISPLAY: ").append(Build.DISPLAY).append('\n');
        sb.append("FINGERPRINT: ").append(Build.FINGERPRINT).append('\n');
        return sb.toString();
    }

    /**
     * The system's free and total memory and this VM's heap, one line each, in readable sizes.
     */
    public static String getMemoryInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without the service only the heap lines follow, and no error is raised.
        if (manager != null) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            // getMemoryInfo fills the passed object in place, so it has to be created first.
            manager.getMemoryInfo(info);
            sb.append("availMem: ").append(FileSizeUtils.formatSize(info.availMem)).append('\n');
            sb.append("totalMem: ").append(FileSizeUtils.formatSize(info.totalMem)).append('\n');
            sb.append("lowMemory: ").append(info.lowMemory).append('\n');
        }
        // Heap figures are for this process: max is the most the heap may grow to, total is what
        // is reserved now, and free is the unused part of total.
        Runtime runtime = Runtime.getRuntime();
        sb.append("heapMax: ").append(FileSizeUtils.formatSize(runtime.maxMemory())).append('\n');
        sb.append("heapTotal: ").append(FileSizeUtils.formatSize(runtime.totalMemory())).append('\n');
        sb.append("heapFree: ").append(FileSizeUtils.formatSize(runtime.freeMemory())).append('\n');
        return sb.toString();
    }

    /**
     * The throwable's printStackTrace output, causes included.
     */
    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // A null throwable throws NullPointerException here; the trace text goes into the
        // StringWriter, whose toString returns it.
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }
}
