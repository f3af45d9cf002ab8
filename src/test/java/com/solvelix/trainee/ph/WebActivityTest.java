/*
 * Checks WebActivity's stack of web pages against the stub server. Robolectric's WebView loads
 * nothing, so fetch and pageTitle get a page over plain HTTP with the WebView's cookies, and the
 * title is fed to the chrome client by hand. topPage reads the WebView of the last fragment. The
 * main test follows a signed-in user from the about screen's protocol link through a followed
 * link, refresh, the font size dialog and back. The other test checks that recreating the activity
 * keeps a single page.
 */
package com.solvelix.trainee.ph;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.solvelix.trainee.api.SettingsStore;
import com.solvelix.trainee.config.ApiConfig;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import static com.solvelix.trainee.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Before
    public void setUp() throws Exception {
        freshProcess();
        startService();
    }

    /** The WebView of the page on top of WebActivity's stack. */
    public static WebView topPage(WebActivity web) {
        List<Fragment> pages = web.getSupportFragmentManager().getFragments();
        // This reads the last fragment as the top page and takes its root view as its WebView.
        return (WebView) pages.get(pages.size() - 1).getView();
    }

    /** The body the server sends for url, with the WebView's cookies. */
    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        // The \A delimiter matches only at the start of the input, so next() returns the whole
        // body as one token.
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** What the WebView would read as the title of the page at url. */
    public static String pageTitle(String url) throws Exception {
        String html = fetch(url);
        // 7 is the length of "<title>", so the substring is the text between the tags; a page
        // without a title would throw here.
        return html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
    }

    @Test
    public void webPageGetsSessionTitleMenuAndLinks() throws Exception {
        signIn("13800000002", "abc12345");
        SettingsStore.getInstance().setBodyFontSize(200);
        AboutActivity about = launch(AboutActivity.class, null);
        click(about, R.id.about_activity_protocol);
        WebActivity web = (WebActivity) next(about);

        WebView first = topPage(web);
        ShadowWebView firstPage = shadowOf(first);
        String url = firstPage.getLastLoadedUrl();
        // The loaded URL is the configured one with a client-info query added.
        assertTrue(url, url.startsWith(ApiConfig.getMobileApiUrl("protocol") + "?client-info=1%3Bph%3B"));
        // Signing in set a session cookie for the page's URL.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("app_solvelix="));
        // The body font size stored before launch (200) becomes the WebView's text zoom.
        assertEquals(200, first.getSettings().getTextZoom());
        firstPage.getWebChromeClient().onReceivedTitle(first, pageTitle(url));
        assertEquals("用户服务协议", web.getSupportActionBar().getTitle());

        // a followed link keeps its case and becomes a new page with its own title
        String course = new JSONArray(fetch(ApiConfig.getApiUrl("mallcourses") + "?page=1&rows=1")).getJSONObject(0).getString("id");
        String link = ApiConfig.getMobileApiUrl("mallcourse_html").replace("%s", course) + "?From=Web";
        // A followed link opens as a new page fragment; client-info is added with & because the
        // link already has a query.
        firstPage.getWebViewClient().shouldOverrideUrlLoading(first, link);
        run(50);
        WebView second = topPage(web);
        assertTrue(shadowOf(second).getLastLoadedUrl().startsWith(link + "&client-info="));
        shadowOf(second).getWebChromeClient().onReceivedTitle(second, pageTitle(shadowOf(second).getLastLoadedUrl()));
        String title = web.getSupportActionBar().getTitle().toString();
        assertTrue(title, title.length() > 0 && !title.equals("用户服务协议"));

        // refresh reaches only the page on top; the font size reaches every page
        shadowOf(web).clickMenuItem(R.id.menu_web_activity_refresh);
        assertEquals(1, shadowOf(second).getReloadInvocations());
        assertEquals(0, firstPage.getReloadInvocations());
        shadowOf(web).clickMenuItem(R.id.menu_web_activity_fontsize);
        AlertDialog sizes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 of the size list gives 150, and every open page takes it.
        sizes.getListView().performItemClick(null, 2, 2);
        assertEquals(150, second.getSettings().getTextZoom());
        assertEquals(150, first.getSettings().getTextZoom());

        // closing the top page shows the title of the page below again
        web.onBackPressed();
        run(50);
        // Back removes only the top page fragment.
        assertEquals(1, web.getSupportFragmentManager().getFragments().size());
        assertEquals("用户服务协议", web.getSupportActionBar().getTitle());
    }

    @Test
    public void aRotatedScreenShowsTheSamePages() throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", ApiConfig.getMobileApiUrl("protocol"));
        // setup() runs create through resume; after recreate exactly one page fragment exists, so
        // the restored page is not joined by a second one from the intent's URL.
        ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class, it).setup();
        web.recreate();
        assertEquals(1, web.get().getSupportFragmentManager().getFragments().size());
    }
}
