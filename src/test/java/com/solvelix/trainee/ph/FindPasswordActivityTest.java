/*
 * Tests FindPasswordActivity end to end against the server. The code button turns on only for a
 * registered, well-formed phone, and sending a code starts a countdown. A wrong code is refused
 * and the right one resets the password. The first test then restores trainee 3's password,
 * because other tests sign in with it. The second test checks the field rules that hold the
 * confirm button off until phone, code and password are all valid.
 */
package com.solvelix.trainee.ph;

import android.app.Activity;
import android.view.View;

import com.solvelix.trainee.api.TraineeSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static com.solvelix.trainee.TestSupport.*;
import static com.solvelix.trainee.ph.trainees.AccountSteps.*;
import static org.junit.Assert.*;

/** Resetting a forgotten password; trainee 3's password is reset and put back. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest {

    @Before
    public void setUp() throws Exception {
        start();
    }

    @Test
    public void resetAForgottenPassword() throws Exception {
        // The screen is reached from the mine tab's login entry, then its forgot-password link.
        Activity login = open(mine().get(), R.id.mine_fragment_header_nologin_login);
        Activity screen = open(login, R.id.login_activity_forget_password);
        View code = screen.findViewById(R.id.find_password_activity_button_code);
        type(screen, R.id.find_password_activity_edit_phone, "13800009999");
        // An unknown phone is refused after the server check, and the code button stays off.
        until(() -> string(R.string.kb_phone_not_exist_error_label).equals(lastToast()));
        assertFalse(code.isEnabled());
        type(screen, R.id.find_password_activity_edit_phone, "13800000003");
        // A registered phone turns the button on once the server confirms it.
        until(code::isEnabled);
        click(screen, R.id.find_password_activity_button_code);
        until(() -> string(R.string.kb_send_smscode_label).equals(lastToast()));
        assertFalse(code.isEnabled());
        // Right after sending, the button is disabled and shows 59 seconds.
        assertEquals(string(R.string.find_password_activity_resend_code_label, 59), text(screen, R.id.find_password_activity_button_code));

        String sent = StubServer.lastSmsCode("13800000003");
        // Picks a code sure to differ from the one sent: 000000, or 111111 if 000000 was sent.
        type(screen, R.id.find_password_activity_edit_code, "000000".equals(sent) ? "111111" : "000000");
        type(screen, R.id.find_password_activity_edit_password, "rst45678");
        click(screen, R.id.find_password_activity_button_confirm);
        until(() -> "验证码错误".equals(lastToast()));
        type(screen, R.id.find_password_activity_edit_code, sent);
        click(screen, R.id.find_password_activity_button_confirm);
        // A successful reset finishes the screen.
        until(screen::isFinishing);
        assertEquals(string(R.string.find_password_activity_successful_label), lastToast());

        // Signing in with the new password proves the reset, and changePassword puts back
        // qwe12345.
        signIn("13800000003", "rst45678");
        assertEquals("王子涵", TraineeSession.getInstance().getTrainee().getName());
        changePassword("qwe12345");
    }

    @Test
    public void confirmWaitsForAWellFormedPhoneCodeAndPassword() throws Exception {
        Activity screen = launch(FindPasswordActivity.class, null);
        View code = screen.findViewById(R.id.find_password_activity_button_code);
        View confirm = screen.findViewById(R.id.find_password_activity_button_confirm);
        // Ten digits give no toast, but the button stays off.
        type(screen, R.id.find_password_activity_edit_phone, "1380000000");
        assertFalse(code.isEnabled());
        // Eleven digits starting with 2 fail the format check with a toast.
        type(screen, R.id.find_password_activity_edit_phone, "23800000003");
        assertEquals(string(R.string.kb_phone_format_label), lastToast());
        assertFalse(code.isEnabled());
        type(screen, R.id.find_password_activity_edit_code, "123456");
        assertFalse(confirm.isEnabled());
        // A three-character password fails with a toast, while abc123 passes quietly.
        type(screen, R.id.find_password_activity_edit_password, "abc");
        assertEquals(string(R.string.kb_password_format_label), lastToast());
        assertFalse(confirm.isEnabled());
        type(screen, R.id.find_password_activity_edit_password, "abc123");
        // Confirm is still off because the phone entered last is still malformed.
        assertFalse(confirm.isEnabled());
        type(screen, R.id.find_password_activity_edit_phone, "13800000003");
        // With all three fields valid, confirm turns on.
        assertTrue(confirm.isEnabled());
    }
}
