/*
 * Immutable wrapper carrying one URL string, which may be null.
 */
package com.solvelix.trainee.event.user;

public class LinkHolder {
    private String url = null;

    public LinkHolder(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
