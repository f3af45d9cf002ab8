/*
 * Prepares and drives Robolectric tests against the app. freshProcess starts StubServer, nulls the
 * static references of the listed classes so they rebuild as in a newly started process, and steps
 * the app until the API table is loaded. until, run and launch all move time through step, which
 * runs a bounded batch of main-looper tasks and then advances the Robolectric clock. launch, next,
 * signIn and the view helpers act on activities as a user would, and Reply turns an asynchronous
 * app callback into values a test can await.
 */
package com.solvelix.trainee;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solvelix.trainee.callback.ResponseCallback;
import com.solvelix.trainee.config.ApiConfig;
import com.solvelix.trainee.ph.MainService;
import com.solvelix.trainee.ph.trainees.LoginActivity;
import com.solvelix.trainee.ph.R;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared test steps: a fresh app process on the replacement server, the main looper stepped, a sign-in. */
public final class TestSupport {

    /** App classes whose static state (singletons bound to an earlier test's Application) a new process would not have. */
    private static final String[] PROCESS_STATE = {
            "com.solvelix.trainee.helper.ApiClient", "com.solvelix.trainee.helper.CrashHandler",
            "com.solvelix.trainee.api.SessionCookies", "com.solvelix.trainee.api.NoticeSocket",
            "com.solvelix.trainee.api.TraineeSession", "com.solvelix.trainee.api.AccountApi",
            "com.solvelix.trainee.api.ClassApi", "com.solvelix.trainee.api.DataApi", "com.solvelix.trainee.api.HonorApi",
            "com.solvelix.trainee.api.LeaveApi", "com.solvelix.trainee.api.LogApi", "com.solvelix.trainee.api.MallApi",
            "com.solvelix.trainee.api.NoticeRepository", "com.solvelix.trainee.api.ScoreRepository",
            "com.solvelix.trainee.api.SignRepository", "com.solvelix.trainee.api.SettingsStore",
            "com.solvelix.trainee.api.CityCache", "com.solvelix.trainee.account.AccountManager",
            "com.solvelix.trainee.config.StoragePaths",
            "com.mivolia.base.widgets.notification.NotificationHelper", "org.greenrobot.eventbus.EventBus"};

    /**
     * Static helpers only; no instances.
     */
    private TestSupport() {}

    /** Runs the replacement server and gives the app the state of a newly started process. */
    public static void freshProcess() throws Exception {
        // The server is started before any state is reset or any request made.
        StubServer.start();
        for (String name : PROCESS_STATE) {
            // getDeclaredFields sees only fields declared in that class, not those inherited from
            // a superclass.
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int m = field.getModifiers();
                // Only static, non-final reference fields are nulled, except ones named mContext;
                // for example a static singleton field becomes null, while a static int or a
                // static final constant keeps its value.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !field.getType().isPrimitive()
                        && !"mContext".equals(field.getName())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Clears EventBus's cached subscriber lookups; its default instance was nulled with the
        // static fields above.
        EventBus.clearCaches();
        // the API table, which a new process loads at the start of its service
        until(() -> ApiConfig.getApiInfo("login") != null);
    }

    /** Creates the service the Application starts (Robolectric records startService but creates nothing). */
    public static MainService startService() {
        // Takes the next recorded startService intent, so a second call moves on to the one after
        // it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Runs onCreate and then onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1).get();
    }

    /**
     * Runs main-looper tasks and lets background threads work until the condition holds (10 s at most). Tasks run
     * one at a time with the clock stepped, as a pull-to-refresh header reposts itself without end.
     */
    public static void until(Callable<Boolean> condition) throws Exception {
        // The deadline is on the wall clock. The condition is checked before stepping, so one that
        // already holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            step();
            // The pause lets background threads make progress between steps.
            Thread.sleep(5);
        }
    }

    /** Lets the app run for the given time of its clock (and as long on the wall clock for background threads). */
    public static void run(long millis) throws Exception {
        // The end is measured on the app's uptime clock, which only step advances, 2 ms at a time;
        // run(50) is therefore about 25 steps with a 2 ms wall-clock pause each.
        long stop = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() < stop) {
            step();
            Thread.sleep(2);
        }
    }

    private static void step() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 100 tasks per step, so a task that reposts itself cannot keep one step running
        // forever; the loop stops early once the looper is idle.
        for (int i = 0; i < 100 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        // Moving the clock forward makes delayed posts come due, such as the list screen's 50 ms
        // auto refresh.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2));
    }

    public static String lastToast() {
        // Null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) throws Exception {
        // setup() idles the main looper, which never ends while a pull-to-refresh header still moves: let it settle
        until(() -> shadowOf(Looper.getMainLooper()).isIdle());
        // setup takes the activity through create, start, resume and visible; run(50) then lets
        // its early posted work run.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        run(50);
        return controller.get();
    }

    /** The activity the given one started last, launched. */
    public static Activity next(Activity from) throws Exception {
        // Consumes the recorded intent, so calling again gives the activity started after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started", intent != null);
        // The class to launch is read from the intent's component name.
        return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick is true only when a click listener ran, so a view without one fails the
        // test.
        assertTrue(view.performClick());
    }

    /** Signs in through the app's login screen, as a trainee does. */
    public static void signIn(String phone, String password) throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        signInWith(login, phone, password);
        // A finished login screen counts as success; wrong credentials leave it open until the 10
        // s limit fails the test.
        until(login::isFinishing);
    }

    /** Types the account and password into the login screen and taps its button. */
    public static void signInWith(Activity login, String phone, String password) {
        type(login, R.id.login_activity_edit_account, phone);
        type(login, R.id.login_activity_edit_password, password);
        click(login, R.id.login_activity_button_login);
    }

    /** A request's outcome as the app's callbacks get it: the code and the body (or the error message). */
    public static class Reply implements ResponseCallback<String> {
        /**
         * Volatile because app callbacks may run on other threads while the test thread polls
         * these fields.
         */
        public volatile int code;
        public volatile String body;
        private volatile boolean done;

        public void onStart() {}

        public String parseResponse(boolean success, int code, Map<String, List<String>> headers, String result) {
            // The raw body is passed through unchanged as the String result.
            return result;
        }

        public void onErrorMessage(boolean success, int code, Map<String, List<String>> headers, String message) {}

        public void onSuccess(int code, Map<String, List<String>> headers, String data) {
            this.body = data;
            this.code = code;
            // done is written after body and code, so once await sees it the other two are visible
            // as well.
            done = true;
        }

        public void onFailure(int code, Map<String, List<String>> headers, String message) {
            this.body = message;
            this.code = code;
            done = true;
        }

        /** Runs the app until onSuccess or onFailure has run. */
        public Reply await() throws Exception {
            // until also steps the main looper, so callbacks delivered on the main thread still
            // run.
            until(() -> done);
            return this;
        }
    }
}
