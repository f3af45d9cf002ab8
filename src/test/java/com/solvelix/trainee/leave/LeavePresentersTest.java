/*
 * Tests the leave presenters through recording proxy views and the server: the order of the remark
 * and hour checks, hours by date built from the timetable or from an existing leave, a refused
 * duplicate, and the list's empty state after filtering. Calls records the name of every view call
 * and the last arguments of each, so the assertions read exactly what a presenter told its view.
 * The signed-in trainees and their timetables come from server data.
 */
package com.solvelix.trainee.leave;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvelix.trainee.entities.Class1Hours2Entity;
import com.solvelix.trainee.ph.R;
import com.solvelix.trainee.ph.leaves.TraineeLeaveListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.solvelix.trainee.TestSupport.*;
import static com.solvelix.trainee.ph.leaves.LeaveJobsTest.day;
import static com.solvelix.trainee.ph.leaves.LeaveJobsTest.key;
import static com.solvelix.trainee.ph.leaves.LeaveJobsTest.leaves;
import static com.solvelix.trainee.ph.leaves.LeaveJobsTest.toolbarAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the leave screens rest on: the presenters' remark and hour checks, their hours by date (built from the
 * timetable or the leave, sent for every date), the server's refusal, and the list's empty result.
 */
@RunWith(RobolectricTestRunner.class)
public class LeavePresentersTest {

    @Before
    public void setUp() throws Exception {
        freshProcess();
        startService();
    }

    /** A presenter's view that records what it is told. */
    static class Calls implements InvocationHandler {
        /**
         * Both collections are concurrent, so reads on the test thread see calls a presenter makes
         * from other threads.
         */
        final List<String> names = new CopyOnWriteArrayList<>();
        final Map<String, Object[]> args = new ConcurrentHashMap<>();

        public Object invoke(Object proxy, Method method, Object[] a) {
            names.add(method.getName());
            if (a != null)
                args.put(method.getName(), a);
            // Returning null suits void view methods; a method returning a primitive would throw
            // NullPointerException on unboxing.
            return null;
        }

        <T> T view(Class<T> type) {
            // The proxy implements only the given view interface and routes every call to invoke.
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
        }
    }

    @Test
    public void remarkIsCheckedBeforeHoursAndNothingIsSent() throws Exception {
        char[] long512 = new char[512];
        Arrays.fill(long512, '假');
        // 513 characters count as an empty remark. Exactly 512 passes the remark check and then
        // fails on having no hours.
        String[] remarks = {new String(long512) + "假", new String(long512)};
        String[] told = {"showRemarkEmpty", "showNoHoursSelected"};
        for (int i = 0; i < remarks.length; i++) {
            Calls create = new Calls(), edit = new Calls();
            LeaveCalendarPresenter calendar = new LeaveCalendarPresenter(create.view(LeaveCalendarPresenter.LeaveCalendarView.class));
            calendar.setDesc1(remarks[i]);
            calendar.submit();
            LeaveDetailPresenter detail = new LeaveDetailPresenter(edit.view(LeaveDetailPresenter.LeaveDetailView.class));
            detail.setDesc1(remarks[i]);
            detail.update();
            // Each presenter tells its view exactly one thing: the first failed check stops it
            // before anything is sent.
            assertEquals(Arrays.asList(told[i]), create.names);
            assertEquals(Arrays.asList(told[i]), edit.names);
        }
    }

