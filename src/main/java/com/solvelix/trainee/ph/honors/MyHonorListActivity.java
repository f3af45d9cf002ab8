/*
 * Shows the user's honors in a pull-to-refresh list that asks for further pages when scrolled to
 * its end, with an image and text shown while the list is empty. The activity is the view side of
 * HonorListPresenter: a pull gesture calls refresh, reaching the list end calls loadNextPage, and
 * the presenter answers through stopRefreshing, stopLoadMore, enableLoadMore, disableLoadMore and
 * notifyDataChanged. The adapter is built over whatever presenter.getHonors() returns, and it
 * redraws only when notifyDataChanged is called. The first load is started by a delayed
 * autoRefresh rather than by the user.
 */
package com.solvelix.trainee.ph.honors;

import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivolia.base.widgets.GetMoreListView;
import com.solvelix.trainee.helper.RefreshHeaderHelper;
import com.solvelix.trainee.pager.honor.HonorListAdapter;
import com.solvelix.trainee.ph.BaseActivity;
import com.solvelix.trainee.ph.R;
import com.solvelix.trainee.honor.HonorListPresenter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

public class MyHonorListActivity extends BaseActivity implements HonorListPresenter.HonorListView{

    private PtrClassicFrameLayout refreshLayout = null;
    private GetMoreListView listView = null;
    private TextView emptyTextView = null;
    /**
     * Created during construction, before onCreate, so initAdapter can already read its honors.
     */
    private HonorListPresenter presenter = new HonorListPresenter(this);
    private HonorListAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list_activity);

        // Must run before initViews, because initViews hands the adapter to the list and would
        // otherwise pass null.
        initAdapter();
        initViews();
    }

    private void initAdapter(){
        adapter = new HonorListAdapter(mContext, presenter.getHonors());
    }

    private void initViews(){
        initToolbar(R.id.common_list_activity_toolbar);
        setToolbarTitle(R.string.my_honor_activity_title_label);
        showBackButton();

        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.common_list_activity_container);
        RefreshHeaderHelper.attachHeader(mContext, refreshLayout);
        // The header stays visible after onRefreshBegin until the presenter calls stopRefreshing,
        // which calls refreshComplete.
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                presenter.refresh();
            }
        });
        listView = (GetMoreListView) findViewById(R.id.common_list_activity_list);
        listView.setOnGetMoreListener(new GetMoreListView.OnGetMoreListener() {
            @Override
            public void onGetMore() {
                presenter.loadNextPage();
            }
        });
        // The list shows this view in its place while the adapter reports no items.
        listView.setEmptyView(findViewById(R.id.common_list_activity_empty));
        listView.setAdapter(adapter);

        emptyTextView = (TextView) findViewById(R.id.common_list_activity_empty_text);
        ((ImageView)findViewById(R.id.common_list_activity_empty_image)).setImageResource(R.mipmap.img_my_honor_empty);
        // The string resource is parsed as HTML so any markup in it is rendered rather than shown
        // as text.
        emptyTextView.setText(Html.fromHtml(getString(R.string.my_honor_activity_empty_label)));

        // start the first refresh once the layout is attached
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Goes through the same handler as a pull gesture, so the first load and later
                // refreshes share presenter.refresh.
                refreshLayout.autoRefresh();
            }
        }, 50);
    }

    @Override
    public void stopRefreshing() {
        refreshLayout.refreshComplete();
    }

    @Override
    public void stopLoadMore() {
        // Ends the load-more state that onGetMore started, so the list can ask for the next page
        // again.
        listView.getMoreComplete();
    }

    @Override
    public void disableLoadMore() {
        // Stops further onGetMore calls until enableLoadMore calls setHasMore.
        listView.setNoMore();
    }

    @Override
    public void enableLoadMore() {
        listView.setHasMore();
    }

    @Override
    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }
}
