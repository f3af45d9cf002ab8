/*
 * Static helpers that turn the current time into text and text back into a Date, building a new
 * SimpleDateFormat with the default locale on every call.
 */
package com.mivolia.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and parsing with SimpleDateFormat patterns, in the default time zone.
 */
public class DateUtils {

    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Now, formatted with the given pattern.
     */
    public static String getCurrentTime(String pattern) {
        // A fresh formatter on each call means threads never share one SimpleDateFormat, which
        // keeps state while it works.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * Now as "yyyyMMddHHmmss": digits only, so it can be part of a file name split on '.'.
     */
    public static String getNowTime() {
        return getCurrentTime("yyyyMMddHHmmss");
    }

    /**
     * Returns null when text is null or does not match the pattern.
     */
    public static Date parseDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            // The locale matters for text fields such as MMM; with DEFAULT_PATTERN, "2020-01-02
            // 03:04:05" parses to that moment in the default zone.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Parses with DEFAULT_PATTERN; null when it cannot parse.
     */
    public static Date parseDate(String text) {
        return parseDate(text, DEFAULT_PATTERN);
    }
}
