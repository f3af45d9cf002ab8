/*
 * Snapshot of a failed HTTP exchange: status code, header map and message, each assigned once in
 * the constructor, with the headers map kept by reference.
 */
package com.solvelix.trainee.model.response;

import java.util.List;
import java.util.Map;

public class HttpErrorResponse {

  private int statusCode = 0;
  private Map<String, List<String>> headers = null;
  private String message = null;

  public HttpErrorResponse(int statusCode, Map<String, List<String>> headers, String message) {
    this.statusCode = statusCode;
    this.headers = headers;
    this.message = message;
  }
}
