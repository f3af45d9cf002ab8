package scratchleave;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.solvelix.trainee.api.TraineeSession;
import com.solvelix.trainee.callback.ResponseCallback;
import com.solvelix.trainee.hybrid.JsBridge;
import com.solvelix.trainee.ph.*;
import com.solvelix.trainee.ph.leaves.*;
import com.solvelix.trainee.task.ApiInfoLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeaveScratchTest {
    static void until(Callable<Boolean> c) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (c.call()) return;
            Thread.sleep(20);
        }
        fail("timeout");
    }

    @Test
    public void all() throws Exception {
        stubserver.StubServer.start();
        ApiInfoLoader.loadApiInfos();
        final boolean[] done = {false};
        TraineeSession.getInstance().login("13800000001", "123456", new ResponseCallback<String>() {
            public void onStart() {}
            public String parseResponse(boolean s, int c, Map<String, List<String>> h, String r) { return r; }
            public void onErrorMessage(boolean s, int c, Map<String, List<String>> h, String m) {}
            public void onSuccess(int c, Map<String, List<String>> h, String d) { done[0] = true; }
            public void onFailure(int c, Map<String, List<String>> h, String m) { System.out.println("LOGIN FAIL " + c + m); }
        });
        until(() -> done[0]);

        final TraineeLeaveActivity a = Robolectric.buildActivity(TraineeLeaveActivity.class).setup().get();
        final ListView hours = a.findViewById(R.id.trainee_leave_activity_class_hours);
        until(() -> hours.getAdapter() != null && hours.getAdapter().getCount() > 0);
        System.out.println("hours rows " + hours.getAdapter().getCount());
        assertFalse(hours.getAdapter().isEnabled(0));
        a.findViewById(R.id.trainee_leave_activity_button_confirm).performClick();
        System.out.println("TOAST1 " + ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.trainee_leave_activity_leave_reason)).setText("家里有事");
        a.findViewById(R.id.trainee_leave_activity_button_confirm).performClick();
        System.out.println("TOAST2 " + ShadowToast.getTextOfLatestToast());
        hours.performItemClick(null, 1, 1);
        a.findViewById(R.id.trainee_leave_activity_button_confirm).performClick();
        until(() -> a.isFinishing());
        System.out.println("TOAST3 " + ShadowToast.getTextOfLatestToast());

        final TraineeLeaveListActivity l = Robolectric.buildActivity(TraineeLeaveListActivity.class).setup().get();
        final ListView list = l.findViewById(R.id.common_list_activity_list);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        System.out.println("list rows " + list.getAdapter().getCount());

        WebActivity w = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", "http://app.exampleco.example/m/protocol")).setup().get();
        WebView wv = w.findViewById(R.id.web_fragment_webview);
        System.out.println("WEB URL " + shadowOf(wv).getLastLoadedUrl());
        final String[] js = {null};
        new JsBridge(wv).ajaxGet("http://app.exampleco.example/api/trainee/leaves", "{\"status1\":\"-1\",\"page\":\"1\",\"rows\":\"2\"}", "cb1", "t", "cb2");
        until(() -> shadowOf(wv).getLastLoadedUrl().startsWith("javascript:"));
        System.out.println("JS " + shadowOf(wv).getLastLoadedUrl());
        System.out.println("SCRATCH OK");
    }
}
