/*
 * Exercises the settings reached from the Mine page: the font size choice, the update check,
 * sign-out, feedback and the about screen. The AccountSteps helpers start the app and open each
 * screen from the previous one. The main screen is paused while settings is on top and resumed
 * after sign-out, so its Mine header reflects the new account state the way it would on a device.
 */
package com.solvelix.trainee.ph;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.solvelix.trainee.account.AccountManager;
import com.solvelix.trainee.helper.AppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import stubserver.StubServer;

import static com.solvelix.trainee.TestSupport.*;
import static com.solvelix.trainee.ph.trainees.AccountSteps.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() throws Exception {
        start();
    }

    /**
     * Each click builds a new dialog, so the latest dialog is the one this click opened.
     */
    private static ListView fontSizes(Activity settings) {
        click(settings, R.id.setting_activity_fontsize);
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    @Test
    public void settingsFontSizeUpdateCheckAndSignOut() throws Exception {
        signIn("13800000001", "123456");
        ActivityController<MainActivity> main = mine();
        Activity settings = open(main.get(), R.id.mine_fragment_setting);
        main.pause();
        ListView sizes = fontSizes(settings);
        // Position 1 is checked at first. Clicking item 3 stores a size of 200, and the reopened
        // dialog must show position 3 checked, so the choice persists.
        assertEquals(1, sizes.getCheckedItemPosition());
        sizes.performItemClick(null, 3, 3);
        assertEquals(200, AppHelper.getFontSize(settings));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(3, fontSizes(settings).getCheckedItemPosition());
        ShadowDialog.getLatestDialog().dismiss();

        // The reset leaves lastToast seeing only the update check's toast.
        ShadowToast.reset();
        // The Mine page's start allowed update checks on Wi-Fi only; Robolectric's network is mobile.
        click(settings, R.id.setting_activity_check_version);
        until(() -> string(R.string.upgrade_in_wifi_error_label).equals(lastToast()));

        click(settings, R.id.setting_activity_logout);
        // Sign-out finishes settings at once; main is then resumed so the Mine page can redraw its
        // header as signed out.
        assertTrue(settings.isFinishing());
        main.resume();
        run(100);
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.mine_fragment_header_nologin).getVisibility());
        assertEquals(View.GONE, main.get().findViewById(R.id.mine_fragment_header_login).getVisibility());
    }

    @Test
    public void feedbackIsCheckedAndStored() throws Exception {
        Activity feedback = open(open(mine().get(), R.id.mine_fragment_setting), R.id.setting_activity_feedback);
        // An empty text must be refused with the format error before anything is sent.
        click(feedback, R.id.feedback_activity_confirm);
        assertEquals(string(R.string.feedback_activity_content_format_error_label), lastToast());
        // nanoTime makes the content unique, so the server record matched below belongs to this
        // run.
        String content = "希望课程表可以按周显示 " + System.nanoTime();
        type(feedback, R.id.feedback_activity_text, content);
        // The counter shows the characters left out of 10000; for example, a 20-character text
        // shows 9980 of 10000.
        assertEquals(string(R.string.textarea_activity_text_rest_label, 10000 - content.length(), 10000), text(feedback, R.id.feedback_activity_length));
        click(feedback, R.id.feedback_activity_confirm);
        until(feedback::isFinishing);
        assertEquals(string(R.string.feedback_activity_successful_label), lastToast());
        // The stub server stores each feedback body, and the first stored one must contain the
        // typed text.
        assertTrue(StubServer.records("feedbacks").get(0).contains(content));
    }

    @Test
    public void aboutShowsVersionAndYear() throws Exception {
        Activity about = open(open(mine().get(), R.id.mine_fragment_setting), R.id.setting_activity_about);
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals("V" + version, text(about, R.id.about_activity_version));
        String copyright = text(about, R.id.about_activity_copyright);
        assertTrue(copyright, copyright.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)))
                && copyright.contains(string(R.string.app_name)));
    }
}
