/*
 * Runs the notice page of MainActivity under Robolectric against the replacement server, started
 * fresh before each test. One test starts MainActivity with an "id" extra, without signing in, and
 * checks that it opens on the notice page. The other signs in as trainee 1, reaches the page
 * through noticePage, and reads rows through the list steps shared from Class1JobsTest.
 */
package com.solvelix.trainee.ph.notices;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.solvelix.trainee.ph.MainActivity;
import com.solvelix.trainee.ph.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.solvelix.trainee.TestSupport.*;
import static com.solvelix.trainee.ph.class1s.Class1JobsTest.failedPull;
import static com.solvelix.trainee.ph.class1s.Class1JobsTest.page;
import static com.solvelix.trainee.ph.class1s.Class1JobsTest.rowText;
import static com.solvelix.trainee.ph.class1s.Class1JobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The notice page of MainActivity (opened from a notice, and paged; a pushed notice on top is in MainServiceTest) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {

    @Before
    public void setUp() throws Exception {
        freshProcess();
        startService();
    }

    /** Opens MainActivity signed in and shows its notice page. */
    static ListView noticePage(MainActivity main) throws Exception {
        assertTrue(main.findViewById(R.id.main_activity_tabbar_notice).requestFocus());
        return (ListView) page(main, MyNoticeListFragment.class).findViewById(R.id.common_list_fragment_list);
    }

    @Test
    public void startedFromANoticeMainActivityShowsTheNoticePage() throws Exception {
        // The intent carries only an "id" extra, and that alone must move the pager to page 1 and
        // set the notice title.
        Intent fromNotice = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("id", "23");
        MainActivity main = launch(MainActivity.class, fromNotice);
        run(500);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_activity_viewpager)).getCurrentItem());
        assertEquals(main.getString(R.string.kb_notice_label), main.getToolbar().getTitle().toString());
    }

    @Test
    public void noticePageListsMyNoticesNewestFirstPageByPage() throws Exception {
        signIn("13800000001", "123456");
        MainActivity main = launch(MainActivity.class, null);
        ListView list = noticePage(main);
        until(() -> rows(list) == 10);
        assertEquals(main.getString(R.string.kb_notice_label), main.getToolbar().getTitle().toString());
        assertEquals("成绩发布", rowText(list, 0, R.id.my_notice_list_item_view_name));
        assertEquals("B105考核成绩已发布，请在我的成绩中查看。", rowText(list, 0, R.id.my_notice_list_item_view_content));
        // Compares the shown creation-time strings as text, which orders them by time only while
        // they share one fixed-width format; row 0 must be later than row 9.
        assertTrue(rowText(list, 0, R.id.my_notice_list_item_view_create_time).compareTo(rowText(list, 9, R.id.my_notice_list_item_view_create_time)) > 0);
        // a pull that fails leaves the next page to come
        failedPull(page(main, MyNoticeListFragment.class).findViewById(R.id.common_list_fragment_container));
        list.setSelection(9);
        // Scrolling to row 9 loads the second page, bringing the list from ten to twenty rows.
        until(() -> rows(list) == 20);
        assertEquals("校区公告", rowText(list, 19, R.id.my_notice_list_item_view_name));
    }
}
