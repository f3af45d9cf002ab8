/*
 * Tests the class lists and the class detail screen against the stub server, and shares helpers
 * that other tests reuse. settle and failedPull handle pull-to-refresh frames, pull drives a swipe
 * layout, cell finds a calendar day, and page, rows, footer and rowText read lists. Lists load ten
 * rows per page and add a get-more footer. A failed pull is made by emptying the HTTP cache and
 * removing the active network, which is restored afterwards. The helpers read views through
 * adapters and fixed child positions of the calendar, so they depend on those layouts.
 */
package com.solvelix.trainee.ph.class1s;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.solvelix.trainee.helper.ApiClient;
import com.solvelix.trainee.ph.MainActivity;
import com.solvelix.trainee.ph.R;
import com.solvelix.trainee.ph.trainees.MinePageListsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static com.solvelix.trainee.TestSupport.*;
import static com.solvelix.trainee.ph.leaves.LeaveJobsTest.toolbarAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The class jobs from MainActivity's home page against the replacement server. Seed
 * classes 1-14 (ids "1".."14"): trainee 1 is in all but 5, 11 and 14; trainee 3 books class 8 and cancels it again.
 */
@RunWith(RobolectricTestRunner.class)
public class Class1JobsTest {

    @Before
    public void setUp() throws Exception {
        freshProcess();
        startService(); // it loads the API table and starts the image loader
    }

    @Test
    public void homePageListsMyClassesPageByPageAndPullStartsAgain() throws Exception {
        signIn("13800000001", "123456");
        MainActivity main = launch(MainActivity.class, null);
        View home = page(main, MyClass1ListFragment.class);
        ListView list = (ListView) home.findViewById(R.id.common_list_fragment_list);
        // rows leaves out the footer, so 10 means exactly one full first page.
        until(() -> rows(list) == 10);
        assertEquals("形体礼仪 第1期", rowText(list, 0, R.id.my_class1_list_item_view_class1_name));
        assertEquals("《形体礼仪》", rowText(list, 0, R.id.my_class1_list_item_view_course_name));
        // a full page offers more, a short one ends the list
        assertEquals(main.getString(R.string.base_get_more_label), footer(list));
        // a pull that fails leaves the next page to come
        failedPull(home.findViewById(R.id.common_list_fragment_container));
        // Selecting the last row asks for more. Trainee 1 has 11 classes (14 without 5, 11 and
        // 14), so page two holds one row and the footer then says there is no more.
        list.setSelection(9);
        until(() -> rows(list) == 11);
        assertEquals(main.getString(R.string.base_get_more_no_more_label), footer(list));
        // class 13 is offline
        assertEquals(main.getString(R.string.kb_class1_already_offline_label), rowText(list, 10, R.id.my_class1_list_item_view_class_time));
        // a pull at the top starts again from the first page
        list.setSelection(0);
        View pull = home.findViewById(R.id.common_list_fragment_container);
        // The header is settled first so that autoRefresh starts from a closed header.
        settle(pull);
        ((PtrFrameLayout) pull).autoRefresh();
        until(() -> rows(list) == 10);
        // After the refresh settles, the list must still hold one page, not the reloaded first
        // page plus the old second page.
        settle(pull);
        assertEquals(10, rows(list));
        assertEquals(main.getString(R.string.base_get_more_label), footer(list));
    }

