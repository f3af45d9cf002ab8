/*
 * Opens each list screen reachable from MainActivity's Mine page and checks several behaviours.
 * These are the first-page rows and how rows are formatted, and loading the next page past the
 * first ten rows. They also include a failed pull leaving paging intact, the radar's label taps,
 * and the empty views. minePage and firstPage hold each test until its screen has loaded and the
 * pull header has settled, using list helpers shared with Class1JobsTest. A further page is
 * requested with setSelection(9) on the last row of a ten-row page, and the awaited totals are the
 * seeded list lengths.
 */
package com.solvelix.trainee.ph.trainees;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvelix.trainee.ph.MainActivity;
import com.solvelix.trainee.ph.R;
import com.solvelix.trainee.ph.WebActivityTest;
import com.solvelix.trainee.ph.WebActivity;
import com.solvelix.trainee.ph.datas.MyDataItemActivity;
import com.solvelix.trainee.ph.datas.MyDataListActivity;
import com.solvelix.trainee.ph.honors.MyHonorListActivity;
import com.solvelix.trainee.ph.mallcourses.MallCourseListActivity;
import com.solvelix.trainee.ph.mallcourses.MyMallCourseListActivity;
import com.solvelix.trainee.ph.notices.MyNoticeListFragment;
import com.solvelix.trainee.ph.scores.MyScoreListActivity;
import com.solvelix.trainee.widgets.RadarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import static com.solvelix.trainee.TestSupport.*;
import static com.solvelix.trainee.ph.class1s.Class1JobsTest.failedPull;
import static com.solvelix.trainee.ph.class1s.Class1JobsTest.page;
import static com.solvelix.trainee.ph.class1s.Class1JobsTest.pull;
import static com.solvelix.trainee.ph.class1s.Class1JobsTest.rowText;
import static com.solvelix.trainee.ph.class1s.Class1JobsTest.rows;
import static com.solvelix.trainee.ph.class1s.Class1JobsTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lists opened from MainActivity's Mine page against the replacement server, read
 * as trainee 1 (seed lists longer than a page); trainee 3's lists are empty.
 */
@RunWith(RobolectricTestRunner.class)
public class MinePageListsTest {

    @Before
    public void setUp() throws Exception {
        // Each test begins in a new process with the server running and no session.
        freshProcess();
        startService();
    }

    /** Signs in and shows MainActivity's Mine page. */
    static MainActivity minePage(String phone, String password) throws Exception {
        // Signing in before MainActivity launches makes the Mine page open in its signed-in state.
        signIn(phone, password);
        MainActivity main = launch(MainActivity.class, null);
        // the home page's first refresh runs out before the page goes (a header still moving would stall later launches)
        View home = page(main, com.solvelix.trainee.ph.class1s.MyClass1ListFragment.class);
        until(() -> rows((ListView) home.findViewById(R.id.common_list_fragment_list)) > 0);
        settle(home.findViewById(R.id.common_list_fragment_container));
        // Focusing the Mine tab switches the pager to it; the run that follows lets the switch
        // finish.
        assertTrue(main.findViewById(R.id.main_activity_tabbar_mine).requestFocus());
        run(500);
        return main;
    }

    /** The list of a common_list_activity screen, once its first page is in. */
    static ListView firstPage(Activity screen, int rows) throws Exception {
        // The count must match exactly, so a page of any other size keeps the wait going.
        ListView list = (ListView) screen.findViewById(R.id.common_list_activity_list);
        until(() -> rows(list) == rows);
        settle(screen.findViewById(R.id.common_list_activity_container));
        return list;
    }

    /** Waits for the first automatic refresh of a pull-to-refresh list to start and end. */
    static void refreshed(View ptr) throws Exception {
        // Either sign counts as a started refresh: the refreshing flag, or content pushed down by
        // the header. settle then waits for the header to return.
        until(() -> ((in.srain.cube.views.ptr.PtrFrameLayout) ptr).isRefreshing() || ((in.srain.cube.views.ptr.PtrFrameLayout) ptr).getContentView().getTop() > 0);
        settle(ptr);
    }

