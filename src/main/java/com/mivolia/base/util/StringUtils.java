/*
 * Text checks for user input and web addresses: emptiness, a length cap with a set of forbidden
 * characters, and a URL shape test by regular expression. Null always fails, except in isEmpty,
 * which counts it as empty.
 */
package com.mivolia.base.util;

import java.util.regex.Pattern;

public class StringUtils {

    // http or https, a host, an optional port, then an optional path, query or fragment.
    private static final Pattern URL = Pattern.compile("^(?i)https?://[a-z0-9.-]+(:\\d+)?([/?#]\\S*)?$");

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * True when the text is at most maxLength chars long and holds no disallowed character:
     * emoji and other characters outside the Basic Multilingual Plane, the emoji and dingbat
     * symbols of U+2600 to U+27BF, private-use characters and control characters other than tab
     * and line breaks.
     */
    public static boolean isValidInput(String text, int maxLength) {
        if (text == null || text.length() > maxLength) {
            return false;
        }
        // Length is counted in chars, and Character.isSurrogate catches either half of a pair, so
        // any character above U+FFFF fails whatever maxLength is.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isSurrogate(c)
                    || (c >= 0x2600 && c <= 0x27BF)
                    || Character.getType(c) == Character.PRIVATE_USE
                    || (Character.isISOControl(c) && c != '\t' && c != '\n' && c != '\r')) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidUrl(String text) {
        return text != null && URL.matcher(text).matches();
    }
}