    @Test
    public void homeToolbarHasTitleLeaveButtonAndClassMenu() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        Toolbar toolbar = main.getToolbar();
        assertEquals(main.getString(R.string.kb_home_label), toolbar.getTitle().toString());
        TextView leave = toolbarAction(main);
        assertEquals(main.getString(R.string.icon_header_leave), leave.getText().toString());
        // The class menu item must be handled and must open the list of all classes.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_my_class1_list_fragment_appointment, 0));
        assertTrue(next(main) instanceof Class1ListActivity);
        // the notice page hides the leave button; back home it shows again
        assertTrue(main.findViewById(R.id.main_activity_tabbar_notice).requestFocus());
        run(500);
        assertEquals(View.GONE, leave.getVisibility());
        assertTrue(main.findViewById(R.id.main_activity_tabbar_home).requestFocus());
        run(500);
        assertEquals(View.VISIBLE, leave.getVisibility());
        assertEquals(main.getString(R.string.kb_home_label), toolbar.getTitle().toString());
    }

    @Test
    public void tappingMyClassOpensIt() throws Exception {
        signIn("13800000001", "123456");
        MainActivity main = launch(MainActivity.class, null);
        View home = page(main, MyClass1ListFragment.class);
        ListView list = (ListView) home.findViewById(R.id.common_list_fragment_list);
        until(() -> rows(list) == 10);
        settle(home.findViewById(R.id.common_list_fragment_container));
        // Trainee 1's list starts with classes 1, 2 and 3, so position 2 is class 3, hence the id
        // "3".
        assertTrue(list.performItemClick(null, 2, 2));
        Class1ItemActivity item = (Class1ItemActivity) next(main);
        assertEquals("3", item.getIntent().getStringExtra("id"));
        until(() -> "服务英语 第1期".equals(text(item, R.id.class1_item_activity_name)));
        // its course name opens the mall page of its own course
        assertEquals("《服务英语》", text(item, R.id.class1_item_activity_course_name));
        assertTrue(item.findViewById(R.id.class1_item_activity_course_name).performClick());
        MinePageListsTest.assertCoursePage(item, "服务英语");
    }

    @Test
    public void allClassesShowTheirBookingStatePageByPage() throws Exception {
        signIn("13800000001", "123456");
        Class1ListActivity screen = launch(Class1ListActivity.class, null);
        ListView list = (ListView) screen.findViewById(R.id.common_list_activity_list);
        // Every seed class shows here, not only the ones the trainee is in, so two pages come to
        // 14 rows.
        until(() -> rows(list) == 10);
        // class 1 is over, 5 is full, 6 is booked (red); 11 is open; 14 is closed
        assertStatus(list, 0, R.string.kb_class1_appointment_complete_label, R.color.gray);
        // Positions 4 and 5 are classes 5 and 6.
        assertStatus(list, 4, R.string.kb_class1_appointment_failure_label, R.color.gray);
        assertStatus(list, 5, R.string.kb_class1_appointment_doing_label, R.color.red);
        failedPull(screen.findViewById(R.id.common_list_activity_container));
        list.setSelection(9);
        // 14 rows means the second page brought classes 11 to 14.
        until(() -> rows(list) == 14);
        assertStatus(list, 10, R.string.kb_class1_appointment_default_label, R.color.gray);
        assertStatus(list, 13, R.string.kb_class1_appointment_cannot_label, R.color.gray);
    }

    @Test
    public void classPageShowsDaysAndHoursAndBooksAndCancels() throws Exception {
        signIn("13800000003", "qwe12345");
        Class1ListActivity screen = launch(Class1ListActivity.class, null);
        ListView list = (ListView) screen.findViewById(R.id.common_list_activity_list);
        until(() -> rows(list) == 10);
        settle(screen.findViewById(R.id.common_list_activity_container));
        // Position 7 is class 8, which this trainee books and then cancels.
        assertTrue(list.performItemClick(null, 7, 7));
        Class1ItemActivity item = (Class1ItemActivity) next(screen);
        TextView button = (TextView) item.findViewById(R.id.class1_item_activity_button_confirm);
        until(() -> "形体礼仪 第2期".equals(text(item, R.id.class1_item_activity_name)));

        // class 8 meets on days +2, +4 and +6; the first is picked and shows its three hours
        ListView hours = (ListView) item.findViewById(R.id.class1_item_activity_class_hours);
        MaterialCalendarView calendar = (MaterialCalendarView) item.findViewById(R.id.class1_item_activity_calendar);
        assertEquals(3, hours.getCount());
        assertEquals("第一节", rowText(hours, 0, R.id.class1_item_activity_class_hours_item_view_name));
        assertEquals("09:00 - 09:45", rowText(hours, 0, R.id.class1_item_activity_class_hours_item_view_time));
        assertEquals("第二节", rowText(hours, 1, R.id.class1_item_activity_class_hours_item_view_name));
        assertEquals("实操练习", rowText(hours, 2, R.id.class1_item_activity_class_hours_item_view_name));
        assertEquals("14:00 - 15:30", rowText(hours, 2, R.id.class1_item_activity_class_hours_item_view_time));
        // Days with lessons carry a background: day +4 has one and day +3 none. Clicking day +3
        // empties the hour list, and day +6 brings its three hours back.
        assertNotNull(cell(calendar, 4).getBackground());
        assertNull(cell(calendar, 3).getBackground());
        assertTrue(cell(calendar, 3).performClick());
        assertEquals(0, hours.getCount());
        assertTrue(cell(calendar, 6).performClick());
        assertEquals(3, hours.getCount());

        // book, then a pull shows the booking; cancel, and a pull shows it open again
        String[] labels = {item.getString(R.string.class1_item_activity_cancel_label), item.getString(R.string.class1_item_activity_confirm_label)};
        String[] numbers = {"人数：2", "人数：1"};
        assertEquals(labels[1], button.getText().toString());
        for (int i = 0; i < 2; i++) {
            assertTrue(button.performClick());
            // The button stays unclickable while its request runs, so this waits for the booking
            // or cancel to finish.
            until(button::isClickable);
            // The new label and seat count appear only after a pull reloads the class.
            pull((SwipeRefreshLayout) item.findViewById(R.id.class1_item_activity_swipelayout));
            String label = labels[i];
            until(() -> label.equals(button.getText().toString()));
            assertEquals(numbers[i], text(item, R.id.class1_item_activity_numbers));
        }
    }

    static void assertStatus(ListView list, int position, int label, int color) {
        // A fresh row view is built from the adapter, so rows that are off screen can be checked
        // too.
        TextView status = (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.class1_list_item_view_status1);
        assertEquals(list.getContext().getString(label), status.getText().toString());
        assertEquals(ContextCompat.getColor(list.getContext(), color), status.getCurrentTextColor());
    }

    /**
     * Waits until the pull-to-refresh header is closed: a screen launched while it still scrolls back would never
     * let the looper idle.
     */
    public static void settle(View ptr) throws Exception {
        PtrFrameLayout frame = (PtrFrameLayout) ptr;
        // A content top of 0 means the header has scrolled fully away.
        until(() -> !frame.isRefreshing() && frame.getContentView().getTop() == 0);
        run(frame.getDurationToCloseHeader()); // its scroller ends a while after the content is back
    }

    /** A pull that fails: the app is offline and its HTTP cache empty, so the first page cannot be had. */
    public static void failedPull(View ptr) throws Exception {
        PtrFrameLayout frame = (PtrFrameLayout) ptr;
        settle(ptr);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is kept so that finally restores the same one even when an assertion fails.
        NetworkInfo online = network.getActiveNetworkInfo();
        // Without clearing, a cached first page could let the pull succeed offline.
        ApiClient.getInstance().clearCache();
        shadowOf(network).setActiveNetworkInfo(null);
        try {
            frame.autoRefresh();
            // This confirms the pull really started before waiting for it to fail and close.
            assertTrue(frame.isRefreshing());
            settle(ptr);
        } finally {
            shadowOf(network).setActiveNetworkInfo(online);
        }
    }

    /** A pull on the swipe layout: its spinner shows and its listener runs. */
    public static void pull(SwipeRefreshLayout swipe) throws Exception {
        // The listener field is private in the support library, so it is read reflectively and
        // called directly instead of faking a drag.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on before the listener runs, matching the state a real pull
        // leaves.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** The day cell (days from today, today's labelled 今) of the calendar, moving on to its month first. */
    public static TextView cell(MaterialCalendarView calendar, int days) {
        LocalDate date = LocalDate.now().plusDays(days);
        // The first child is taken as the title row, with the previous arrow at 0, the month title
        // at 1 and the next arrow at 2.
        ViewGroup titleRow = (ViewGroup) calendar.getChildAt(0);
        String title = date.format(DateTimeFormatter.ofPattern("yyyy年MM月"));
        // Titles are zero-padded, so comparing the strings matches date order: a later target
        // clicks next (child 2), and an earlier one clicks previous (child 0). At most two clicks
        // are made, so the date can be at most two months away.
        for (int i = 0; i < 2 && !title.equals(((TextView) titleRow.getChildAt(1)).getText().toString()); i++)
            titleRow.getChildAt(title.compareTo(((TextView) titleRow.getChildAt(1)).getText().toString()) > 0 ? 2 : 0).performClick();
        assertEquals(title, ((TextView) titleRow.getChildAt(1)).getText().toString());
        // Today's cell shows 今 instead of its number.
        String label = days == 0 ? "今" : String.valueOf(date.getDayOfMonth());
        // Children from index 2 on are searched seven cells at a time, and the first cell whose
        // text matches is returned.
        for (int row = 2; row < calendar.getChildCount(); row++)
            for (int col = 0; col < 7; col++) {
                TextView cell = (TextView) ((ViewGroup) calendar.getChildAt(row)).getChildAt(col);
                if (label.equals(cell.getText().toString()))
                    return cell;
            }
        throw new AssertionError("no cell " + label);
    }

    /** The view of the main pager's page that holds the given fragment. */
    public static View page(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return fragment.getView();
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Rows of the list's own adapter (the get-more footer left out). */
    public static int rows(ListView list) {
        // getCount includes footer views, so they are taken off to leave the adapter's own rows.
        return list.getCount() - list.getFooterViewsCount();
    }

    /** The state line of the list's get-more footer. */
    public static String footer(ListView list) {
        // The footer sits right after the last row, so position rows(list) is the footer, and its
        // first child holds the state text.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(rows(list), null, list);
        return ((TextView) row.getChildAt(0)).getText().toString();
    }

    /**
     * A new view is built for the position, so the row does not need to be on screen.
     */
    public static String rowText(ListView list, int position, int id) {
        ListAdapter adapter = list.getAdapter();
        return ((TextView) adapter.getView(position, null, list).findViewById(id)).getText().toString();
    }
}
