/*
 * Checks the background service against the stub server. Each test starts a fresh process and a
 * service whose notice socket is already connected, and signs in so the server holds exactly one
 * socket for that trainee. Pushed notices must reach both a system notification and the top of the
 * notice list. The alarm-driven heartbeat must ping a live socket and reopen a dropped one.
 * heartbeat() copies the system path from alarm to receiver to service, because the test has to
 * hand the started intent to the service itself.
 */
package com.solvelix.trainee.ph;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.solvelix.trainee.api.NoticeSocket;
import com.solvelix.trainee.entities.TraineeNoticeEntity;
import com.solvelix.trainee.ph.notices.MyNoticeListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import stubserver.StubServer;

import static com.solvelix.trainee.TestSupport.*;
import static com.solvelix.trainee.ph.class1s.Class1JobsTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainService service;

    @Before
    public void setUp() throws Exception {
        freshProcess();
        // Dropping sockets before the service starts makes each trainee's socket count begin at
        // zero, so a later wait for exactly one socket cannot be met by a stale one.
        StubServer.dropSockets(); // sockets of earlier tests' processes
        service = startService();
        // The tests assume the socket is open; without this wait a sign-in could race the connect.
        until(() -> NoticeSocket.getInstance().isConnected());
    }

    @Test
    public void pushedNoticeShowsAsNotificationAndOnTopOfTheNoticePage() throws Exception {
        signIn("13800000002", "abc12345");
        until(() -> StubServer.socketCount("2") == 1);

        MainActivity main = launch(MainActivity.class, null);
        main.findViewById(R.id.main_activity_tabbar_notice).requestFocus();
        ListView notices = (ListView) page(main, MyNoticeListFragment.class).findViewById(R.id.common_list_fragment_list);
        // More than one row means the first page has loaded, so the pushed notice is seen arriving
        // at position 0 rather than as part of the initial load.
        until(() -> notices.getAdapter().getCount() > 1);

        String id = StubServer.createNotice("2", "推送测试", "明天的课改到下午");
        until(() -> "推送测试".equals(((TraineeNoticeEntity) notices.getAdapter().getItem(0)).getName()));
        // The notification id is the server's notice id parsed as an int, so this lookup needs
        // numeric ids from the stub server.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(Integer.parseInt(id));
        assertNotNull(notification);
        assertEquals("推送测试", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // the builder's sound, vibration and lights reach the notification
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, notification.defaults);
    }

    /** Fires the next heartbeat alarm and hands what MainReceiver starts to the running service, as the system would. */
    private void heartbeat() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        run(20);
        Intent started = shadowOf(app).getNextStartedService();
        // 20 is the key the receiver puts on a heartbeat start; asserting it catches an alarm of
        // another kind having been fired.
        assertEquals(20, started.getIntExtra("service_key_internal", -1));
        // Robolectric records started services but does not deliver them to the running one, so
        // the intent is handed over by hand with start id 2, following the first start.
        service.onStartCommand(started, 0, 2);
    }

    @Test
    public void heartbeatPingsALiveSocketAndReconnectsADeadOne() throws Exception {
        final long opened = NoticeSocket.getInstance().getLastActiveTime();
        // The pause moves the clock past the open time, so a ping shows as a strictly greater last
        // active time.
        Thread.sleep(10);
        heartbeat();
        until(() -> NoticeSocket.getInstance().getLastActiveTime() > opened);

        signIn("13800000002", "abc12345");
        until(() -> StubServer.socketCount("2") == 1);
        StubServer.dropSockets();
        // Waiting until the client sees the drop makes the next heartbeat take the reconnect path
        // instead of the ping path.
        until(() -> !NoticeSocket.getInstance().isConnected());
        heartbeat();
        // the new socket is open and signed in again on the server
        until(() -> StubServer.socketCount("2") == 1);
        // and the heartbeat after the reconnect is armed
        heartbeat();
    }
}
