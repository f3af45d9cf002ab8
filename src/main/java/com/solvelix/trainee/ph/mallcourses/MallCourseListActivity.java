/*
 * Lists mall courses in a pull-to-refresh list with paging and opens a tapped course as a web
 * page. MallCoursePresenter is built with this activity as its view and holds the course list. The
 * adapter is built on that same list. Pulling down and the 50 ms startup post call
 * presenter.refresh, and reaching the list end calls presenter.loadMore. The presenter reports
 * back through the five callbacks at the end, which stop the indicators, switch paging on or off
 * and redraw the adapter.
 */
package com.solvelix.trainee.ph.mallcourses;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivolia.base.widgets.GetMoreListView;
import com.solvelix.trainee.mallcourse.MallCourseAdapter;
import com.solvelix.trainee.entities.MallCourseEntity;
import com.solvelix.trainee.helper.AppHelper;
import com.solvelix.trainee.helper.RefreshHeaderHelper;
import com.solvelix.trainee.ph.BaseActivity;
import com.solvelix.trainee.ph.R;
import com.solvelix.trainee.mall.MallCoursePresenter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 精品课程
 */
public class MallCourseListActivity extends BaseActivity implements MallCoursePresenter.MallCourseView {
    private PtrClassicFrameLayout ptrFrame = null;
    private GetMoreListView listView = null;
    private TextView emptyText = null;
    //视图逻辑
    private MallCoursePresenter presenter=new MallCoursePresenter(this);
    //适配器
    private MallCourseAdapter adapter = null;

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
        //这里也不需要传递什么参数

        //初始化适配器
        adapter = new MallCourseAdapter(mContext, presenter.getCourses());
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        initToolbar(R.id.common_list_activity_toolbar);
        setToolbarTitle(R.string.mallcourse_activity_title_label);
        showBackButton();

        // Uses the same common_list_activity ids as the leave list and the own-course list.
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.common_list_activity_container);

        //设置刷新样式
        RefreshHeaderHelper.attachHeader(mContext, ptrFrame);

        // Both a pull and autoRefresh end here and ask the presenter to reload from the start.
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
                presenter.loadMore();
            }
        });
        // itemClickListener is a field set when the activity object is constructed, so it is
        // already assigned here even though it is declared further down.
        listView.setOnItemClickListener(itemClickListener);
        listView.setEmptyView(findViewById(R.id.common_list_activity_empty));
        listView.setAdapter(adapter);

        emptyText = (TextView) findViewById(R.id.common_list_activity_empty_text);
        ((ImageView) findViewById(R.id.common_list_activity_empty_image)).setImageResource(R.mipmap.img_mallcourse_empty);
        emptyText.setText(Html.fromHtml(getString(R.string.mallcourse_activity_empty_label)));
        // The first load is deferred 50 ms through mHandler so it runs after onCreate has
        // returned.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrame.autoRefresh();
            }
        }, 50);
    }

    /**
     * 列表项点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // The position indexes presenter.getCourses(), the list the adapter shows; the presenter
        // turns the course id into the URL that the web screen opens.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //拿数据
            MallCourseEntity item = presenter.getCourses().get(position);
            //打开链接
            AppHelper.openWebActivity(mContext, presenter.buildUrl(item.getId()));
        }
    };

    @Override
    public void hideRefreshing() {
        // Ends the pull-to-refresh indicator once a reload has finished.
        ptrFrame.refreshComplete();
    }

    @Override
    public void hideLoadingMore() {
        listView.getMoreComplete();
    }

    @Override
    public void showNoMoreData() {
        // Stops the list from asking for further pages.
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
