/*
 * Drives the leave screens under Robolectric against the replacement server, which setUp starts in
 * a fresh process before every test. Each test signs in, then clicks, types and polls with until
 * until the expected rows or texts appear. Tests that change data sign in as trainee 2 and first
 * create their own leave through LeaveApi with createLeave, so they start from a known row. The
 * static steps at the end read state back. leaves and createLeave call LeaveApi directly and block
 * on a Reply. key and day turn a day offset into the server's date text or a calendar day, and
 * checked and checkedRows read the hour list's check boxes through its adapter.
 */
package com.solvelix.trainee.ph.leaves;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.solvelix.trainee.api.LeaveApi;
import com.solvelix.trainee.entities.TraineeLeaveEntity;
import com.solvelix.trainee.ph.BaseActivity;
import com.solvelix.trainee.ph.MainActivity;
import com.solvelix.trainee.ph.R;
import com.solvelix.trainee.ph.TextareaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import static com.solvelix.trainee.TestSupport.*;
import static com.solvelix.trainee.ph.class1s.Class1JobsTest.cell;
import static com.solvelix.trainee.ph.class1s.Class1JobsTest.failedPull;
import static com.solvelix.trainee.ph.class1s.Class1JobsTest.rowText;
import static com.solvelix.trainee.ph.class1s.Class1JobsTest.rows;
import static com.solvelix.trainee.ph.class1s.Class1JobsTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The leave jobs from the app's own screens against the replacement server. Trainee 1's
 * seed leaves are only read; trainee 2 (timetable: class "2" today 09:00/10:00/14:00, class "5" on days +1 and +3
 * 09:00/10:00) gets the leaves the tests change, each test on its own hours.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaveJobsTest {

    /**
     * Runs before every test, so none of them sees a session, list or service left over from the
     * previous one.
     */
    @Before
    public void setUp() throws Exception {
        freshProcess();
        startService();
    }

    @Test
    public void minePageListsMyLeavesPageByPage() throws Exception {
        signIn("13800000001", "123456");
        MainActivity main = launch(MainActivity.class, null);
        // Focusing the Mine tab button is what moves the main pager to the Mine page; run(1500)
        // then lets that page settle before its leave row is clicked.
        assertTrue(main.findViewById(R.id.main_activity_tabbar_mine).requestFocus());
        run(1500);
        click(main, R.id.mine_fragment_leave);
        // next returns the activity that the click started, launched, so the list screen is
        // reached the way a user would reach it.
        TraineeLeaveListActivity list = (TraineeLeaveListActivity) next(main);
        ListView listView = (ListView) list.findViewById(R.id.common_list_activity_list);
        // The first page holds ten rows; trainee 1's seed leaves continue with two more on a
        // second page, so the total must reach twelve.
        until(() -> rows(listView) == 10);
        assertEquals("家中有事", rowText(listView, 0, R.id.trainee_leave_list_item_view_desc1));
        assertEquals(list.getString(R.string.kb_wait_pass_label), rowText(listView, 0, R.id.trainee_leave_list_item_view_status));
        // A pull-to-refresh that fails must not lose the page position: after it, scrolling to the
        // last row still loads page two.
        failedPull(list.findViewById(R.id.common_list_activity_container));
        // Selecting row 9, the last of the ten loaded, is what triggers the load of the next page.
        listView.setSelection(9);
        until(() -> rows(listView) == 12);
        assertEquals(list.getString(R.string.kb_pass_not_label), rowText(listView, 11, R.id.trainee_leave_list_item_view_status));
    }

    /**
     * The status popup has four entries. Picking index 2 must put that status's label on the
     * toolbar action and reload the list so that every row shows it; the seed data has four such
     * leaves.
     */
    @Test
    public void statusFilterSendsItsIndexMinusOne() throws Exception {
        signIn("13800000001", "123456");
        TraineeLeaveListActivity list = launch(TraineeLeaveListActivity.class, null);
        ListView listView = (ListView) list.findViewById(R.id.common_list_activity_list);
        until(() -> rows(listView) == 10);
        // Lets the first pull-to-refresh header close, so the toolbar action is clicked on a
        // settled list.
        run(1500);
        // popup index -> the only status label its rows may show (index 0, all, shows every status)
        int[][] cases = {{2, R.string.kb_pass_label}};
        for (int[] c : cases) {
            TextView action = toolbarAction(list);
            assertTrue(action.performClick());
            // The popup is the PopupWindow shown last by the application, and its content view is
            // the list of status choices.
            ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            assertEquals(4, popup.getAdapter().getCount());
            popup.performItemClick(null, c[0], c[0]);
            String label = list.getString(c[1]);
            assertEquals(label, action.getText().toString());
            // The wait needs both conditions: the row count alone could also match a list that
            // still shows rows of another status.
            until(() -> rows(listView) == 4 && label.equals(rowText(listView, 0, R.id.trainee_leave_list_item_view_status)));
            for (int i = 0; i < 4; i++)
                assertEquals(label, rowText(listView, i, R.id.trainee_leave_list_item_view_status));
            run(1500); // the pull-to-refresh header closes before the next pull
        }
        // the filter outlives a recreation of the screen
        settle(list.findViewById(R.id.common_list_activity_container));
        // The Bundle from saved(list) is given to a newly built activity; its toolbar action must
        // show the passed label again, so the chosen filter travels in the saved instance state.
        Activity again = Robolectric.buildActivity(TraineeLeaveListActivity.class).setup(saved(list)).get();
        assertEquals(list.getString(R.string.kb_pass_label), toolbarAction((BaseActivity) again).getText().toString());
    }

    @Test
    public void tappingALeaveOpensIt() throws Exception {
        signIn("13800000001", "123456");
        TraineeLeaveListActivity list = launch(TraineeLeaveListActivity.class, null);
        ListView listView = (ListView) list.findViewById(R.id.common_list_activity_list);
        until(() -> rows(listView) == 10);
        // Row 1 of the seed list is a passed leave; the screen it opens must receive that leave's
        // id as the "id" extra.
        TraineeLeaveEntity passed = (TraineeLeaveEntity) listView.getItemAtPosition(1);
        assertTrue(listView.performItemClick(listView.getChildAt(1), 1, 1));
        run(1500); // the pull-to-refresh header closes
        Activity item = next(list);
        assertEquals(passed.getId(), item.getIntent().getStringExtra("id"));
        // The result text is filled only after the opened screen loads the leave from the server,
        // so the test polls for it.
        until(() -> "同意".equals(text(item, R.id.trainee_leave_item_activity_result)));
        assertEquals("身体不适，需要就医", text(item, R.id.trainee_leave_item_activity_leave_reason));
        // a passed leave cannot be edited; its hour is shown picked
        assertEquals(View.GONE, item.findViewById(R.id.trainee_leave_item_activity_button_confirm).getVisibility());
        // The hour list is read through its adapter, and exactly one row carries a checked box.
        assertEquals(1, checkedRows(hours(item, R.id.trainee_leave_item_activity_class_hours)));
    }

    @Test
    public void longPressCancelsALeave() throws Exception {
        signIn("13800000002", "abc12345");
        // Creates a fresh leave on today's 10:00 hour of class "2", so the cancel has a row of its
        // own and does not touch the 09:00 and 14:00 hours that other tests use.
        createLeave("2", 0, "10:00", "取消用的请假");
        TraineeLeaveListActivity list = launch(TraineeLeaveListActivity.class, null);
        ListView listView = (ListView) list.findViewById(R.id.common_list_activity_list);
        until(() -> rows(listView) > 0);
        // The list is newest first, so the leave just created is row 0.
        assertEquals("取消用的请假", rowText(listView, 0, R.id.trainee_leave_list_item_view_desc1));
        run(1500);
        int before = rows(listView);
        // Calls the long-click listener directly with the row's view; it returns true when it has
        // taken the press and shown the action dialog.
        assertTrue(listView.getOnItemLongClickListener().onItemLongClick(listView, listView.getChildAt(0), 0, 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's first entry must be the first label of trainee_leave_list_action_label;
        // clicking it at 147 cancels the leave.
        assertEquals(list.getResources().getStringArray(R.array.trainee_leave_list_action_label)[0],
                dialog.getListView().getAdapter().getItem(0).toString());
        dialog.getListView().performItemClick(null, 0, 0);
        // The list reloads without the cancelled leave, exactly one row shorter than before, and
        // no remaining row has its reason.
        until(() -> rows(listView) == before - 1);
        for (int i = 0; i < rows(listView); i++)
            assertFalse("取消用的请假".equals(rowText(listView, i, R.id.trainee_leave_list_item_view_desc1)));
    }

    @Test
    public void askForLeaveFromTheHomeToolbar() throws Exception {
        signIn("13800000002", "abc12345");
        MainActivity main = launch(MainActivity.class, null);
        run(1500);
        // On the home page the toolbar action opens TraineeLeaveActivity.
        assertTrue(toolbarAction(main).performClick());
        TraineeLeaveActivity screen = (TraineeLeaveActivity) next(main);
        ListView hours = hours(screen, R.id.trainee_leave_activity_class_hours);
        // Today class "2" has three hours plus one course header row, so the list has four
        // entries.
        until(() -> hours.getAdapter().getCount() == 4);
        MaterialCalendarView calendar = (MaterialCalendarView) screen.findViewById(R.id.trainee_leave_activity_calender);
        assertEquals(day(0), calendar.getSelectedDate());
        // Today, the selected day, is drawn with day_view_selection_bg and day +1, which has
        // hours, with day_view_choose_bg. Day +2 has no class and no background.
        assertBackground(screen, R.drawable.day_view_selection_bg, cell(calendar, 0));
        assertBackground(screen, R.drawable.day_view_choose_bg, cell(calendar, 1));
        assertNull(cell(calendar, 2).getBackground());

        // nothing filled in: the reason is asked for first, then an hour
        click(screen, R.id.trainee_leave_activity_button_confirm);
        assertEquals(screen.getString(R.string.trainee_leave_activity_desc1_empty_error_label), lastToast());
        editInTextarea(screen, R.id.trainee_leave_activity_leave_reason_layout, "去医院复查");
        assertEquals("去医院复查", text(screen, R.id.trainee_leave_activity_leave_reason));
        click(screen, R.id.trainee_leave_activity_button_confirm);
        assertEquals(screen.getString(R.string.trainee_leave_activity_hours_empty_error_label), lastToast());

        // day +1: its course header (not clickable) and two hours; picking 09:00 marks the day as on leave
        assertTrue(cell(calendar, 1).performClick());
        // Day +1 shows its course header plus two hours, so three entries; only the header at
        // position 0 is disabled.
        assertEquals(3, hours.getAdapter().getCount());
        assertFalse(hours.getAdapter().isEnabled(0));
        assertTrue(hours.getAdapter().isEnabled(1));
        hours.performItemClick(null, 1, 1);
        assertEquals(1, checkedRows(hours));
        // Going back to today redraws day +1 with day_view_leave_bg because one of its hours is
        // now picked, while today keeps the selection background.
        assertTrue(cell(calendar, 0).performClick());
        assertBackground(screen, R.drawable.day_view_leave_bg, cell(calendar, 1));
        assertBackground(screen, R.drawable.day_view_selection_bg, cell(calendar, 0));

        click(screen, R.id.trainee_leave_activity_button_confirm);
        // The screen finishes only after the server has accepted the leave, so the success toast
        // is read after that.
        until(screen::isFinishing);
        assertEquals(screen.getString(R.string.trainee_leave_activity_leave_confirm_success_label), lastToast());
        // leaves() lists newest first, so index 0 is the leave just sent. Its leave_hours field is
        // a JSON string that is parsed a second time to reach the picked hour.
        JsonObject stored = leaves().get(0).getAsJsonObject();
        assertEquals("去医院复查", stored.get("desc1").getAsString());
        JsonObject hour = JsonParser.parseString(stored.get("leave_hours").getAsString()).getAsJsonArray().get(0).getAsJsonObject();
        // The stored hour must be tomorrow's date from key(1) joined with 09:00, the hour picked
        // at position 1 of day +1.
        assertEquals(key(1) + " 09:00", hour.get("date").getAsString() + " " + hour.get("time").getAsString());
    }

    @Test
    public void editALeaveAndSeeItAfterReload() throws Exception {
        signIn("13800000002", "abc12345");
        // A pending leave, unlike the passed one in tappingALeaveOpensIt, can still be edited, so
        // the confirm button is visible.
        String id = createLeave("2", 0, "09:00", "家里有事");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TraineeLeaveItemActivity.class).putExtra("id", id);
        TraineeLeaveItemActivity item = launch(TraineeLeaveItemActivity.class, open);
        ListView hours = hours(item, R.id.trainee_leave_item_activity_class_hours);
        until(() -> "家里有事".equals(text(item, R.id.trainee_leave_item_activity_leave_reason)));
        assertEquals(View.VISIBLE, item.findViewById(R.id.trainee_leave_item_activity_button_confirm).getVisibility());
        // Only the 09:00 row at position 1 is checked; position 0 is the course header.
        assertEquals(1, checkedRows(hours));
        // Position 3 is today's 14:00 hour (header, 09:00, 10:00, 14:00), added next to the
        // checked 09:00.
        hours.performItemClick(null, 3, 3);
        editInTextarea(item, R.id.trainee_leave_item_activity_leave_reason_layout, "家里有事，下午也要请假");
        click(item, R.id.trainee_leave_item_activity_button_confirm);
        until(item::isFinishing);
        assertEquals(item.getString(R.string.trainee_leave_item_activity_leave_confirm_success_label), lastToast());

        // Launching a new screen with the same intent loads the leave again from the server, so it
        // shows what was stored rather than what was typed.
        TraineeLeaveItemActivity reloaded = launch(TraineeLeaveItemActivity.class, open);
        ListView shown = hours(reloaded, R.id.trainee_leave_item_activity_class_hours);
        until(() -> "家里有事，下午也要请假".equals(text(reloaded, R.id.trainee_leave_item_activity_leave_reason)));
        assertEquals(2, checkedRows(shown));
        assertTrue(checked(shown, 1) && checked(shown, 3));
    }

    // ---- steps

    /** Creates a leave of the signed-in trainee on one hour of a class (days from today, start time); returns its id. */
    static String createLeave(String classId, int days, String time, String desc) throws Exception {
        // Builds the leave_hours JSON by hand with a single hour. For example, createLeave("2", 0,
        // "10:00", …) sends one object with class1_id "2", today's key(0) date and time "10:00".
        String hours = "[{\"class1_id\":\"" + classId + "\",\"date\":\"" + key(days) + "\",\"time\":\"" + time + "\"}]";
        Reply reply = new Reply();
        LeaveApi.getInstance().createLeave(hours, desc, reply);
        // await blocks until the reply arrives. Its body is the assertion message, so a failed
        // call shows the server's answer; 200 is the expected code.
        assertEquals(reply.await().body, 200, reply.code);
        // The reply body is a JSON object whose "id" is returned.
        return JsonParser.parseString(reply.body).getAsJsonObject().get("id").getAsString();
    }

    /** The signed-in trainee's leaves on the server, newest first (first page, all statuses). */
    public static JsonArray leaves() throws Exception {
        Reply reply = new Reply();
        // Asks for status -1, which stands for all statuses here, on page 1 with ten rows per
        // page.
        LeaveApi.getInstance().loadLeaves(true, (byte) -1, 1, 10, reply);
        assertEquals(reply.await().body, 200, reply.code);
        return JsonParser.parseString(reply.body).getAsJsonArray();
    }

    /** yyyy-MM-dd of today plus days. */
    public static String key(int days) {
        // LocalDate.now uses the system default zone, the same zone day() converts through, so
        // key(n) and day(n) name the same date.
        return LocalDate.now().plusDays(days).toString();
    }

    public static CalendarDay day(int days) {
        // Takes midnight of that date in the system zone as a Date, so CalendarDay.from yields the
        // same day that key(days) formats.
        return CalendarDay.from(Date.from(LocalDate.now().plusDays(days).atStartOfDay(ZoneId.systemDefault()).toInstant()));
    }

    /** Edits a text through TextareaActivity, as the row opens it, and hands its result back. */
    public static void editInTextarea(Activity screen, int rowId, String reason) throws Exception {
        click(screen, rowId);
        // The row click started TextareaActivity for a result; the recorded intent is used to
        // launch it, so the textarea gets the same extras.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        TextareaActivity textarea = launch(TextareaActivity.class, request.intent);
        type(textarea, R.id.textarea_activity_text, reason);
        click(textarea, R.id.textarea_activity_confirm);
        // Passes the textarea's result code and data back to the screen under the original
        // request, as onActivityResult would receive them.
        shadowOf(screen).receiveResult(request.intent, shadowOf(textarea).getResultCode(), shadowOf(textarea).getResultIntent());
    }

    /** The toolbar action view of BaseActivity (the only clickable text in the toolbar). */
    public static TextView toolbarAction(BaseActivity activity) {
        // Scans only the toolbar's direct children and returns the first TextView that has a click
        // listener; with none it throws AssertionError.
        Toolbar toolbar = activity.getToolbar();
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof TextView && toolbar.getChildAt(i).hasOnClickListeners())
                return (TextView) toolbar.getChildAt(i);
        throw new AssertionError("no toolbar action");
    }

    /**
     * Calls onSaveInstanceState directly on a new Bundle; the cast means it only accepts a
     * TraineeLeaveListActivity.
     */
    static Bundle saved(Activity activity) {
        Bundle state = new Bundle();
        ((TraineeLeaveListActivity) activity).onSaveInstanceState(state);
        return state;
    }

    static void assertBackground(Activity activity, int drawable, View cell) {
        Drawable expected = ContextCompat.getDrawable(activity, drawable);
        // Compares the bitmap objects by identity, not by pixels, so both drawables must be
        // BitmapDrawables backed by one loaded bitmap; otherwise the cast throws or the assertion
        // fails.
        assertSame(((BitmapDrawable) expected).getBitmap(), ((BitmapDrawable) cell.getBackground()).getBitmap());
    }

    static ListView hours(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    static boolean checked(ListView list, int position) {
        // Builds a new row view through the adapter with no convertView, so rows not on screen can
        // be read too. A row without the check box, such as a course header, counts as unchecked.
        CheckBox check = (CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.trainee_leave_hours_item_view_check);
        return check != null && check.isChecked();
    }

    static int checkedRows(ListView list) {
        int count = 0;
        // Counts over every adapter position, header included; headers never add to the count.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (checked(list, i))
                count++;
        return count;
    }
}
