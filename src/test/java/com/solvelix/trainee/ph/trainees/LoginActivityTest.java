/*
 * Drives sign-in through LoginActivity and checks what MainActivity's Mine page shows afterwards.
 * The rejected inputs each get their own toast, and so do the server's error answers and an
 * offline device. While LoginActivity runs, MainActivity is paused, and it is resumed only after
 * sign-in succeeds, so the signed-in header is read after a resume. The radar's drawn values are
 * read from RadarView's private arrays and compared against the data the server stored for the
 * radar endpoint.
 */
package com.solvelix.trainee.ph.trainees;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.solvelix.trainee.api.TraineeSession;
import com.solvelix.trainee.ph.MainActivity;
import com.solvelix.trainee.ph.R;
import com.solvelix.trainee.widgets.RadarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;

import static com.solvelix.trainee.TestSupport.*;
import static com.solvelix.trainee.ph.trainees.AccountSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        start();
    }

    @Test
    public void signInFromTheMinePage() throws Exception {
        ActivityController<MainActivity> main = mine();
        Activity login = open(main.get(), R.id.mine_fragment_header_nologin_login);
        // The login screen covers the main activity; the resume after a successful sign-in
        // completes that lifecycle before the header is read.
        main.pause();
        // The empty account and the seven-digit account both give the account error, and the
        // two-character password gives the format error. All three are asserted right away with no
        // wait.
        signInWith(login, "", "123456");
        assertEquals(string(R.string.login_activity_account_error_label), lastToast());
        signInWith(login, "1380000", "123456");
        assertEquals(string(R.string.login_activity_account_error_label), lastToast());
        signInWith(login, "13800000001", "12");
        assertEquals(string(R.string.kb_password_format_label), lastToast());
        signInWith(login, "13800000001", "wrong999");
        // A wrong password is refused by the server, so its message is awaited, and the screen
        // must stay open.
        until(() -> "密码错误".equals(lastToast()));
        assertFalse(login.isFinishing());
        // The padded phone still signs in, so the surrounding spaces do not count against the
        // account.
        signInWith(login, " 13800000001 ", "123456");
        until(login::isFinishing);
        assertEquals(string(R.string.login_activity_login_successful_label), lastToast());
        main.resume();
        // Gives the resumed page time to show the signed-in name.
        run(100);
        assertEquals("张晓明", text(main.get(), R.id.mine_fragment_header_login_name));
    }

    @Test
    public void signInAcceptsACertificateCodeAndNeedsTheNetwork() throws Exception {
        Activity login = launch(LoginActivity.class, null);
        // A fourteen-character code passes the local check and reaches the server, which answers
        // that the account does not exist, so non-phone accounts are accepted as input.
        signInWith(login, "AB123456789012", "123456");
        until(() -> "账号不存在".equals(lastToast()));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device offline. The sign-in then stops with the
        // no-network toast, keeps the screen and leaves the session signed out.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        signInWith(login, "13800000001", "123456");
        run(300);
        assertEquals(string(R.string.kb_no_network_label), lastToast());
        assertFalse(login.isFinishing());
        assertFalse(TraineeSession.getInstance().isLoggedIn());
    }

    /**
     * Reads a private float array of RadarView by field name; a renamed field makes
     * getDeclaredField throw.
     */
    private static float[] floats(RadarView radar, String name) throws Exception {
        Field field = RadarView.class.getDeclaredField(name);
        field.setAccessible(true);
        return (float[]) field.get(radar);
    }

    /**
     * Each element must be numeric; an empty row gives an empty array.
     */
    private static float[] floats(JsonArray row) {
        float[] values = new float[row.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = row.get(i).getAsFloat();
        }
        return values;
    }

    @Test
    public void minePageSignedOutAndSignedIn() throws Exception {
        ActivityController<MainActivity> main = mine();
        MainActivity page = main.get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.mine_fragment_header_nologin).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.mine_fragment_header_login).getVisibility());

        main.pause();
        signIn("13800000001", "123456");
        main.resume();
        RadarView radar = (RadarView) page.findViewById(R.id.mine_fragment_header_login_powers);
        // The stored radar data holds two rows: row 0 is compared with maxValues and row 1 with
        // values.
        JsonArray ratios = stored("/api/trainee/radar").getAsJsonArray();
        float[] values = floats(ratios.get(1).getAsJsonArray());
        // The values reach the radar after the resume, so they are awaited, not asserted at once.
        until(() -> Arrays.equals(values, floats(radar, "values")));
        assertEquals(View.VISIBLE, page.findViewById(R.id.mine_fragment_header_login).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.mine_fragment_header_nologin).getVisibility());
        assertArrayEquals(floats(ratios.get(0).getAsJsonArray()), floats(radar, "maxValues"), 0);
        ImageView logo = (ImageView) page.findViewById(R.id.mine_fragment_header_login_logo);
        // The logo becomes a rounded drawable only once the image loader has finished loading it.
        until(() -> logo.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
    }
}
