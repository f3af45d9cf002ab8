/*
 * Snapshot of an HTTP reply: status code, header map and body text, fixed at construction. Callers
 * read the status and body through the getters.
 */
package com.solvelix.trainee.model.response;

import java.util.List;
import java.util.Map;

public class HttpResponse {

    private int statusCode = 0;
    private Map<String, List<String>> headers = null;
    private String body = null;

    public HttpResponse(int statusCode, Map<String, List<String>> headers, String body) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }


    public String getBody() {
        return body;
    }


}
