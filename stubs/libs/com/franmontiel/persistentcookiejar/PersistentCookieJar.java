// Stand-in for PersistentCookieJar: an okhttp CookieJar whose persistent cookies outlive the process in SharedPreferences.
package com.franmontiel.persistentcookiejar;

import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Holds every cookie in the cache and writes the persistent ones (those with an expiry) through
 * to the persistor, which refills the cache when the jar is created. Expired cookies are dropped
 * from both when met.
 */
public class PersistentCookieJar implements CookieJar {
    private final SetCookieCache cache;
    private final SharedPrefsCookiePersistor persistor;

    public PersistentCookieJar(SetCookieCache cache, SharedPrefsCookiePersistor persistor) {
        this.cache = cache;
        this.persistor = persistor;
        cache.addAll(persistor.loadAll());
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cache.addAll(cookies);
        List<Cookie> kept = new ArrayList<>();
        List<Cookie> dropped = new ArrayList<>();
        for (Cookie cookie : cookies) {
            // A session cookie or an expired one (a deletion) leaves no stored copy behind.
            (cookie.persistent() && !isExpired(cookie) ? kept : dropped).add(cookie);
        }
        // The library's jar only saves the persistent cookies of a response. This also deletes the
        // stored copy of each session or expired cookie at once, where the library leaves such a
        // copy in storage.
        persistor.removeAll(dropped);
        persistor.saveAll(kept);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> expired = new ArrayList<>();
        List<Cookie> valid = new ArrayList<>();
        for (Iterator<Cookie> it = cache.iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            if (isExpired(cookie)) {
                expired.add(cookie);
                it.remove();
            } else if (cookie.matches(url)) {
                valid.add(cookie);
            }
        }
        persistor.removeAll(expired);
        return valid;
    }

    /** Forgets every cookie, in memory and in storage. */
    public synchronized void clear() {
        cache.clear();
        persistor.clear();
    }

    private static boolean isExpired(Cookie cookie) {
        return cookie.expiresAt() < System.currentTimeMillis();
    }
}
