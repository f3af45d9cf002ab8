/*
 * Static format checks for form fields: a phone number shape and a letters-and-digits password by
 * full-string regex match, plus length bounds by char count.
 */
package com.mivolia.base.util;

import java.util.regex.Pattern;

/**
 * Input format checks. A null text never passes.
 */
public class Validator {

    // Mainland mobile number: 11 digits starting with 1.
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    // 6 to 20 letters or digits.
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,20}$");

    public static boolean isPhone(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    public static boolean isPassword(String text) {
        return text != null && PASSWORD.matcher(text).matches();
    }

    /**
     * True when min <= length <= max.
     */
    public static boolean isLengthBetween(String text, int min, int max) {
        // Length is counted in chars; if min is greater than max, nothing passes.
        return text != null && text.length() >= min && text.length() <= max;
    }

    /**
     * True when 1 <= length <= max, so an empty text fails too.
     */
    public static boolean isLengthWithin(String text, int max) {
        return isLengthBetween(text, 1, max);
    }
}
