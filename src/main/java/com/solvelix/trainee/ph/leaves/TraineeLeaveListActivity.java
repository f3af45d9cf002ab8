/*
 * Shows leave requests in a pull-to-refresh list that is filtered by a status picked from a
 * toolbar popup, and lets the user open a request or cancel it. LeaveListPresenter is built with
 * this activity as its view and holds the leave list and the status byte. The adapter is built on
 * that same list, so notifyDataChanged redraws whatever the presenter holds. Pulling down, the 50
 * ms startup post, a status change and a successful cancel all end in onRefreshBegin, which calls
 * presenter.refresh; reaching the list end calls presenter.loadNextPage. The status byte survives
 * activity recreation under the "status1" key.
 */
package com.solvelix.trainee.ph.leaves;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivolia.base.utils.DensityUtils;
import com.mivolia.base.widgets.GetMoreListView;
import com.mivolia.base.widgets.popup.PopupListItem;
import com.mivolia.base.widgets.popup.PopupListWindow;
import com.solvelix.trainee.adapters.leaves.TraineeLeaveAdapter;
import com.solvelix.trainee.entities.TraineeLeaveEntity;
import com.solvelix.trainee.helper.AppHelper;
import com.solvelix.trainee.helper.RefreshHeaderHelper;
import com.solvelix.trainee.ph.BaseActivity;
import com.solvelix.trainee.ph.R;
import com.solvelix.trainee.leave.LeaveListPresenter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 请假管理
 */
public class TraineeLeaveListActivity extends  BaseActivity implements LeaveListPresenter.LeaveListView{
    //刷新管理器
    private PtrClassicFrameLayout ptrFrame=null;
    //列表
    private GetMoreListView listView = null;
    //空视图提示
    private TextView emptyText = null;
    //状态弹出菜单
    private PopupListWindow statusPopup = null;

    //状态菜单项
    private List<PopupListItem> statusItems = null;
    //视图逻辑
    private LeaveListPresenter presenter=new LeaveListPresenter(this);

