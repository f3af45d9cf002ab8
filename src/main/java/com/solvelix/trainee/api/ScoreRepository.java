/*
 * Singleton that requests paged score records under the scores_mine key through ApiClient, with an
 * optional type filter.
 */
package com.solvelix.trainee.api;

import com.solvelix.trainee.callback.ResponseCallback;
import com.solvelix.trainee.helper.ApiClient;

import java.util.HashMap;
import java.util.Map;

public class ScoreRepository {
    private static ScoreRepository instance = null;

    private ScoreRepository() {
    }

    public synchronized static ScoreRepository getInstance() {
        if (instance == null) {
            instance = new ScoreRepository();
        }
        return instance;
    }

    public <T> long fetchScores(boolean forceRefresh, int type, int page, int rows, ResponseCallback<T> onResponse) {
        Map<String, String> params = new HashMap<>();
        // A negative type leaves type1 out: -1 sends only page and rows, while 0 sends type1=0.
        if (type >= 0) {
            params.put("type1", String.valueOf(type));
        }
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(rows));
        return ApiClient.getInstance().getByApiRefresh(forceRefresh, "scores_mine", params, null, onResponse);
    }
}
