/*
 * Covers starting the app signed out from a fresh process. The launcher intent opens the splash
 * screen, which finishes after about a second and a half and starts the main screen. Focusing each
 * tab moves the pager to that tab's page. Without an account, the QR button shows a toast and
 * opens sign-in.
 */
package com.solvelix.trainee.ph;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.solvelix.trainee.ph.trainees.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.solvelix.trainee.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        freshProcess();
    }

    @Test
    public void splashHandsOverToMainActivity() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(StartActivity.class.getName(), launcher.getComponent().getClassName());
        Activity splash = launch(StartActivity.class, launcher);
        // 1600 ms of looper time is enough for the splash screen's delay to pass.
        run(1600);
        assertTrue(splash.isFinishing());
        assertTrue(next(splash) instanceof MainActivity);
    }

    @Test
    public void focusingATabShowsItsPage() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_activity_viewpager);
        int[] tabs = {R.id.main_activity_tabbar_notice, R.id.main_activity_tabbar_mine, R.id.main_activity_tabbar_home};
        // Notice is page 1, Mine is page 2 and Home is page 0; Home comes last to check that the
        // pager can move back to the first page.
        int[] pages = {1, 2, 0};
        for (int i = 0; i < tabs.length; i++) {
            assertTrue(main.findViewById(tabs[i]).requestFocus());
            // 500 ms lets the page change finish before the current item is read.
            run(500);
            assertEquals(pages[i], pager.getCurrentItem());
        }
    }

    @Test
    public void qrButtonSignedOutAsksForSignIn() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        click(main, R.id.main_activity_qrcode);
        assertEquals(main.getString(R.string.kb_need_login_label), lastToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
