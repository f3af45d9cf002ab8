/*
 * Holds the shared steps of the account, profile and settings tests, used statically with no
 * instances. start prepares a fresh process, and then mine, profile and open reach screens by
 * clicking. find, tap and pick work on the dialog shown last, and stored, changePassword and
 * changePhone check or restore what the server holds. Most steps end with a short run or an until,
 * so the main looper has handled the posted work before the next assertion reads the screen.
 */
package com.solvelix.trainee.ph.trainees;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.solvelix.trainee.api.CityCache;
import com.solvelix.trainee.api.SessionCookies;
import com.solvelix.trainee.config.ApiConfig;
import com.solvelix.trainee.ph.MainActivity;
import com.solvelix.trainee.ph.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;

import static com.solvelix.trainee.TestSupport.*;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the account, profile and settings tests: the Mine page, pickers and dialogs, what the server stored. */
public final class AccountSteps {

    private AccountSteps() {}

    /** A new process with its service started and the API list and cities loaded, as after the splash. */
    public static void start() throws Exception {
        freshProcess();
        startService();
        // Polls until CityCache holds entries, so no test starts while the cities are still
        // loading.
        until(() -> !CityCache.getInstance().isEmpty());
    }

    /** MainActivity on its Mine page. */
    public static ActivityController<MainActivity> mine() throws Exception {
        // setup takes the activity through create, start and resume. run(50) lets posted work
        // finish before the Mine tab is focused, and run(500) lets the pager move to that page.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        run(50);
        assertTrue(main.get().findViewById(R.id.main_activity_tabbar_mine).requestFocus());
        run(500);
        return main;
    }

    /**
     * Taps the view and launches the screen that it started, once the main looper has nothing due: launching idles
     * the looper without moving the clock, which never ends while a list's pull-to-refresh header still scrolls.
     */
    public static Activity open(Activity from, int id) throws Exception {
        click(from, id);
        until(() -> shadowOf(Looper.getMainLooper()).isIdle());
        return next(from);
    }

    /** Signs in and opens the own profile from the Mine page, loaded. */
    public static Activity profile(String phone, String password) throws Exception {
        signIn(phone, password);
        Activity item = open(mine().get(), R.id.mine_fragment_info);
        // The profile loads asynchronously; a non-empty phone text marks that it has arrived.
        until(() -> !text(item, R.id.trainee_item_activity_phone).isEmpty());
        return item;
    }

    /** Hands the result of the finished screen to the one that started it with the request. */
    public static void giveResult(Activity to, Intent request, Activity finished) throws Exception {
        // The finished screen must be finishing, so its result code and intent are final before
        // they are handed over.
        assertTrue(finished.isFinishing());
        shadowOf(to).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        run(50);
    }

    public static String string(int id, Object... args) {
        // Formats with the arguments; for example
        // string(R.string.modify_phone_activity_resend_code_label, 59) fills in 59.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** The view showing this text in the dialog shown last. */
    public static TextView find(String text) {
        // Searches every TextView under the dialog's decor view in depth-first order, and the
        // first exact text match wins. fail throws, so the null return is never reached.
        for (TextView view : views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class)) {
            if (text.equals(view.getText().toString())) {
                return view;
            }
        }
        fail("the dialog does not show " + text);
        return null;
    }

    public static void tap(String text) throws Exception {
        assertTrue(find(text).performClick());
        run(50);
    }

    /** Turns the wheels of the picker shown last to these positions and confirms. */
    public static void pick(int... positions) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Wheels are taken in depth-first order of the view tree, and position i goes to the i-th
        // wheel. Passing more positions than there are wheels throws IndexOutOfBoundsException.
        List<NumberPicker> wheels = views(dialog.getWindow().getDecorView(), NumberPicker.class);
        for (int i = 0; i < positions.length; i++) {
            wheels.get(i).setValue(positions[i]);
        }
        // Confirms by tapping the button labelled with the platform's android.R.string.ok text.
        tap(string(android.R.string.ok));
    }

    private static <T extends View> List<T> views(View root, Class<T> type) {
        // Walks the tree recursively with each parent before its children, which is the order find
        // and pick depend on.
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** What the server answers now at the path, asked with the app's session. */
    public static JsonElement stored(String path) throws IOException {
        // Joins the common base URL with the path and sends the app's session cookie header, so
        // the server answers as the signed-in trainee.
        Request request = new Request.Builder().url(ApiConfig.getCommonBaseUrl() + path)
                .header("Cookie", SessionCookies.getInstance().getAppCookieHeader()).build();
        // Uses its own OkHttpClient with a blocking call on the test thread; try-with-resources
        // closes the response after its body is parsed.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string());
        }
    }

    /** Sets the signed-in trainee's password through the change-password screen. */
    public static void changePassword(String password) throws Exception {
        // Launched with no intent, it relies on the session that signIn or an earlier step left.
        Activity screen = launch(ModifyPasswordActivity.class, null);
        type(screen, R.id.modify_password_activity_edit_password, password);
        click(screen, R.id.modify_password_activity_button_confirm);
        until(screen::isFinishing);
    }

    /** Moves the signed-in trainee to the phone through the change-phone screen, with the SMS code sent to it. */
    public static void changePhone(Activity screen, String password, String phone) throws Exception {
        type(screen, R.id.modify_phone_activity_edit_password, password);
        type(screen, R.id.modify_phone_activity_edit_phone, phone);
        // The code button enables only after the phone passes its check, so clicking it earlier
        // would send nothing.
        until(() -> screen.findViewById(R.id.modify_phone_activity_button_code).isEnabled());
        click(screen, R.id.modify_phone_activity_button_code);
        // Waits until the stub has recorded a code for this phone, then types that code.
        until(() -> StubServer.lastSmsCode(phone) != null);
        type(screen, R.id.modify_phone_activity_edit_code, StubServer.lastSmsCode(phone));
        click(screen, R.id.modify_phone_activity_button_confirm);
        until(screen::isFinishing);
    }
}
