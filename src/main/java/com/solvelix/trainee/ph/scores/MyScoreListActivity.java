/*
 * Activity listing the trainee's score records with pull-to-refresh and load-more, driven by a
 * ScorePresenter through the ScoreView callbacks. onCreate sets the layout, then initData hands
 * the intent's type to the presenter and builds the adapter, then initViews wires the list to that
 * adapter, so initData has to run first. A refresh starts on its own shortly after the views are
 * ready.
 */
package com.solvelix.trainee.ph.scores;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivolia.base.widgets.GetMoreListView;
import com.solvelix.trainee.adapter.scores.TraineeScoreAdapter;
import com.solvelix.trainee.helper.RefreshHeaderHelper;
import com.solvelix.trainee.presenter.scores.ScorePresenter;
import com.solvelix.trainee.ph.BaseActivity;
import com.solvelix.trainee.ph.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 我的积分列表
 */
public class MyScoreListActivity extends BaseActivity implements ScorePresenter.ScoreView {
    private PtrClassicFrameLayout refreshLayout = null;
    private GetMoreListView listView = null;
    private TextView emptyTextView = null;

    private ScorePresenter presenter = new ScorePresenter(this);
    private TraineeScoreAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.common_list_activity);

        this.initData();
        this.initViews();
    }

    private void initData() {
        Intent intent = this.getIntent();
        // A missing "type1" extra becomes -1 before it reaches the presenter.
        this.presenter.setType(intent.getIntExtra("type1", -1));

        // Built after setType, from the presenter's score data.
        this.adapter = new TraineeScoreAdapter(this.mContext, this.presenter.getScores());
    }

    private void initViews() {
        this.initToolbar(R.id.common_list_activity_toolbar);
        this.setToolbarTitle(R.string.my_score_activity_title_label);
        this.showBackButton();

        this.refreshLayout = (PtrClassicFrameLayout) this.findViewById(R.id.common_list_activity_container);
        RefreshHeaderHelper.attachHeader(this.mContext, this.refreshLayout);
        // Pulling down, or the autoRefresh call below, asks the presenter to reload from the
        // start.
        this.refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                presenter.refresh();
            }
        });
        this.listView = (GetMoreListView) this.findViewById(R.id.common_list_activity_list);
        // Reaching the end of the list asks the presenter for the next page.
        this.listView.setOnGetMoreListener(new GetMoreListView.OnGetMoreListener() {
            @Override
            public void onGetMore() {
                presenter.loadMore();
            }
        });
        // The empty view is shown by the list when the adapter has no rows.
        this.listView.setEmptyView(this.findViewById(R.id.common_list_activity_empty));
        this.listView.setAdapter(this.adapter);
        this.emptyTextView = (TextView) this.findViewById(R.id.common_list_activity_empty_text);
        ImageView emptyImage = (ImageView) this.findViewById(R.id.common_list_activity_empty_image);
        emptyImage.setImageResource(R.mipmap.img_my_score_empty);
        this.emptyTextView.setText(Html.fromHtml(this.getString(R.string.my_score_activity_empty_label)));

        // *** 打开页面后自动刷新
        this.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 50);
    }

    @Override
    public void hideRefreshing() {
        // Called by the presenter to close the pull-down header once a refresh ends.
        this.refreshLayout.refreshComplete();
    }

    @Override
    public void hideLoadingMore() {
        this.listView.getMoreComplete();
    }

    @Override
    public void showNoMoreData() {
        // setNoMore and setHasMore switch the list footer between the end state and the load-more
        // state as the presenter reports paging.
        this.listView.setNoMore();
    }

    @Override
    public void showLoadMoreHint() {
        this.listView.setHasMore();
    }

    @Override
    public void notifyDataChanged() {
        this.adapter.notifyDataSetChanged();
    }
}
