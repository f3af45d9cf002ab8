/*
 * Checks AppHelper's URL rules: where appendQueryParam puts a parameter, and which scanned URLs
 * count as a sign link or as one of the app's own hosts.
 */
package com.solvelix.trainee.helper;

import com.solvelix.trainee.config.ApiConfig;
import com.solvelix.trainee.task.ApiInfoLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.solvelix.trainee.helper.AppHelper.appendQueryParam;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The URL rules that web pages and scanned codes rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppHelperUrlTest {

    @Test
    public void queryParamGoesIntoTheQueryBeforeAnyFragment() {
        // The cases cover no '?', a trailing '?', an existing query joined with '&', a query
        // before a fragment, an empty query before a fragment, and a fragment with no query, which
        // all keep the fragment last.
        assertEquals("http://h/p?a=1", appendQueryParam("http://h/p", "a=1"));
        assertEquals("http://h/p?a=1", appendQueryParam("http://h/p?", "a=1"));
        assertEquals("http://h/p?x=1&a=1", appendQueryParam("http://h/p?x=1", "a=1"));
        assertEquals("http://h/p?x=1&a=1#top", appendQueryParam("http://h/p?x=1#top", "a=1"));
        assertEquals("http://h/p?a=1#top", appendQueryParam("http://h/p?#top", "a=1"));
        assertEquals("http://h/p?a=1#top", appendQueryParam("http://h/p#top", "a=1"));
    }

    @Test
    public void scannedUrlIsASignOnlyWithAQueryAndOwnOnlyOnASubdomain() {
        // Loads the API table so the sign URL below resolves.
        ApiInfoLoader.loadApiInfos();
        String sign = ApiConfig.getMobileApiUrl("sign");
        // The sign URL with a query is accepted. Without a query, with a longer path, or on
        // another subdomain with the same path, it is refused.
        assertTrue(AppHelper.isAppUrl(sign + "?class1_id=4&code=ab"));
        assertFalse(AppHelper.isAppUrl(sign));
        assertFalse(AppHelper.isAppUrl(sign + "s?class1_id=4"));
        assertFalse(AppHelper.isAppUrl("https://a.trainee-service.example/m/sign?x=1"));

        // Any subdomain of the service domain counts, but the bare domain and a string with no
        // scheme do not.
        assertTrue(AppHelper.isOwnHost("https://news.trainee-service.example/a?b=1"));
        assertFalse(AppHelper.isOwnHost("http://trainee-service.example/"));
        assertFalse(AppHelper.isOwnHost("trainee-service.example"));
    }
}
