/*
 * Lists trainee data records from TraineeListPresenter with pull-to-refresh and load-more, and
 * opens a record when tapped. Pulling calls presenter.refresh() and reaching the list end calls
 * presenter.loadMore(). The presenter reports back through the TraineeListView callbacks, which
 * stop spinners, set the footer state or redraw the adapter. A refresh starts automatically 50 ms
 * after each onCreate.
 */
package com.solvelix.trainee.ph.datas;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivolia.base.widgets.GetMoreListView;
import com.solvelix.trainee.adapter.datas.MyDataListAdapter;
import com.solvelix.trainee.entities.TraineeDataEntity;
import com.solvelix.trainee.helper.AppHelper;
import com.solvelix.trainee.helper.RefreshHeaderHelper;
import com.solvelix.trainee.ph.BaseActivity;
import com.solvelix.trainee.ph.R;
import com.solvelix.trainee.trainees.presenter.TraineeListPresenter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

public class MyDataListActivity extends BaseActivity implements TraineeListPresenter.TraineeListView {

    private PtrClassicFrameLayout ptrLayout = null;
    private GetMoreListView listView = null;
    private TextView emptyText = null;

    private TraineeListPresenter presenter = new TraineeListPresenter(this);
    private MyDataListAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_list_activity);

        // The adapter must exist before initView, which sets it on the list.
        initAdapter();
        initView();
    }

    private void initAdapter() {
        // The adapter gets the presenter's list, and showTrainees only notifies the adapter, so a
        // redraw shows whatever that list holds at that moment.
        adapter = new MyDataListAdapter(mContext, presenter.getTrainees());
    }

    private void initView() {
        initToolbar(R.id.common_list_activity_toolbar);
        setToolbarTitle(R.string.my_data_activity_title_label);
        showBackButton();

        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.common_list_activity_container);
        RefreshHeaderHelper.attachHeader(mContext, ptrLayout);
        ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrame) {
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
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the presenter's list directly; a null entry is skipped
                // without navigating, but a position past the end throws
                // IndexOutOfBoundsException.
                TraineeDataEntity item = presenter.getTrainees().get(position);
                if (item != null) {
                    AppHelper.openMyDataItemActivity(mContext, item.getId());
                }
            }
        });
        // The empty view shows whenever the adapter reports no rows, including before the first
        // refresh returns.
        listView.setEmptyView(findViewById(R.id.common_list_activity_empty));
        listView.setAdapter(adapter);
        emptyText = (TextView) findViewById(R.id.common_list_activity_empty_text);
        ImageView imgEmpty = (ImageView) findViewById(R.id.common_list_activity_empty_image);
        imgEmpty.setImageResource(R.mipmap.img_my_data_empty);
        emptyText.setText(Html.fromHtml(getString(R.string.my_data_activity_empty_label)));

        // autoRefresh goes through the PtrHandler set above, so the first load takes the same path
        // into the presenter as a manual pull.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrLayout.autoRefresh();
            }
        }, 50);
    }

    @Override
    public void showRefreshError() {
        // In this class only this error path ends the refresh animation.
        ptrLayout.refreshComplete();
    }

    @Override
    public void showLoadMoreError() {
        listView.getMoreComplete();
    }

    @Override
    public void showNoMore() {
        listView.setNoMore();
    }

    @Override
    public void showHasMore() {
        listView.setHasMore();
    }

    @Override
    public void showTrainees() {
        adapter.notifyDataSetChanged();
    }
}
