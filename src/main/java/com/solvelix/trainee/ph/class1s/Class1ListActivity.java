/*
 * Lists classes in pages, with the presenter owning the list and the adapter drawing that same
 * list. A pull starts presenter.refresh and reaching the end of the list starts
 * presenter.loadMore. The presenter reports back through ClassListView: showClasses redraws,
 * showHasMore and showNoMore set the footer state, and the two error calls end whichever load is
 * running. Tapping a row reads the same shared list to find the class id to open.
 */
package com.solvelix.trainee.ph.class1s;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivolia.base.widgets.GetMoreListView;
import com.solvelix.trainee.adapter.ClassListAdapter;
import com.solvelix.trainee.classes.presenter.ClassListPresenter;
import com.solvelix.trainee.entities.Class1Entity;
import com.solvelix.trainee.helper.AppHelper;
import com.solvelix.trainee.helper.RefreshHeaderHelper;
import com.solvelix.trainee.ph.BaseActivity;
import com.solvelix.trainee.ph.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Paged list of all classes open for booking; tapping a row opens that class's detail page.
 */
public class Class1ListActivity extends BaseActivity implements ClassListPresenter.ClassListView {

    private PtrClassicFrameLayout ptrLayout = null;
    private GetMoreListView listView = null;
    private TextView emptyText = null;

    /**
     * Built at field initialisation with this activity as its view, before onCreate runs.
     */
    private ClassListPresenter presenter = new ClassListPresenter(this);
    private ClassListAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_list_activity);

        // The adapter shares the presenter's list, so showClasses only needs to notify it.
        adapter = new ClassListAdapter(mContext, presenter.getClasses());
        initView();
    }

    private void initView() {
        initToolbar(R.id.common_list_activity_toolbar);
        setToolbarTitle(R.string.class1_list_activity_title_label);
        showBackButton();

        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.common_list_activity_container);
        // The pull header comes from RefreshHeaderHelper, so every list screen uses the same one.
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
                // The position is used directly as an index into the shared list, so rows and list
                // entries must stay in the same order.
                Class1Entity item = presenter.getClasses().get(position);
                AppHelper.openClass1ItemActivity(mContext, item.getId());
            }
        });
        // Shown in place of the list whenever the adapter has no rows.
        listView.setEmptyView(findViewById(R.id.common_list_activity_empty));
        listView.setAdapter(adapter);
        emptyText = (TextView) findViewById(R.id.common_list_activity_empty_text);
        ((ImageView) findViewById(R.id.common_list_activity_empty_image)).setImageResource(R.mipmap.img_my_class1_empty);
        // The empty text is run through Html.fromHtml, so markup in the string resource is
        // rendered.
        emptyText.setText(Html.fromHtml(getString(R.string.class1_list_activity_empty_label)));

        // The first load runs as an automatic pull 50 ms after setup.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Acts like a manual pull, so it also reaches onRefreshBegin and
                // presenter.refresh.
                ptrLayout.autoRefresh();
            }
        }, 50);
    }

    @Override
    public void showRefreshError() {
        // Ends the header animation so the user can pull again.
        ptrLayout.refreshComplete();
    }

    @Override
    public void showLoadMoreError() {
        // Ends the footer load so reaching the end can ask for more again.
        listView.getMoreComplete();
    }

    @Override
    public void showNoMore() {
        // Tells the list whether more pages exist; the presenter calls showNoMore or showHasMore
        // after each load.
        listView.setNoMore();
    }

    @Override
    public void showHasMore() {
        listView.setHasMore();
    }

    @Override
    public void showClasses() {
        adapter.notifyDataSetChanged();
    }
}
