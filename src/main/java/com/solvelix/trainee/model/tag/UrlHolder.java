/*
 * Immutable URL wrapper; HybridWebViewClient posts one on the default EventBus for each http or
 * https link.
 */
package com.solvelix.trainee.model.tag;

/**
 * 包装器
 */
public class UrlHolder {

    private String url = null;

    public UrlHolder(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
