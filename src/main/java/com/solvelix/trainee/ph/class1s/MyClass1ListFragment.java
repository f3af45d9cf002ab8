/*
 * Displays a paged list of class entries held by LoggedClassListPresenter inside a MainActivity
 * tab, with pull-to-refresh and scroll-to-load-more. Pulling calls presenter.refresh() and
 * reaching the list end calls presenter.loadMore(). The presenter answers through the
 * LoggedClassListView callbacks below, which stop the spinners, switch the load-more footer or
 * tell the adapter to redraw. The dataLoaded flag is shared state: once showClasses has run,
 * onCreate keeps the existing adapter, onCreateView hands back the views it built earlier, and
 * onShow no longer starts an automatic refresh.
 */
package com.solvelix.trainee.ph.class1s;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivolia.base.widgets.GetMoreListView;
import com.solvelix.trainee.adapter.MyClassListAdapter;
import com.solvelix.trainee.entities.Class1Entity;
import com.solvelix.trainee.helper.AppHelper;
import com.solvelix.trainee.helper.RefreshHeaderHelper;
import com.solvelix.trainee.ph.BaseMainFragment;
import com.solvelix.trainee.ph.MainActivity;
import com.solvelix.trainee.ph.R;
import com.solvelix.trainee.classes.presenter.LoggedClassListPresenter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

public class MyClass1ListFragment extends BaseMainFragment implements LoggedClassListPresenter.LoggedClassListView {

    /**
     * Set in onAttach by casting the base class's mContext, so the fragment must be hosted by
     * MainActivity; onShow uses it to drive the shared toolbar.
     */
    private MainActivity mainActivity = null;

    private View rootView = null;
    private PtrClassicFrameLayout ptrLayout = null;
    private GetMoreListView listView = null;
    private TextView emptyText = null;

    /**
     * Built in a field initializer, so the presenter already exists when onCreate hands its class
     * list to the adapter.
     */
    private LoggedClassListPresenter presenter = new LoggedClassListPresenter(this);
    private MyClassListAdapter adapter = null;

    private boolean dataLoaded = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mainActivity = (MainActivity) mContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!dataLoaded) {
            // The adapter gets the list the presenter returns, and showClasses only calls
            // notifyDataSetChanged, so a redraw shows whatever that list holds at that moment.
            adapter = new MyClassListAdapter(mContext, presenter.getClasses());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Once data has loaded, the views built by an earlier call are reused, which keeps list
        // contents and scroll state instead of inflating again.
        if (!dataLoaded) {
            rootView = inflater.inflate(R.layout.common_list_fragment, container, false);
            ptrLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.common_list_fragment_container);
            RefreshHeaderHelper.attachHeader(mContext, ptrLayout);
            // ptrLayout.autoRefresh() in onShow also ends up in this handler, so the first load
            // and manual pulls share one path into the presenter.
            ptrLayout.setPtrHandler(new PtrDefaultHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout ptrFrame) {
                    presenter.refresh();
                }
            });
            listView = (GetMoreListView) rootView.findViewById(R.id.common_list_fragment_list);
            listView.setOnGetMoreListener(new GetMoreListView.OnGetMoreListener() {
                @Override
                public void onGetMore() {
                    presenter.loadMore();
                }
            });
            listView.setOnItemClickListener(itemClickListener);
            listView.setEmptyView(rootView.findViewById(R.id.common_list_fragment_empty));
            listView.setAdapter(adapter);
            emptyText = (TextView) rootView.findViewById(R.id.common_list_fragment_empty_text);
            ImageView imgEmpty = (ImageView) rootView.findViewById(R.id.common_list_fragment_empty_image);
            imgEmpty.setImageResource(R.mipmap.img_my_class1_empty);
            emptyText.setText(Html.fromHtml(getString(R.string.my_class1_list_fragment_empty_label)));
        }
        // A reused rootView may still be attached to the container from an earlier view creation,
        // and Android lets a view have only one parent; returning it still attached would make the
        // later addView throw IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //必须调用以下代码，才能显示菜单
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.my_class1_list_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;

        // Only the appointment item is handled here and returns true to stop the event; every
        // other id falls back to the base implementation.
        switch (item.getItemId()) {
            case R.id.menu_my_class1_list_fragment_appointment:
                consumed = true;
                AppHelper.openClass1ListActivity(mContext);
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }

    @Override
    protected void onShow() {
        super.onShow();

        mainActivity.getToolbar().setVisibility(View.VISIBLE);
        mainActivity.setToolbarTitle(R.string.kb_home_label);
        mainActivity.setRightButton(R.mipmap.icon_header_leave, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.openTraineeLeaveActivity(mContext);
            }
        });

        // Skipped once data has arrived or while the presenter reports no login; the call is
        // deferred 50 ms on mHandler rather than run inside onShow.
        if (!dataLoaded && presenter.isLoggedIn()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptrLayout.autoRefresh();
                }
            }, 50);
        }
    }

    @Override
    public void showRefreshError() {
        // In this class refreshComplete is called only from this error path.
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
    public void showClasses() {
        adapter.notifyDataSetChanged();
        // dataLoaded starts false and nothing in this class sets it back, so from here on view
        // recreation reuses the adapter and views, and onShow stops auto-refreshing.
        dataLoaded = true;
    }

    /**
     * A field initializer, so the listener is non-null when onCreateView installs it. The click
     * position indexes the presenter's list directly; a position past its end throws
     * IndexOutOfBoundsException.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Class1Entity item = presenter.getClasses().get(position);
            AppHelper.openClass1ItemActivity(mContext, item.getId());
        }
    };
}