    //适配器
    private TraineeLeaveAdapter adapter = null;
    /**
     * The position indexes presenter.getLeaves() directly because the adapter shows that list;
     * only the entry's id is passed on to the detail screen, and null entries are skipped.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //拿到数据
            TraineeLeaveEntity item = presenter.getLeaves().get(position);
            if (item != null) {
                AppHelper.openTraineeLeaveItemActivity(mContext, item.getId());
            }
        }
    };
    /**
     * Returning true consumes the long press, so the plain item click does not also fire. The
     * entry is looked up only when a dialog option is chosen, using the position captured from the
     * press. Only option 0 of the label array is acted on, and it asks the presenter to cancel
     * that leave by its id.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setItems(R.array.trainee_leave_list_action_label, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            TraineeLeaveEntity item = presenter.getLeaves().get(position);
                            //取消请假
                            presenter.cancelLeave(item.getId());
                            break;
                    }
                }
            });
            builder.show();
            return true;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list_activity);
        // initAdapter must run before initViews, because initViews reads statusItems and the
        // restored status to set the toolbar text, and binds the adapter to the list.
        initAdapter(savedInstanceState);

        initViews();
    }

    /**
     * 初始化相关
     */
    private void initAdapter(Bundle savedInstanceState){
        adapter = new TraineeLeaveAdapter(mContext, presenter.getLeaves());
        //恢复数据
        if (savedInstanceState != null) {
            // The status is restored before initViews sets the toolbar label, so a recreated
            // screen keeps its filter; the key must match the one written in onSaveInstanceState.
            presenter.setStatus1(savedInstanceState.getByte("status1"));
        }
        initStatusItems();
    }
    /**
     * 初始化请假状态弹出菜单项目
     */
    private void initStatusItems() {
        // Order matters: an item's index is the byte handed to presenter.setStatus1, and
        // getStatus1 is used as an index back into this list, so the status must stay within 0 to
        // 3.
        statusItems = new ArrayList<PopupListItem>();
        statusItems.add(new PopupListItem(getString(R.string.kb_all_label)));
        statusItems.add(new PopupListItem(getString(R.string.kb_wait_pass_label)));
        statusItems.add(new PopupListItem(getString(R.string.kb_pass_label)));
        statusItems.add(new PopupListItem(getString(R.string.kb_pass_not_label)));
    }
    /**
     * 初始化视图
     */
    private void initViews() {
        initToolbar(R.id.common_list_activity_toolbar);
        setToolbarTitle(R.string.trainee_leave_list_activity_title_label);
        showBackButton();
        // The toolbar action shows the label of the current status and opens the status popup when
        // tapped.
        setToolbarActionVisibility(View.VISIBLE);

        //显示当前状态
        setToolbarActionText(statusItems.get(presenter.getStatus1()).getText());
        //菜单显示
        setToolbarActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is built on the first tap and reused after that; by then
                // initStatusItems has filled the list its listener reads.
                if (statusPopup == null) {
                    statusPopup = new PopupListWindow(mActivity);
                    // Sizes are converted from dp to pixels: 195 dp wide and 49 + 30 = 79 dp high.
                    statusPopup.setPopupWidth(DensityUtils.dp2px(mContext, 195.0F));
                    statusPopup.setPopupHeight(DensityUtils.dp2px(mContext, 49 + 30));
                    statusPopup.setItemIconVisible(false);
                    statusPopup.setItems(statusItems);
                    statusPopup.setOnItemSelectedListener(new PopupListWindow.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(int position) {
                            // Rejects a position past the four items before it is narrowed to a
                            // byte.
                            if (statusItems == null || position >= statusItems.size()) {
                                return;
                            }
                            //设置值
                            presenter.setStatus1((byte) position);
                            // The label is read back through getStatus1 so it shows what the
                            // presenter stored; autoRefresh then reaches onRefreshBegin and
                            // reloads with the new filter.
                            setToolbarActionText(statusItems.get(presenter.getStatus1()).getText());
                            //刷新
                            ptrFrame.autoRefresh();
                        }
                    });
                }
                // The popup is anchored to the tapped toolbar action, with offsets of -15 dp and 5
                // dp converted to pixels.
                statusPopup.showBelow(view, -DensityUtils.dp2px(mContext, 15.0F), DensityUtils.dp2px(mContext, 5.0F));
            }
        });

        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.common_list_activity_container);

        //设置刷新头样式
        RefreshHeaderHelper.attachHeader(mContext, ptrFrame);

        // Every refresh, whether it comes from a pull or from autoRefresh, arrives here;
        // stopRefreshing ends the indicator once the presenter reports back.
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

                // Runs when the list reaches its end; stopLoadMore, disableLoadMore and
                // enableLoadMore are how the presenter reports the result.
                presenter.loadNextPage();
            }
        });

        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);

        // The empty view shows whenever the adapter has no rows; its image and HTML-formatted text
        // are set just below.
        listView.setEmptyView(findViewById(R.id.common_list_activity_empty));
        listView.setAdapter(adapter);

        emptyText = (TextView) findViewById(R.id.common_list_activity_empty_text);
        ((ImageView) findViewById(R.id.common_list_activity_empty_image)).setImageResource(R.mipmap.img_leave_empty);
        emptyText.setText(Html.fromHtml(getString(R.string.trainee_leave_list_activity_list_empty_label)));
        // The first load is posted through mHandler with a 50 ms delay, so it runs after onCreate
        // has returned, when ptrFrame is already set.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrame.autoRefresh();
            }
        }, 50);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the status filter is saved; the list itself is reloaded by the startup refresh
        // after recreation.
        outState.putByte("status1",presenter.getStatus1());
    }

    @Override
    public void stopRefreshing() {
        // Ends the pull-to-refresh indicator started by a pull or by autoRefresh.
        ptrFrame.refreshComplete();
    }

    @Override
    public void stopLoadMore() {
        listView.getMoreComplete();
    }

    @Override
    public void disableLoadMore() {
        // Tells the list there is no further page, so it stops asking for more.
        listView.setNoMore();
    }

    @Override
    public void enableLoadMore() {
        // Lets the list ask for the next page again when it reaches the end.
        listView.setHasMore();
    }

    @Override
    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showCancelSuccess() {
        // After a cancel, the whole list reloads through the normal refresh path, so the cancelled
        // entry's new state comes from the presenter.
        ptrFrame.autoRefresh();
    }
}
