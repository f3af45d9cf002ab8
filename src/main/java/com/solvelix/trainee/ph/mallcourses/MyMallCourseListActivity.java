/*
 * Lists mall courses loaded by MallCourseListPresenter in a pull-to-refresh list with paging,
 * opens a tapped course as a web page, and offers a menu entry that opens the course list screen.
 * The presenter is built with this activity as its view and holds the list. The adapter is built
 * on that list, so notifyDataChanged shows the presenter's current entries. Pulling down and the
 * 50 ms startup post call presenter.refresh, and reaching the list end calls presenter.loadMore.
 * The five callbacks at the end are how the presenter ends the indicators and switches paging on
 * or off.
 */
package com.solvelix.trainee.ph.mallcourses;

import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivolia.base.widgets.GetMoreListView;
import com.solvelix.trainee.mallcourse.MyMallCourseAdapter;
import com.solvelix.trainee.entities.MallCourseEntity;
import com.solvelix.trainee.helper.AppHelper;
import com.solvelix.trainee.helper.RefreshHeaderHelper;
import com.solvelix.trainee.ph.BaseActivity;
import com.solvelix.trainee.ph.R;
import com.solvelix.trainee.mall.MallCourseListPresenter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 我的精品课程
 */
public class MyMallCourseListActivity extends BaseActivity implements MallCourseListPresenter.MallCourseListView {
    private PtrClassicFrameLayout ptrFrame = null;
    private GetMoreListView listView = null;
    private TextView emptyText = null;
    //视图逻辑
    private MallCourseListPresenter presenter=new MallCourseListPresenter(this);
    //适配器
    private MyMallCourseAdapter adapter = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list_activity);

        //初始化各种数据
        initData();

        //初始化视图
        initViews();
    }

    /**
     * 初始化相关
     */
    private void initData() {
        getIntent();
        //适配器
        adapter = new MyMallCourseAdapter(mContext, presenter.getCourses());
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        initToolbar(R.id.common_list_activity_toolbar);
        setToolbarTitle(R.string.my_mallcourse_activity_title_label);
        showBackButton();

        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.common_list_activity_container);
        //改变刷新样式
        RefreshHeaderHelper.attachHeader(mContext, ptrFrame);

        // A pull or autoRefresh both land here and reload through the presenter.
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                presenter.refresh();
            }
        });

        listView = (GetMoreListView) findViewById(R.id.common_list_activity_list);
        listView.setOnGetMoreListener(new GetMoreListView.OnGetMoreListener() {
            @Override
            public void onGetMore() {
                // Runs when the list reaches its end; hideLoadingMore, showNoMoreData and
                // showLoadMoreHint report the outcome.
                presenter.loadMore();
            }
        });
        // The listener field is set at construction, so it is not null here despite being declared
        // below.
        listView.setOnItemClickListener(itemClickListener);
        listView.setEmptyView(findViewById(R.id.common_list_activity_empty));
        listView.setAdapter(adapter);

        emptyText = (TextView) findViewById(R.id.common_list_activity_empty_text);
        ((ImageView) findViewById(R.id.common_list_activity_empty_image)).setImageResource(R.mipmap.img_my_mallcourse_empty);
        emptyText.setText(Html.fromHtml(getString(R.string.my_mallcourse_activity_empty_label)));
        // The first load is deferred 50 ms through mHandler so it starts after onCreate has
        // returned.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrame.autoRefresh();
            }
        }, 50);
    }

    /**
     * The position indexes presenter.getCourses() directly; the presenter builds the web URL from
     * the course id.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //拿数据
            MallCourseEntity item = presenter.getCourses().get(position);
            //打开链接
            AppHelper.openWebActivity(mContext, presenter.buildUrl(item.getId()));
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my_mall_course_list_activity, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        switch (id){
            // Opens the course list screen through AppHelper and consumes the event.
            case R.id.menu_my_mall_course_list_activity_mallcourse_center:
                //打开精品课程中心
                AppHelper.openMallCourseListActivity(mContext);
                result = true;
                break;
            default:
                // Any other item, such as a toolbar navigation item, is left to the base class,
                // whose result is returned.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void hideRefreshing() {
        // Ends the pull-to-refresh indicator once a reload has finished.
        ptrFrame.refreshComplete();
    }

    @Override
    public void hideLoadingMore() {
        // Ends the load-more indicator after a page request.
        listView.getMoreComplete();
    }

    @Override
    public void showNoMoreData() {
        // Stops the list from requesting further pages.
        listView.setNoMore();
    }

    @Override
    public void showLoadMoreHint() {
        // Lets the list request the next page again at its end.
        listView.setHasMore();
    }

    @Override
    public void notifyDataChanged() {
        // Redraws the rows from the presenter's list after it has changed.
        adapter.notifyDataSetChanged();
    }
}
