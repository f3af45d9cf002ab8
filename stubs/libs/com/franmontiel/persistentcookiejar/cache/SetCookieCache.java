// Stand-in for PersistentCookieJar: the in-memory cookie set, where a cookie replaces the one with the same name, domain and path.
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Cookie;

public class SetCookieCache implements Iterable<Cookie> {
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    /** The identity of a cookie; a newer cookie with the same one replaces the older. */
    public static String keyOf(Cookie cookie) {
        // The library's cookie identity also compares the secure and host-only flags, but this key
        // leaves them out.
        return cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    public synchronized void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            String key = keyOf(cookie);
            cookies.remove(key);
            cookies.put(key, cookie);
        }
    }

    public synchronized void clear() { cookies.clear(); }

    /** Iterates over the cookies; {@code remove()} drops the current one. */
    @Override
    public synchronized Iterator<Cookie> iterator() { return cookies.values().iterator(); }
}
