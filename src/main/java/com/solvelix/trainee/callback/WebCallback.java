/*
 * Callback contract for a web request: no-network notice, status code with headers and body text,
 * and a final finish hook.
 */
package com.solvelix.trainee.callback;

import java.util.List;
import java.util.Map;

public interface WebCallback {

  void onNoNetwork();

  void onResult(int statusCode, Map<String, List<String>> headers, String result);

  void finish();
}
