/*
 * Exercises account changes through the app's screens: a password change from the profile menu, a
 * phone change with the registered-phone check and an SMS code, and recommending a trainee with
 * each field checked in turn. setUp uses AccountSteps.start, so every test begins in a fresh
 * process with cities loaded. Both tests that change trainee 2 end by restoring the old password
 * or phone through AccountSteps, so the seed sign-in keeps working.
 */
package com.solvelix.trainee.ph.trainees;

import android.app.Activity;
import android.view.View;

import com.solvelix.trainee.ph.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static com.solvelix.trainee.TestSupport.*;
import static com.solvelix.trainee.ph.trainees.AccountSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Password, phone and recommendation; trainee 2's password and phone are changed and put back. */
@RunWith(RobolectricTestRunner.class)
public class AccountChangeTest {

    @Before
    public void setUp() throws Exception {
        start();
    }

    @Test
    public void changePasswordFromTheProfileMenu() throws Exception {
        Activity item = profile("13800000002", "abc12345");
        shadowOf(item).clickMenuItem(R.id.menu_trainee_item_activity_modify_password);
        Activity screen = next(item);
        View confirm = screen.findViewById(R.id.modify_password_activity_button_confirm);
        // The confirm button enables only when the typed password passes the screen's check; the
        // three-character value fails it and the eight-character one passes.
        type(screen, R.id.modify_password_activity_edit_password, "ab1");
        assertFalse(confirm.isEnabled());
        type(screen, R.id.modify_password_activity_edit_password, "new24680");
        assertTrue(confirm.isEnabled());
        click(screen, R.id.modify_password_activity_button_confirm);
        until(screen::isFinishing);
        assertEquals(string(R.string.modify_password_activity_successful_label), lastToast());

        // Signing in with the new password proves the server stored it; changePassword then sets
        // the seed password back.
        signIn("13800000002", "new24680");
        changePassword("abc12345");
    }

    @Test
    public void changePhoneRefusesARegisteredPhoneAndChecksTheCode() throws Exception {
        Activity item = profile("13800000002", "abc12345");
        Activity screen = open(item, R.id.trainee_item_activity_layout_phone);
        View code = screen.findViewById(R.id.modify_phone_activity_button_code);
        type(screen, R.id.modify_phone_activity_edit_password, "abc12345");
        // Trainee 1's phone is already registered. The server's answer comes asynchronously, so
        // the test polls for the toast, and the code button must stay disabled.
        type(screen, R.id.modify_phone_activity_edit_phone, "13800000001");
        until(() -> string(R.string.kb_phone_exist_error_label).equals(lastToast()));
        assertFalse(code.isEnabled());
        type(screen, R.id.modify_phone_activity_edit_phone, "13900000002");
        until(code::isEnabled);
        click(screen, R.id.modify_phone_activity_button_code);
        until(() -> string(R.string.kb_send_smscode_label).equals(lastToast()));
        // Once a code is sent, the button counts down and shows the resend label with 59.
        assertEquals(string(R.string.modify_phone_activity_resend_code_label, 59), text(screen, R.id.modify_phone_activity_button_code));
        String sent = StubServer.lastSmsCode("13900000002");
        // Chooses a code certain to differ from the one sent: 111111 if the stub sent 000000,
        // otherwise 000000. The server must reject it before the right code is typed.
        type(screen, R.id.modify_phone_activity_edit_code, "000000".equals(sent) ? "111111" : "000000");
        click(screen, R.id.modify_phone_activity_button_confirm);
        until(() -> "验证码错误".equals(lastToast()));
        type(screen, R.id.modify_phone_activity_edit_code, sent);
        click(screen, R.id.modify_phone_activity_button_confirm);
        until(screen::isFinishing);
        assertEquals(string(R.string.modify_phone_activity_successful_label), lastToast());
        // stored reads trainee 2 from the server with the app's session, so the new phone is
        // checked where it was saved.
        assertEquals("13900000002", stored("/api/trainees/2").getAsJsonObject().get("phone").getAsString());

        // A fresh change-phone screen moves trainee 2 back to the seed phone, using the code the
        // stub records.
        changePhone(launch(ModifyPhoneActivity.class, null), "abc12345", "13800000002");
    }

    @Test
    public void recommendATraineeChecksEachField() throws Exception {
        signIn("13800000001", "123456");
        Activity screen = open(mine().get(), R.id.mine_fragment_recommend);
        // A one-character name fails the name format check before the phone is looked at.
        type(screen, R.id.recommend_activity_edit_name, "赵");
        click(screen, R.id.recommend_activity_button_confirm);
        assertEquals(string(R.string.kb_name_format_label), lastToast());
        type(screen, R.id.recommend_activity_edit_name, "赵一鸣");
        type(screen, R.id.recommend_activity_edit_phone, "1391234");
        click(screen, R.id.recommend_activity_button_confirm);
        assertEquals(string(R.string.kb_phone_format_label), lastToast());
        type(screen, R.id.recommend_activity_edit_phone, "13800000001");
        // A well-formed but registered phone is rejected by a server check, so the test polls for
        // that toast.
        until(() -> string(R.string.recommend_activity_phone_exist_label).equals(lastToast()));
        type(screen, R.id.recommend_activity_edit_phone, "13912345678");
        click(screen, R.id.recommend_activity_button_confirm);
        assertEquals(string(R.string.kb_sex_not_set_error_label), lastToast());
        click(screen, R.id.recommend_activity_edit_sex);
        // The sex picker has one wheel; position 1 shows the second option, which is stored as sex
        // 2.
        pick(1);
        assertEquals("女", text(screen, R.id.recommend_activity_edit_sex));
        // A mark of 256 copies of one character is refused with kb_special_character_error_label.
        type(screen, R.id.recommend_activity_edit_mark, new String(new char[256]).replace('\0', '好'));
        click(screen, R.id.recommend_activity_button_confirm);
        assertEquals(string(R.string.kb_special_character_error_label), lastToast());
        type(screen, R.id.recommend_activity_edit_mark, "同学，想学乘务");
        click(screen, R.id.recommend_activity_button_confirm);
        until(screen::isFinishing);
        assertEquals(string(R.string.recommend_activity_successful_label), lastToast());
        // Reads the first record the stub stored under "recommends" and checks its name, sex and
        // phone in the raw JSON.
        String stored = StubServer.records("recommends").get(0);
        assertTrue(stored, stored.contains("\"name\":\"赵一鸣\"") && stored.contains("\"sex\":2") && stored.contains("\"phone\":\"13912345678\""));
    }
}
