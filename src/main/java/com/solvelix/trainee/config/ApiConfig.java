/*
 * Resolves server addresses. getBaseUrl picks a host for the common, m or push domain from one of
 * two sets, and getApiUrl or getMobileApiUrl append the path of a named API entry taken from a
 * shared map. That map is filled through setApiInfoMap. Until then getApiInfo queues an
 * ApiInfoLoader on the worker thread and returns null, so callers must handle a null URL and ask
 * again later.
 */
package com.solvelix.trainee.config;

import com.solvelix.trainee.entities.ApiInfoEntity;
import com.solvelix.trainee.task.ApiInfoLoader;
import com.solvelix.trainee.task.WorkerThread;

import java.util.Map;

public class ApiConfig {
    private static String commonUrl = "http://app.exampleco.example";
    private static String mobileUrl = "http://app.exampleco.example";
    private static String pushUrl = "ws://push.exampleco.example:7070";

    private static String commonUrlAlt = "http://app.exampleco.example";
    private static String mobileUrlAlt = "http://app.exampleco.example";
    private static String pushUrlAlt = "wss://push.exampleco.example:7070";

    /**
     * Volatile so that a map published from another thread is seen by readers at once.
     */
    private static volatile Map<String, ApiInfoEntity> apiInfoMap = null;

    // flag 0 selects the alternate host set, any other value the default one
    public static String getBaseUrl(String domain, int flag) {
        if (flag == 0) {
            // A domain other than the three known ones yields an empty string.
            return "common" == domain ? commonUrlAlt : ("m" == domain ? mobileUrlAlt : ("push" == domain ? pushUrlAlt : ""));
        }
        return "common" == domain ? commonUrl : ("m" == domain ? mobileUrl : ("push" == domain ? pushUrl : ""));
    }

    public static String getCommonBaseUrl() {
        return getBaseUrl("common", 1);
    }

    public static String getMobileBaseUrl() {
        return getBaseUrl("m", 1);
    }

    public static String getPushBaseUrl() {
        return getBaseUrl("push", 1);
    }

    public static String getApiUrl(String key) {
        ApiInfoEntity apiInfo = getApiInfo(key);
        if (apiInfo != null) {
            return getCommonBaseUrl() + apiInfo.getP();
        }
        return null;
    }

    public static String getMobileApiUrl(String key) {
        ApiInfoEntity apiInfo = getApiInfo(key);
        if (apiInfo != null) {
            return getMobileBaseUrl() + apiInfo.getP();
        }
        return null;
    }

    // Returns null and schedules a load while the API map is not available yet
    public static ApiInfoEntity getApiInfo(String key) {
        ApiInfoEntity apiInfo = null;
        if (apiInfoMap == null) {
            // Each call made while the map is still null posts another loader.
            WorkerThread.getInstance().getHandler().post(new ApiInfoLoader());
        } else {
            apiInfo = apiInfoMap.get(key);
        }
        return apiInfo;
    }

    public static void setApiInfoMap(Map<String, ApiInfoEntity> map) {
        apiInfoMap = map;
    }
}