    @Test
    public void hoursOfEveryDateAreSentThenShownPickedAndRefusedOnceTaken() throws Exception {
        // trainee 3: class 4 today and on day +2, 09:00, 10:00 and 14:00
        signIn("13800000003", "qwe12345");
        Calls calls = new Calls();
        LeaveCalendarPresenter presenter = new LeaveCalendarPresenter(calls.view(LeaveCalendarPresenter.LeaveCalendarView.class));
        // refresh loads the timetable. showHours then gets the dates that have hours, here day 0
        // and day 2.
        presenter.refresh();
        until(() -> calls.names.contains("showHours"));
        assertEquals(day(0), calls.args.get("showHours")[0]);
        assertEquals(day(2), calls.args.get("showHours")[1]);
        // The list returned is the presenter's own and is empty for day 1, which has no class.
        List<Class1Hours2Entity> shown = presenter.getSelectedHours(day(1));
        assertEquals(0, shown.size());
        // Selecting a date refills that same list in place, so shown now holds day 0's entries
        // without another call.
        presenter.selectDate(day(0));
        // a header (the course name, no hours) and the course's hours indexed from 0
        assertEquals("沟通技巧 第1期", shown.get(0).getName());
        assertNull(shown.get(0).getHours());
        // Four entries are the header plus three hours, and 10:00 has index 1.
        assertEquals(4, shown.size());
        assertEquals(1, shown.get(2).getIndex());
        hour(shown, "10:00").setSelected(true);
        // The same list object is reused for day 2, so the next setSelected picks 10:00 on day 2.
        assertSame(shown, presenter.getSelectedHours(day(2)));
        hour(shown, "10:00").setSelected(true);
        presenter.setDesc1("两天都有事");
        presenter.submit();
        until(() -> calls.names.contains("onSubmitSuccess"));

        JsonObject stored = leaves().get(0).getAsJsonObject();
        JsonArray hours = JsonParser.parseString(stored.get("leave_hours").getAsString()).getAsJsonArray();
        // One entry per date is sent: day 0 and day 2, each at 10:00.
        assertEquals(2, hours.size());
        for (int i = 0; i < 2; i++)
            assertEquals(key(2 * i) + " 10:00", hours.get(i).getAsJsonObject().get("date").getAsString() + " "
                    + hours.get(i).getAsJsonObject().get("time").getAsString());

        // the detail presenter picks the leave's hours and counts them per date
        Calls detailCalls = new Calls();
        LeaveDetailPresenter detail = new LeaveDetailPresenter(detailCalls.view(LeaveDetailPresenter.LeaveDetailView.class));
        detail.setId(stored.get("id").getAsString());
        detail.refresh();
        until(() -> detailCalls.names.contains("showLeave"));
        // The leave's hours are counted per date, giving 1 on both days.
        assertEquals(Byte.valueOf((byte) 1), detail.getStatusByDate().get(day(0)));
        assertEquals(Byte.valueOf((byte) 1), detail.getStatusByDate().get(day(2)));
        int picked = 0;
        // Only the 10:00 hour of day 0 is marked selected in the detail's list.
        for (Class1Hours2Entity entity : detail.getSelectedHours(day(0)))
            if (entity.isSelected()) {
                picked++;
                assertEquals("10:00", entity.getHours()[0]);
            }
        assertEquals(1, picked);

        // the same hours again: the server refuses, the view gets its message and the button back
        presenter.submit();
        until(() -> calls.names.contains("onResult"));
        // onResult gets the code at argument 0 and the server's message at argument 2.
        assertEquals(406, calls.args.get("onResult")[0]);
        assertEquals("这个课时已经请过假了", calls.args.get("onResult")[2]);
        assertTrue(calls.names.contains("hideSubmitting"));
        // onSubmitSuccess is still recorded only once.
        assertEquals(1, calls.names.stream().filter("onSubmitSuccess"::equals).count());
    }

    @Test
    public void aFilterWithNoLeavesEmptiesTheList() throws Exception {
        signIn("13800000002", "abc12345");
        TraineeLeaveListActivity list = launch(TraineeLeaveListActivity.class, null);
        ListView listView = (ListView) list.findViewById(R.id.common_list_activity_list);
        // Waits until rows other than the footer have loaded.
        until(() -> listView.getCount() > listView.getFooterViewsCount());
        run(1500); // the pull-to-refresh header closes
        assertTrue(toolbarAction(list).performClick());
        ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Picks entry 2 of the filter popup, which trainee 2 has no leaves for.
        popup.performItemClick(null, 2, 2);
        // A count equal to the footer count means no rows remain.
        until(() -> listView.getCount() == listView.getFooterViewsCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.common_list_activity_empty).getVisibility());
    }

    /** The entry of the hour starting at the time. */
    static Class1Hours2Entity hour(List<Class1Hours2Entity> entries, String time) {
        // Header entries have null hours and are skipped; only class 4's hours match.
        for (Class1Hours2Entity entity : entries)
            if (entity.getHours() != null && "4".equals(entity.getClass1_id()) && time.equals(entity.getHours()[0]))
                return entity;
        throw new AssertionError("no hour " + time);
    }
}
