package com.solvelix.trainee.api;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.solvelix.trainee.config.ApiConfig;
import com.solvelix.trainee.config.StoragePaths;
import com.solvelix.trainee.helper.AppHelper;

import java.util.List;

/**
 * 终端的 cookies 管理操作类
 */
public class SessionCookies {
    private static SessionCookies instance = null;

    private static PersistentCookieJar cookieJar = null;

    private SessionCookies() { }

    /**
     * cookieJar is static and is first built here, so call the other methods only on an instance
     * obtained through getInstance.
     */
    public static synchronized SessionCookies getInstance() {
        if (instance == null) {
            instance = new SessionCookies();
        }
        if (cookieJar == null) {
            cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(StoragePaths.getContext()));
        }
        return instance;
    }

    /** 获取 http 客户端使用的 cookie jar manager */
    public CookieJar getCookieJar() { return cookieJar; }

    /** 获取通用根地址的 app cookies */
    public List<Cookie> getCookies() {
        HttpUrl url = HttpUrl.parse(ApiConfig.getCommonBaseUrl());
        return cookieJar.loadForRequest(url);
    }

    /** 获取 app 使用的 cookie 值字符串 */
    public String getAppCookieHeader() {
        StringBuilder builder = new StringBuilder();
        List<Cookie> cookies = this.getCookies();
        // Only the first cookie whose name equals app_solvelix, ignoring case, is written out. With
        // no such cookie the result is the empty string.
        for (Cookie cookie : cookies) {
            if ("app_solvelix".equalsIgnoreCase(cookie.name())) {
                builder.append(cookie.name());
                builder.append("=");
                builder.append(cookie.value());
                builder.append(";domain=" + cookie.domain());
                builder.append(";path=" + cookie.path());
                break;
            }
        }
        return builder.toString();
    }

    /** 删除已有的 cookies */
    public void clear() {
        // 清理应用中其它的 cookie
        AppHelper.clearCookies(StoragePaths.getContext());

        // 清理所有的
        cookieJar.clear();
    }

}// end class