    @Test
    public void scoreItemListsMyScoresWithTheirGrade() throws Exception {
        MainActivity main = minePage("13800000001", "123456");
        click(main, R.id.mine_fragment_score);
        // next takes the activity the click started, here the score list.
        Activity scores = next(main);
        ListView list = firstPage(scores, 10);
        assertEquals(scores.getString(R.string.my_score_activity_title_label), ((MyScoreListActivity) scores).getToolbar().getTitle().toString());
        assertEquals("45分", rowText(list, 0, R.id.my_score_list_item_view_score));
        assertEquals("形体礼仪", rowText(list, 0, R.id.my_score_list_item_view_course_name));
        assertEquals("陈静", rowText(list, 0, R.id.my_score_list_item_view_teacher_name));
        // Seeded times fall on the current date, so the expected text is built from
        // LocalDate.now().
        assertEquals(LocalDate.now() + " 16:00:00", rowText(list, 0, R.id.my_score_list_item_view_time));
        // 45 -> C, 62 -> B, 96 -> A
        int[][] grades = {{0, R.mipmap.icon_score_c}, {1, R.mipmap.icon_score_b}, {3, R.mipmap.icon_score_a}};
        for (int[] grade : grades) {
            // A null convertView makes the adapter build a fresh row for that position, whatever
            // is on screen.
            ImageView icon = (ImageView) list.getAdapter().getView(grade[0], null, list).findViewById(R.id.my_score_list_item_view_image);
            // Compares the resource the icon's drawable was created from, not its pixels.
            assertEquals(grade[1], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // Selecting row 9, the last of the first page, asks for page two; 20 rows means that page
        // was full too.
        list.setSelection(9);
        until(() -> rows(list) == 20);
    }

    @Test
    public void honorItemListsMyHonors() throws Exception {
        MainActivity main = minePage("13800000001", "123456");
        click(main, R.id.mine_fragment_honor);
        Activity honors = next(main);
        ListView list = firstPage(honors, 10);
        assertEquals("优秀学员", rowText(list, 0, R.id.my_honor_list_item_view_name));
        assertEquals("进步之星", rowText(list, 4, R.id.my_honor_list_item_view_name));
        // a pull that fails leaves the next page to come
        failedPull(honors.findViewById(R.id.common_list_activity_container));
        list.setSelection(9);
        until(() -> rows(list) == 13);
    }

    @Test
    public void dataItemListsMyBodyData() throws Exception {
        MainActivity main = minePage("13800000001", "123456");
        click(main, R.id.mine_fragment_data);
        Activity datas = next(main);
        ListView list = firstPage(datas, 10);
        assertEquals("第12次体测", rowText(list, 0, R.id.my_data_list_item_view_name));
        assertEquals(LocalDate.now() + " 09:30:00", rowText(list, 0, R.id.my_data_list_item_view_time));
        failedPull(datas.findViewById(R.id.common_list_activity_container));
        list.setSelection(9);
        // 10 rows on the first page plus 2 on the second give 12.
        until(() -> rows(list) == 12);
    }

    @Test
    public void dataRecordShowsWeightMeasureAndMarkTabs() throws Exception {
        signIn("13800000001", "123456");
        MyDataListActivity datas = launch(MyDataListActivity.class, null);
        ListView list = firstPage(datas, 10);
        // Clicking row 0 opens its record in MyDataItemActivity.
        assertTrue(list.performItemClick(null, 0, 0));
        MyDataItemActivity item = (MyDataItemActivity) next(datas);
        // The BMR on the measure tab marks the record as loaded. The weight and mark fields are
        // read right after without waiting, so they are expected to be filled by the same load.
        until(() -> "1349.00".equals(text(item, R.id.my_data_item_measure_fragment_bmr)));
        ViewPager pager = (ViewPager) item.findViewById(R.id.my_data_item_activity_pager);
        String[] titles = {"体重", "测量", "评语"};
        for (int i = 0; i < 3; i++)
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i).toString());
        assertEquals("168.00", text(item, R.id.my_data_item_weight_fragment_height));
        assertEquals("58.00", text(item, R.id.my_data_item_weight_fragment_weight));
        assertEquals("20.50", text(item, R.id.my_data_item_weight_fragment_bmi));
        assertEquals("38.50", text(item, R.id.my_data_item_measure_fragment_shoulder));
        assertEquals("体态挺拔，注意放松肩颈", text(item, R.id.my_data_item_mark_fragment_mark));
        // a pull on a tab reloads the record and stops its spinner
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) item.findViewById(R.id.my_data_item_mark_fragment_swipelayout);
        pull(swipe);
        until(() -> !swipe.isRefreshing());
        // After the reload the record shows the same BMR.
        assertEquals("1349.00", text(item, R.id.my_data_item_measure_fragment_bmr));
    }

    @Test
    public void myMallCoursesOpenTheirPage() throws Exception {
        MainActivity main = minePage("13800000001", "123456");
        click(main, R.id.mine_fragment_mallcourse);
        Activity mine = next(main);
        ListView list = firstPage(mine, 10);
        assertEquals("形体礼仪", rowText(list, 0, R.id.my_mallcourse_list_item_view_name));
        assertEquals("购买时间：" + LocalDate.now() + " 15:20:00", rowText(list, 0, R.id.my_mallcourse_list_item_view_order_time));
        assertEquals("共8课时", rowText(list, 0, R.id.my_mallcourse_list_item_view_period));
        // Row 1 is expected to open WebActivity on the page for 职业妆容.
        assertTrue(list.performItemClick(null, 1, 1));
        assertCoursePage(mine, "职业妆容");
        failedPull(mine.findViewById(R.id.common_list_activity_container));
        list.setSelection(9);
        // 10 rows plus 1 on page two give 11.
        until(() -> rows(list) == 11);
    }

    @Test
    public void mallCourseCentreListsAllCoursesThatOpenTheirPage() throws Exception {
        signIn("13800000001", "123456");
        MyMallCourseListActivity mine = launch(MyMallCourseListActivity.class, null);
        firstPage(mine, 10);
        // Triggers the toolbar's course-centre menu item directly, as a tap on it would.
        assertTrue(mine.getToolbar().getMenu().performIdentifierAction(R.id.menu_my_mall_course_list_activity_mallcourse_center, 0));
        MallCourseListActivity all = (MallCourseListActivity) next(mine);
        ListView list = firstPage(all, 10);
        assertEquals("服务英语", rowText(list, 2, R.id.mallcourse_list_item_view_name));
        assertEquals("共16课时", rowText(list, 2, R.id.mallcourse_list_item_view_period));
        assertEquals("¥920.00", rowText(list, 2, R.id.mallcourse_list_item_view_price));
        assertEquals("9.0折", rowText(list, 2, R.id.mallcourse_list_item_view_discount));
        failedPull(all.findViewById(R.id.common_list_activity_container));
        list.setSelection(9);
        // 10 rows plus 5 give 15; row 14, the last, is then opened.
        until(() -> rows(list) == 15);
        assertTrue(list.performItemClick(null, 14, 14));
        assertCoursePage(all, "空乘面试冲刺");
    }

    /** The screen opened WebActivity on the server's page of the course. */
    public static void assertCoursePage(Activity from, String name) throws Exception {
        // Each call consumes the next started intent, so successive checks see successive
        // launches.
        Intent web = shadowOf(from).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The title is derived from the URL through WebActivityTest.pageTitle.
        assertEquals(name, WebActivityTest.pageTitle(web.getStringExtra("url")));
    }

    @Test
    public void radarLabelsOpenTheirLists() throws Exception {
        MainActivity main = minePage("13800000001", "123456");
        RadarView radar = (RadarView) main.findViewById(R.id.mine_fragment_header_login_powers);
        // tapLabel computes from the view's size, so the radar must be laid out and shown.
        assertTrue(radar.isShown() && radar.getWidth() > 0);
        // axes 0 职业形象 (data), 1 职业品牌 (scores of type 2), 2 职业素养 (type 3), 3 个人荣誉 (honours), 4 职业技能 (type 1)
        int[] types = {-1, 2, 3, -1, 1};
        Class<?>[] screens = {MyDataListActivity.class, MyScoreListActivity.class, MyScoreListActivity.class,
                MyHonorListActivity.class, MyScoreListActivity.class};
        for (int i = 0; i < 5; i++) {
            tapLabel(radar, i);
            // Only the intent is inspected; the activity is not started, and the next tap's intent
            // becomes the next one in the queue.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(types[i], intent.getIntExtra("type1", -1));
        }
        // 职业技能 lists only the type 1 scores: 12, the second being 96 in 沟通技巧
        tapLabel(radar, 4);
        // This fifth tap's screen is launched, unlike the ones in the loop.
        Activity scores = next(main);
        ListView list = firstPage(scores, 10);
        assertEquals("沟通技巧", rowText(list, 1, R.id.my_score_list_item_view_course_name));
        assertEquals("96分", rowText(list, 1, R.id.my_score_list_item_view_score));
        failedPull(scores.findViewById(R.id.common_list_activity_container));
        list.setSelection(9);
        until(() -> rows(list) == 12);
    }

    /** A tap just above the end of axis i, where RadarView draws its label. */
    static void tapLabel(RadarView radar, int i) {
        // The label radius is 80% of half the smaller side, which uses integer halving, plus 5 dp
        // rounded to pixels. For example, a 400×300 view at density 2 gives 150 × 0.8 + 10 = 130.
        int w = radar.getWidth(), h = radar.getHeight(), cx = w / 2, cy = h / 2;
        double r = Math.min(h, w) / 2 * 0.8f + Math.round(5 * radar.getResources().getDisplayMetrics().density);
        double step = 2 * Math.PI / 5;
        // The end points are ordered clockwise from the top at 72°, 144°, 216° and 288°, and axis
        // 4 is at the top itself. In the example, axis 4 is tapped at (200, 150 − 130 − 3) = (200,
        // 17).
        double[][] ends = {{cx + r * Math.sin(step), cy - r * Math.cos(step)}, {cx + r * Math.sin(step / 2), cy + r * Math.cos(step / 2)},
                {cx - r * Math.sin(step / 2), cy + r * Math.cos(step / 2)}, {cx - r * Math.sin(step), cy - r * Math.cos(step)}, {cx, cy - r}};
        float x = (float) ends[i][0], y = (float) ends[i][1] - 3;
        // The down at 0 ms and the up at 10 ms must both be consumed for the tap to count.
        assertTrue(radar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0)));
        assertTrue(radar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0)));
    }

    @Test
    public void emptyListsShowTheirEmptyView() throws Exception {
        // Trainee 3 has no scores, honours, data or courses.
        MainActivity main = minePage("13800000003", "qwe12345");
        int[][] items = {{R.id.mine_fragment_score, R.string.my_score_activity_empty_label},
                {R.id.mine_fragment_honor, R.string.my_honor_activity_empty_label},
                {R.id.mine_fragment_data, R.string.my_data_activity_empty_label},
                {R.id.mine_fragment_mallcourse, R.string.my_mallcourse_activity_empty_label}};
        for (int[] item : items) {
            click(main, item[0]);
            Activity screen = next(main);
            refreshed(screen.findViewById(R.id.common_list_activity_container));
            assertEquals(View.VISIBLE, screen.findViewById(R.id.common_list_activity_empty).getVisibility());
            // The label is compared after Html.fromHtml, as the view shows it rendered.
            assertEquals(android.text.Html.fromHtml(screen.getString(item[1])).toString(),
                    ((TextView) screen.findViewById(R.id.common_list_activity_empty_text)).getText().toString());
            // Finishing the screen lets the next click's next(main) find the following screen.
            screen.finish();
        }
        // The notice tab's list is checked last, inside its fragment rather than an activity.
        assertTrue(main.findViewById(R.id.main_activity_tabbar_notice).requestFocus());
        View notices = page(main, MyNoticeListFragment.class);
        refreshed(notices.findViewById(R.id.common_list_fragment_container));
        assertEquals(View.VISIBLE, notices.findViewById(R.id.common_list_fragment_empty).getVisibility());
    }
}
