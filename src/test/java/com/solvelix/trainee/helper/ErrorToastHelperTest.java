/*
 * Tests how ErrorToastHelper answers failure codes: one toast per code, and on 401 a sign-out that
 * can also open the login screen. A stale cookie leaves the app believing it is signed in while
 * the server refuses it, which drives the 401 path from a real screen.
 */
package com.solvelix.trainee.helper;

import android.app.Application;

import com.solvelix.trainee.api.SessionCookies;
import com.solvelix.trainee.api.TraineeSession;
import com.solvelix.trainee.config.ApiConfig;
import com.solvelix.trainee.ph.R;
import com.solvelix.trainee.ph.honors.MyHonorListActivity;
import com.solvelix.trainee.ph.trainees.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import static com.solvelix.trainee.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ErrorToastHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        freshProcess();
        startService();
    }

    /** A session cookie the server does not know (ended or expired there), kept by the app. */
    private static void staleSession() {
        HttpUrl url = HttpUrl.parse(ApiConfig.getCommonBaseUrl());
        // Max-Age keeps the cookie unexpired on the device, so isLoggedIn stays true while the
        // server does not know the value.
        SessionCookies.getInstance().getCookieJar().saveFromResponse(url,
                Collections.singletonList(Cookie.parse(url, "app_solvelix=ended; Max-Age=3600; Path=/")));
    }

    @Test
    public void a401SignsOutToLogin() throws Exception {
        staleSession();
        assertTrue(TraineeSession.getInstance().isLoggedIn());
        // The honor list requests data on launch, and the server answers 401.
        MyHonorListActivity honors = launch(MyHonorListActivity.class, null);
        // The answer arrives asynchronously, so the test polls for the need-login toast.
        until(() -> app.getString(R.string.kb_need_login_label).equals(lastToast()));
        assertFalse(TraineeSession.getInstance().isLoggedIn());
        // The login screen is started from the activity that met the 401.
        assertEquals(LoginActivity.class.getName(), shadowOf(honors).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachCodeGetsItsToast() {
        String message = "服务端的提示";
        // Codes and expected toasts are paired by index: 400 shows the server's message, 503 the
        // no-network label and 500 the generic request error.
        int[] codes = {400, 503, 500};
        String[] shown = {message, app.getString(R.string.kb_no_network_label), app.getString(R.string.kb_request_error_label)};
        for (int i = 0; i < codes.length; i++) {
            ErrorToastHelper.handleResponseError(app, codes[i], message, true);
            assertEquals("code " + codes[i], shown[i], lastToast());
        }
        // None of these codes starts an activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        // 401 without the login screen: signed out only
        staleSession();
        // False means the login screen is not opened, yet the session still ends.
        ErrorToastHelper.handleResponseError(app, 401, message, false);
        assertEquals(app.getString(R.string.kb_need_login_label), lastToast());
        assertFalse(TraineeSession.getInstance().isLoggedIn());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
