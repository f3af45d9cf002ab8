/*
 * Builds rows with the two class adapters under Robolectric and checks the text and progress bar
 * each row shows. Each test resets process state and starts the service before any view is
 * inflated. The my-class test inflates one row and passes it back as the recycled view for every
 * later position, so each getView call must overwrite whatever an earlier position set.
 */
package com.solvelix.trainee.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvelix.trainee.entities.Class1Entity;
import com.solvelix.trainee.helper.AppHelper;
import com.solvelix.trainee.ph.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static com.solvelix.trainee.TestSupport.*;
import static org.junit.Assert.assertEquals;

/** The rows of the class adapters: my class's countdown to its start, and a class's hour rows. All rows share one recycled view. */
@RunWith(RobolectricTestRunner.class)
public class ClassAdaptersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        freshProcess();
        startService(); // initialises the image loader, as the app's start does
    }

    /**
     * Sets only the status and the start-time string; the int is cast to byte, so -1 stays -1.
     */
    private static Class1Entity myClass(int status1, String classTime) {
        Class1Entity entity = new Class1Entity();
        entity.setStatus1((byte) status1);
        entity.setClass_time(classTime);
        return entity;
    }

    @Test
    public void myClassRowCountsDownTheLastDayBeforeItsStart() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        // 7201000 ms is two hours plus one second, so the seconds left still come out at 7200 when
        // the row is built; 86405000 ms is one day plus five seconds, which puts that class past
        // the one-day countdown.
        String inTwoHours = format.format(new Date(now + 7201000)), overADay = format.format(new Date(now + 86405000)),
                anHourAgo = format.format(new Date(now - 3600000));
        // Position order matters: 0 is within a day, then over a day, already started, no time,
        // and status -1, which are positions 1 to 4 in the shown array below.
        List<Class1Entity> rows = new ArrayList<>(Arrays.asList(myClass(1, inTwoHours), myClass(1, overADay), myClass(1, anHourAgo),
                myClass(1, ""), myClass(-1, inTwoHours)));
        MyClassListAdapter adapter = new MyClassListAdapter(context, rows);
        FrameLayout parent = new FrameLayout(context);

        View row = adapter.getView(0, null, parent);
        ProgressBar bar = (ProgressBar) row.findViewById(R.id.my_class1_list_item_view_progress);
        TextView time = (TextView) row.findViewById(R.id.my_class1_list_item_view_class_time);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar counts seconds already passed in the one-day window: 86400 - 7200 = 79200. The
        // tolerance grows by one for each second the test has run, so a slow run still passes.
        assertEquals(86400 - 7200, bar.getProgress(), 1 + (System.currentTimeMillis() - now) / 1000);
        // The remaining time is worked back from the bar (86400 - progress), so the text and the
        // bar agree whichever second the adapter read the clock.
        assertEquals(Html.fromHtml(context.getString(R.string.my_class1_list_fragment_rest_time_label,
                AppHelper.formatDuration(86400 - bar.getProgress()))).toString(), time.getText().toString());

        // Positions 1 and 2 show the start-time label, the empty time shows the none label, and
        // status -1 shows the already-closed label whatever its time.
        String[] shown = {Html.fromHtml(context.getString(R.string.my_class1_list_fragment_class_time_label, overADay)).toString(),
                Html.fromHtml(context.getString(R.string.my_class1_list_fragment_class_time_label, anHourAgo)).toString(),
                context.getString(R.string.kb_class1_none_label), context.getString(R.string.kb_class1_already_close_label)};
        for (int i = 0; i < shown.length; i++) {
            // The recycled row must come back as the same view; bar and time were looked up on
            // position 0 and stay valid only because of that.
            assertEquals(row, adapter.getView(i + 1, row, parent));
            assertEquals(shown[i], time.getText().toString());
            // The bar is hidden again on reuse, so position 0's countdown never leaks into a later
            // row.
            assertEquals(View.GONE, bar.getVisibility());
        }
    }

    @Test
    public void hourRowWithoutNameOrEndIsNumberedAndLeftBlank() {
        // The second entry holds only a start time, with no end, room or name.
        List<String[]> hours = Arrays.asList(new String[]{"14:00", "15:30", "B105", "实操练习"}, new String[]{"16:00"});
        ClassHoursAdapter adapter = new ClassHoursAdapter(context, hours);
        View row = adapter.getView(0, null, new FrameLayout(context));
        TextView name = (TextView) row.findViewById(R.id.class1_item_activity_class_hours_item_view_name);
        TextView time = (TextView) row.findViewById(R.id.class1_item_activity_class_hours_item_view_time);
        assertEquals("实操练习", name.getText().toString());
        assertEquals("14:00 - 15:30", time.getText().toString());
        // A null parent is accepted here because a recycled view is passed.
        adapter.getView(1, row, null);
        // A missing name becomes a numbered label for position 1, and the time stays empty rather
        // than showing a dangling "16:00 - ".
        assertEquals("第二节", name.getText().toString());
        assertEquals("", time.getText().toString());
    }
}
