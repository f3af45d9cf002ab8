/*
 * Tests ApiClient's caching and error paths against the server. A GET is reused from the cache
 * until a forced refresh, and it is served from the cache with a toast when offline. Each kind of
 * failure reaches the callback with its own code. Joining and then cancelling class 8 changes its
 * numbers count, which shows whether an answer came from the server or from the cache.
 */
package com.solvelix.trainee.helper;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.JsonParser;
import com.solvelix.trainee.TestSupport.Reply;
import com.solvelix.trainee.api.ClassApi;
import com.solvelix.trainee.config.ApiConfig;
import com.solvelix.trainee.ph.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static com.solvelix.trainee.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Before
    public void setUp() throws Exception {
        freshProcess();
        startService();
    }

    /** class1_item of class 8 as ClassApi loads it (data-expires, data-refresh when forced): its numbers. */
    private static int numbers(boolean refresh) throws Exception {
        Reply reply = new Reply();
        ClassApi.getInstance().loadClassItem(refresh, "8", reply);
        assertEquals(200, reply.await().code);
        // The count is read from the body's JSON; joining raises it by one and cancelling lowers
        // it again.
        return JsonParser.parseString(reply.body).getAsJsonObject().get("numbers").getAsInt();
    }

    /**
     * Joins or cancels class 8 and asserts 200, so a test that joins must cancel again to leave
     * the count as it found it.
     */
    private static void book(boolean join) throws Exception {
        Reply reply = new Reply();
        if (join)
            ClassApi.getInstance().confirmClassItem("8", reply);
        else
            ClassApi.getInstance().cancelClassItem("8", reply);
        assertEquals(200, reply.await().code);
    }

    @Test
    public void getIsServedFromTheCacheUntilRefreshedAndWhenOffline() throws Exception {
        signIn("13800000003", "qwe12345");
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the finally block can restore connectivity for later tests.
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        int before = numbers(false);
        try {
            book(true);
            // The join reached the server, yet an unforced load still returns the old cached
            // count.
            assertEquals(before, numbers(false));
            // A forced load reaches the server and sees the count raised by one.
            assertEquals(before + 1, numbers(true));
            book(false);
            // The class is cancelled before going offline, so a forced load that reached the
            // server would show before. Getting before + 1 proves the cached copy was used.
            shadowOf(network).setActiveNetworkInfo(null);
            assertEquals(before + 1, numbers(true));
            // The offline fallback also shows the no-network toast.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.kb_no_network_label), lastToast());
        } finally {
            shadowOf(network).setActiveNetworkInfo(online);
        }
    }

    @Test
    public void failuresReachTheCallbackWithTheirCodeAndMessage() throws Exception {
        // a non-2xx answer: its JSON string body is the message
        Reply missing = new Reply();
        // A path unknown to the server gives 404, and its JSON string body arrives as the message.
        ApiClient.getInstance().get(ApiConfig.getCommonBaseUrl() + "/api/none", null, null, missing);
        assertEquals(404, missing.await().code);
        assertEquals("没有这个接口", missing.body);

        // no connection to the server: 503
        Reply refused = new Reply();
        // Port 1 refuses the connection, and the failure is reported as 503.
        ApiClient.getInstance().get("http://app.exampleco.example:1/", null, null, refused);
        assertEquals(503, refused.await().code);

        // a 2xx body the caller cannot parse: 417
        Reply unparsable = new Reply() {
            @Override
            public String parseResponse(boolean success, int code, Map<String, List<String>> headers, String result) {
                // Reading the protocol answer as a JSON object throws here, and that thrown parse
                // is what the callback sees as 417.
                return JsonParser.parseString(result).getAsJsonObject().toString();
            }
        };
        ApiClient.getInstance().getByApi("protocol", null, null, unparsable);
        assertEquals(417, unparsable.await().code);

        // a key the API table does not hold: nothing is sent
        assertEquals(-1, ApiClient.getInstance().getByApi("no_such_key", null, null, new Reply()));
    }
}
