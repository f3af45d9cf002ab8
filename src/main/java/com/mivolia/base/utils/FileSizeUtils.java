/*
 * Formats a byte count as a readable size with 1024-based units.
 */
package com.mivolia.base.utils;

import java.util.Locale;

public class FileSizeUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * Bytes as a short text with one decimal and a 1024-step unit, e.g. "12.3MB"; bytes below
     * 1024 are shown whole, e.g. "512B".
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + UNITS[0];
        }
        double size = bytes;
        int unit = 0;
        // Divides by 1024 until the size is below 1024 or the unit is TB: 12,900,000 bytes becomes
        // 12597.7 and then 12.3, giving "12.3MB"; larger sizes stay in TB.
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", size, UNITS[unit]);
    }
}
