/*
 * Checks, with real requests through TraineeSession, that the sign-in cookie outlives a simulated
 * restart and that logging out makes the server refuse that same cookie.
 */
package com.solvelix.trainee.api;

import com.solvelix.trainee.TestSupport.Reply;
import com.solvelix.trainee.config.ApiConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import static com.solvelix.trainee.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SessionCookiesTest {

    @Before
    public void setUp() throws Exception {
        freshProcess();
        startService();
    }

    /**
     * Sends a radar fetch, blocks on the reply and returns its HTTP code, so 200 means the session
     * was accepted.
     */
    private static int radar() throws Exception {
        Reply reply = new Reply();
        TraineeSession.getInstance().fetchRadar(reply);
        return reply.await().code;
    }

    @Test
    public void sessionSurvivesARestart() throws Exception {
        signIn("13800000002", "abc12345");
        // A fresh process after signing in stands for an app restart, so the session must be
        // rebuilt from what was stored.
        freshProcess();
        assertTrue(TraineeSession.getInstance().isLoggedIn());
        assertEquals(200, radar());
    }

    @Test
    public void logoutEndsTheSessionOnTheServer() throws Exception {
        signIn("13800000002", "abc12345");
        HttpUrl url = HttpUrl.parse(ApiConfig.getCommonBaseUrl());
        // Captures the first cookie held for the common base URL before logout runs.
        Cookie session = SessionCookies.getInstance().getCookieJar().loadForRequest(url).get(0);
        TraineeSession.getInstance().logout();
        assertFalse(TraineeSession.getInstance().isLoggedIn());
        // the same cookie, sent again past the cache, is refused once the logout request has reached the server
        until(() -> {
            // The captured cookie is saved into the jar again on every attempt, so each request
            // carries it whatever the jar held after logout.
            SessionCookies.getInstance().getCookieJar().saveFromResponse(url, Collections.singletonList(session));
            Reply reply = new Reply();
            TraineeSession.getInstance().fetchItem(true, "2", reply);
            return reply.await().code == 401;
        });
    }
}
