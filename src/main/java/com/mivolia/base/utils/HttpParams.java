/*
 * Collects name and value pairs in order and renders them as a URL-encoded query string.
 */
package com.mivolia.base.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Query string parameters.
 */
public class HttpParams {

    public static class Builder {

        private final List<String> names = new ArrayList<>();
        /**
         * Kept in step with names: index i of both lists is one pair, and repeated names are kept.
         */
        private final List<String> values = new ArrayList<>();

        public Builder add(String name, String value) {
            names.add(name);
            values.add(value);
            return this;
        }

        /**
         * "&k=v&k2=v2": every pair starts with '&', so the text has one leading separator that
         * callers drop or replace. Names and values are URL-encoded in UTF-8; a null value is "".
         */
        public String toQueryString() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < names.size(); i++) {
                // URLEncoder turns spaces into '+': add("q", "a b").add("n", null) gives
                // "&q=a+b&n=", and no pairs give "".
                sb.append('&').append(encode(names.get(i))).append('=').append(encode(values.get(i)));
            }
            return sb.toString();
        }

        private static String encode(String text) {
            if (text == null) {
                return "";
            }
            try {
                return URLEncoder.encode(text, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this line is not expected to run.
                throw new IllegalStateException(e);
            }
        }
    }
}
