/*
 * Opens the signed-in trainee's profile screen and checks its fields and each edit path. These are
 * the avatar through MediaPickerActivity, sex through an option picker, birthday through a date
 * picker, area through an address picker, and description through TextareaActivity. Each edit is
 * confirmed twice: on screen, and in the server's stored record of trainee 3, read through
 * trainee3(). The last test drives TextareaActivity alone, covering its remaining-character
 * counter, its length dialog and its special-character guard.
 */
package com.solvelix.trainee.ph.trainees;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.gson.JsonObject;
import com.solvelix.trainee.api.TraineeSession;
import com.solvelix.trainee.mediapicker.activities.MediaPickerActivity;
import com.solvelix.trainee.ph.R;
import com.solvelix.trainee.ph.TextareaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static com.solvelix.trainee.TestSupport.*;
import static com.solvelix.trainee.ph.leaves.LeaveJobsTest.editInTextarea;
import static com.solvelix.trainee.ph.trainees.AccountSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The own profile and its edits; trainee 3's profile is the one changed. */
@RunWith(RobolectricTestRunner.class)
public class TraineeItemActivityTest {

    @Before
    public void setUp() throws Exception {
        start();
    }

    /**
     * Reads the stored record afresh on each call, so it reflects the latest edit.
     */
    private static JsonObject trainee3() throws Exception {
        return stored("/api/trainees/3").getAsJsonObject();
    }

    @Test
    public void profileShowsTheTrainee() throws Exception {
        // Trainee 2's profile is only read, never changed.
        Activity item = profile("13800000002", "abc12345");
        assertEquals(string(R.string.trainee_item_activity_name_label, "李雨桐"), text(item, R.id.trainee_item_activity_name));
        assertEquals("860", text(item, R.id.trainee_item_activity_point));
        assertEquals("12", text(item, R.id.trainee_item_activity_coin));
        assertEquals("广州天河校区", text(item, R.id.trainee_item_activity_campus));
        assertEquals("XY202400000002", text(item, R.id.trainee_item_activity_trainee_number));
        assertEquals("13800000002", text(item, R.id.trainee_item_activity_phone));
        assertEquals("女", text(item, R.id.trainee_item_activity_sex));
        assertEquals("2000-11-03", text(item, R.id.trainee_item_activity_birthday));
        assertEquals("广东省 广州市 天河区", text(item, R.id.trainee_item_activity_address));
    }

    @Test
    public void avatarFromThePickerIsUploadedAndStored() throws Exception {
        Activity item = profile("13800000003", "qwe12345");
        click(item, R.id.trainee_item_activity_logo);
        // Robolectric does not start the requested activity, so the picker is launched by hand
        // from the captured request.
        Intent request = shadowOf(item).getNextStartedActivityForResult().intent;
        Activity picker = launch(MediaPickerActivity.class, request);
        Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        assertEquals("image/*", chooser.getType());

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A real 300×200 PNG gives the picker a decodable file to return.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Delivers the chooser's result to the picker. giveResult then hands the picker's result
        // to the profile under the original request.
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        giveResult(item, request, picker);
        // The session's logo URL changes only after the upload, so it is awaited before being
        // compared with the stored record.
        until(() -> TraineeSession.getInstance().getTrainee().getLogo_url().contains("/images/"));
        assertEquals(TraineeSession.getInstance().getTrainee().getLogo_url(), trainee3().get("logo_url").getAsString());
        assertEquals(View.GONE, item.findViewById(R.id.trainee_item_activity_loading).getVisibility());
    }

    @Test
    public void sexFromTheOptionPicker() throws Exception {
        Activity item = profile("13800000003", "qwe12345");
        click(item, R.id.trainee_item_activity_layout_sex);
        // Option index 2 is the one shown as 女 and stored as sex 2.
        pick(2);
        until(() -> "女".equals(text(item, R.id.trainee_item_activity_sex)));
        assertEquals(2, trainee3().get("sex").getAsInt());
        // reopened from the Mine page, the profile shows the edit
        item.finish();
        Activity again = open(mine().get(), R.id.mine_fragment_info);
        // A filled phone field marks the reopened profile as loaded before its sex is read.
        until(() -> !text(again, R.id.trainee_item_activity_phone).isEmpty());
        assertEquals("女", text(again, R.id.trainee_item_activity_sex));
    }

    @Test
    public void birthdayFromTheDatePicker() throws Exception {
        Activity item = profile("13800000003", "qwe12345");
        click(item, R.id.trainee_item_activity_layout_birthday);
        // Year index 2001 − 1900 = 101, and the zero month and day indexes give 2001-01-01.
        pick(2001 - 1900, 0, 0);
        until(() -> "2001-01-01".equals(text(item, R.id.trainee_item_activity_birthday)));
        assertEquals("2001-01-01", trainee3().get("birthday").getAsString());
    }

    @Test
    public void areaFromTheAddressPicker() throws Exception {
        Activity item = profile("13800000003", "qwe12345");
        click(item, R.id.trainee_item_activity_layout_address);
        // Indexes 0, 0 and 2 pick 北京市, 北京市 and 朝阳区; the stored parts joined with spaces must match
        // the display.
        pick(0, 0, 2);
        until(() -> "北京市 北京市 朝阳区".equals(text(item, R.id.trainee_item_activity_address)));
        JsonObject stored = trainee3();
        assertEquals("北京市 北京市 朝阳区", stored.get("province").getAsString() + " " + stored.get("city").getAsString()
                + " " + stored.get("county").getAsString());
    }

    @Test
    public void descriptionThroughTheTextEditor() throws Exception {
        Activity item = profile("13800000003", "qwe12345");
        editInTextarea(item, R.id.trainee_item_activity_layout_desc1, "喜欢礼仪课和服务英语");
        until(() -> "喜欢礼仪课和服务英语".equals(text(item, R.id.trainee_item_activity_desc1)));
        assertEquals("喜欢礼仪课和服务英语", trainee3().get("desc1").getAsString());
    }

    @Test
    public void textEditorCountsAndGuardsTheText() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextareaActivity.class)
                .putExtra("title", "自我描述").putExtra("text", "abc").putExtra("length", 10);
        Activity editor = launch(TextareaActivity.class, intent);
        assertEquals(string(R.string.textarea_activity_text_rest_label, 7, 10), text(editor, R.id.textarea_activity_length));
        type(editor, R.id.textarea_activity_text, "abcdefghijk");
        // Eleven characters leave −1; the counter goes negative rather than blocking input.
        assertEquals(string(R.string.textarea_activity_text_rest_label, -1, 10), text(editor, R.id.textarea_activity_length));
        click(editor, R.id.textarea_activity_confirm);
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(string(R.string.textarea_activity_length_error_label));
        // Continuing closes the dialog but keeps the editor open and the text as typed.
        tap(string(R.string.kb_continue_label));
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());
        assertEquals("abcdefghijk", text(editor, R.id.textarea_activity_text));

        // A symbol character triggers the special-character dialog. Discarding finishes the editor
        // with RESULT_CANCELED.
        type(editor, R.id.textarea_activity_text, "晴天\u2600");
        click(editor, R.id.textarea_activity_confirm);
        find(string(R.string.kb_special_character_error_label));
        tap(string(R.string.kb_discard_label));
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }
}
