/*
 * Tests WebActivity's web bridge. Hybrid-scheme links are caught by the WebView client and
 * dispatched to native actions, other schemes go to the system, and ajaxGet answers the page by
 * loading a javascript: URL that calls a page function. Each test starts on the protocol page
 * opened from the login screen. follow drives the client the way a real page would, and
 * lastCallback reads back the JSON argument of the last script loaded.
 */
package com.solvelix.trainee.hybrid;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.solvelix.trainee.config.ApiConfig;
import com.solvelix.trainee.ph.R;
import com.solvelix.trainee.ph.WebActivity;
import com.solvelix.trainee.ph.trainees.LoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.solvelix.trainee.TestSupport.*;
import static com.solvelix.trainee.ph.WebActivityTest.topPage;
import static com.solvelix.trainee.ph.trainees.AccountSteps.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HybridTest {

    private WebActivity web;
    private WebView page;

    /** The protocol page, opened from the login screen. */
    @Before
    public void setUp() throws Exception {
        freshProcess();
        startService();
        LoginActivity login = launch(LoginActivity.class, null);
        click(login, R.id.login_activity_protocol);
        web = (WebActivity) next(login);
        page = topPage(web);
    }

    /** The page follows a link, as the WebView asks its client. */
    private void follow(String url) throws Exception {
        // The assertion requires the client to consume every followed link rather than let the
        // WebView load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
        run(50);
    }

    private void hybrid(String method, String params) throws Exception {
        // The params JSON is URL-encoded into a single params query value.
        follow("kingbotrainee://hybrid/" + method + "?params=" + Uri.encode(params));
    }

    /** The argument of the page function that native code called last, e.g. callSuccessCallback. */
    private JSONObject lastCallback(String function) throws Exception {
        String script = shadowOf(page).getLastLoadedUrl();
        // The script must be exactly prefix, JSON argument and ");", so everything in between
        // parses as one object.
        String prefix = "javascript:" + NativeActionHandler.WEB_OBJECT_NAME + "." + function + "(";
        assertTrue(script, script.startsWith(prefix) && script.endsWith(");"));
        // Drops the prefix and the trailing two characters ");".
        return new JSONObject(script.substring(prefix.length(), script.length() - 2));
    }

    @Test
    public void hybridLinksRunNativeActions() throws Exception {
        hybrid("alert", "{\"text\":\"Hello Trainee\"}");
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        find("Hello Trainee");
        find(web.getString(R.string.kb_confirm_label));

        hybrid("show_toast", "{\"text\":\"Saved As Draft\"}");
        assertEquals("Saved As Draft", lastToast());

        // A relative url gets the common base URL in front, and querys become the query string,
        // with the space encoded as '+'.
        hybrid("open_web", "{\"url\":\"/m/protocol\",\"querys\":{\"lang\":\"zh CN\"}}");
        Intent opened = shadowOf(web).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(ApiConfig.getCommonBaseUrl() + "/m/protocol?lang=zh+CN", opened.getStringExtra("url"));

        hybrid("open_native", "{\"target\":\"login\"}");
        assertEquals(LoginActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());

        // A link to the app's own protocol page opens as a second fragment in the same activity.
        follow(ApiConfig.getMobileApiUrl("protocol") + "?page=2");
        assertEquals(2, web.getSupportFragmentManager().getFragments().size());
        // The new top page is taken up, so the next link goes through that page's client.
        page = topPage(web);
        // back pops that fragment, leaving one.
        follow("kingbotrainee://hybrid/back");
        assertEquals(1, web.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void otherLinksAreRefusedOrHandedOut() throws Exception {
        // The native host instead of hybrid is refused with the protocol-error toast and no
        // dialog.
        follow("kingbotrainee://native/alert?params=" + Uri.encode("{\"text\":\"x\"}"));
        assertEquals(web.getString(R.string.hydrid_protocol_error), lastToast());
        assertNull(ShadowDialog.getLatestDialog());

        // A tel: link is handed out as an ACTION_VIEW intent carrying the same URI.
        follow("tel:10086");
        Intent dial = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        // an absolute url stays as it is; bad params and unknown methods change nothing
        assertTrue(NativeActionHandler.dispatch(web, "OPEN_WEB", "{\"url\":\"https://m.example.org/a?b=1\"}"));
        assertEquals("https://m.example.org/a?b=1", shadowOf(web).getNextStartedActivity().getStringExtra("url"));
        // Unparsable params and an empty method return false. vibrate returns true, yet it opens
        // no activity and no dialog.
        assertFalse(NativeActionHandler.dispatch(web, "alert", "not json"));
        assertFalse(NativeActionHandler.dispatch(web, "", "{}"));
        assertTrue(NativeActionHandler.dispatch(web, "vibrate", "{}"));
        assertNull(shadowOf(web).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void pageAjaxGetCallsBackWithTheServerAnswer() throws Exception {
        // The bridge is the object the page sees under NATIVE_OBJECT_NAME.
        JsBridge bridge = (JsBridge) shadowOf(page).getJavascriptInterface(NativeActionHandler.NATIVE_OBJECT_NAME);
        // The arguments are url, params JSON, the success callback id, a type echoed back, and the
        // failure callback id; the expected data "1" is the existence answer for a registered
        // phone.
        bridge.ajaxGet(ApiConfig.getApiUrl("existence"), "{\"field\":\"phone\",\"value\":\"13800000001\"}", "ok1", "count", "bad1");
        until(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:"));
        JSONObject success = lastCallback("callSuccessCallback");
        assertEquals("ok1", success.getString("callbackId"));
        assertEquals("count", success.getString("type"));
        assertEquals("1", success.getString("data"));

        bridge.ajaxGet(ApiConfig.getCommonBaseUrl() + "/api/nothing", "{}", "ok2", "count", "bad2");
        // The wait is for the fail call itself, because the earlier success script stays the last
        // loaded URL until the failure arrives.
        until(() -> shadowOf(page).getLastLoadedUrl().contains("callFailCallback"));
        JSONObject failure = lastCallback("callFailCallback");
        assertEquals("bad2", failure.getString("callbackId"));
        assertEquals(404, failure.getInt("statusCode"));
        assertEquals("没有这个接口", failure.getString("error"));
        // The failure also toasts the server's message.
        assertEquals("没有这个接口", lastToast());
    }
}
