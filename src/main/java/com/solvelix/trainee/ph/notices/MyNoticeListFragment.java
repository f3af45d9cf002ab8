/*
 * Shows the trainee's notices in a pull-to-refresh list with load-more paging, backed by a
 * NoticePresenter that calls back through the NoticeView methods at the end of this class. Pulling
 * down calls presenter.refresh and reaching the list end calls presenter.loadMore; the presenter
 * then drives the refresh header, the load-more footer and adapter updates. The loaded flag, set
 * on the first notifyDataChanged, makes onCreate and onCreateView reuse the adapter and view tree
 * and stops onShow from auto-refreshing again. While resumed, the fragment listens on the EventBus
 * and passes each incoming notice to the presenter.
 */
package com.solvelix.trainee.ph.notices;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivolia.base.widgets.GetMoreListView;
import com.mivolia.base.widgets.notification.NotificationHelper;
import com.solvelix.trainee.adapter.notices.TraineeNoticeAdapter;
import com.solvelix.trainee.event.notice.TraineeNoticeHolder;
import com.solvelix.trainee.helper.RefreshHeaderHelper;
import com.solvelix.trainee.notice.NoticePresenter;
import com.solvelix.trainee.ph.BaseMainFragment;
import com.solvelix.trainee.ph.MainActivity;
import com.solvelix.trainee.ph.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的通知列表
 */
public class MyNoticeListFragment extends BaseMainFragment implements NoticePresenter.NoticeView {
    private MainActivity mainActivity = null;
    private View rootView = null;
    private PtrClassicFrameLayout refreshLayout = null;
    private GetMoreListView listView = null;
    private TextView emptyTextView = null;

    /**
     * Created with this fragment as its view, so the presenter's results come back through
     * hideRefreshing, hideLoadingMore, showNoMoreData, showLoadMoreHint and notifyDataChanged.
     */
    private NoticePresenter presenter = new NoticePresenter(this);
    private TraineeNoticeAdapter adapter = null;

    /**
     * Becomes true on the first notifyDataChanged and is never set back to false in this class.
     */
    private boolean loaded = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casts mContext after super.onAttach rather than the context argument; a host that is not
        // a MainActivity ends in a ClassCastException.
        this.mainActivity = (MainActivity) mContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Once data has been shown, the existing adapter is kept instead of a new one being built.
        if (!loaded) {
            this.adapter = new TraineeNoticeAdapter(this.mContext, this.presenter.getNotices());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built only until data has loaded; afterwards the cached rootView is
        // handed back as is.
        if (!loaded) {
            this.rootView = inflater.inflate(R.layout.common_list_fragment, container, false);
            this.refreshLayout = (PtrClassicFrameLayout) this.rootView.findViewById(R.id.common_list_fragment_container);
            RefreshHeaderHelper.attachHeader(this.mContext, this.refreshLayout);
            this.refreshLayout.setPtrHandler(new PtrDefaultHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    presenter.refresh();
                }
            });
            this.listView = (GetMoreListView) this.rootView.findViewById(R.id.common_list_fragment_list);
            this.listView.setOnGetMoreListener(new GetMoreListView.OnGetMoreListener() {
                @Override
                public void onGetMore() {
                    presenter.loadMore();
                }
            });
            this.listView.setEmptyView(this.rootView.findViewById(R.id.common_list_fragment_empty));
            this.listView.setAdapter(this.adapter);
            this.emptyTextView = (TextView) this.rootView.findViewById(R.id.common_list_fragment_empty_text);
            ImageView emptyImage = (ImageView) this.rootView.findViewById(R.id.common_list_fragment_empty_image);
            emptyImage.setImageResource(R.mipmap.img_my_notice_empty);
            this.emptyTextView.setText(Html.fromHtml(this.getString(R.string.my_notice_list_fragment_empty_label)));
        }
        // The cached rootView can still be attached to the container from its previous showing;
        // adding a view that already has a parent throws IllegalStateException, so it is detached
        // first.
        ViewGroup parent = (ViewGroup) this.rootView.getParent();
        if (parent != null) {
            parent.removeView(this.rootView);
        }
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause; the subscriber is not sticky, so notices
        // posted while paused never reach this list.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * 收到新通知时加入列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TraineeNoticeHolder holder) {
        // ThreadMode.MAIN delivers this on the main thread, so the adapter can be notified
        // directly.
        this.presenter.addNotice(holder.getNotice());
        this.adapter.notifyDataSetChanged();
    }

    @Override
    protected void onShow() {
        super.onShow();
        // The toolbar is made visible with the notice title, and its action is hidden on this tab.
        this.mainActivity.getToolbar().setVisibility(View.VISIBLE);
        this.mainActivity.setToolbarTitle(R.string.kb_notice_label);
        this.mainActivity.setToolbarActionVisibility(View.GONE);

        // 清空通知消息
        NotificationHelper.cancelAll();

        // *** 如果尚未获取过数据，就强制刷新
        if (!this.loaded) {
            // Auto-refresh needs both a logged-in user and no data yet. Posting with a 50 ms delay
            // runs it after onShow returns; autoRefresh then fires onRefreshBegin, which calls
            // presenter.refresh.
            if (this.presenter.isLoggedIn()) {
                this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.autoRefresh();
                    }
                }, 50);
            }
        }
    }

    @Override
    public void hideRefreshing() {
        this.refreshLayout.refreshComplete();
    }

    @Override
    public void hideLoadingMore() {
        this.listView.getMoreComplete();
    }

    @Override
    public void showNoMoreData() {
        this.listView.setNoMore();
    }

    @Override
    public void showLoadMoreHint() {
        this.listView.setHasMore();
    }

    @Override
    public void notifyDataChanged() {
        this.adapter.notifyDataSetChanged();
        // Any data change marks the fragment loaded, which later stops onShow from forcing a
        // refresh.
        this.loaded = true;
    }
}
