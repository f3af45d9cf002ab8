/*
 * Shows one trainee's data as tabs over a ViewPager, taking the trainee id from the launching
 * intent's "id" extra and handing it to TraineeDetailPresenter. Setup runs once in onCreate, and
 * presenter.reload() is posted 50 ms later. While started, the activity is registered on EventBus
 * and reloads on each TraineeDataExtra event, which the pull-to-refresh handlers of this package's
 * data fragments post.
 */
package com.solvelix.trainee.ph.datas;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.solvelix.trainee.adapter.datas.MyDataItemPagerAdapter;
import com.solvelix.trainee.model.data.TraineeDataExtra;
import com.solvelix.trainee.ph.BaseActivity;
import com.solvelix.trainee.ph.R;
import com.solvelix.trainee.trainees.presenter.TraineeDetailPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyDataItemActivity extends BaseActivity implements TraineeDetailPresenter.TraineeDetailView {

    private TabLayout tabLayout = null;
    private ViewPager viewPager = null;

    private MyDataItemPagerAdapter adapter = null;

    private TraineeDetailPresenter presenter = new TraineeDetailPresenter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_data_item_activity);

        // initAdapter must run first because initView sets the adapter on the pager; swapping the
        // calls would pass null.
        initAdapter();
        initView();
    }

    private void initAdapter() {
        Intent intent = getIntent();
        presenter.setId(intent.getStringExtra("id"));

        adapter = new MyDataItemPagerAdapter(getSupportFragmentManager());
        String[] labels = getResources().getStringArray(R.array.data_type_label);
        adapter.setTitles(labels);
    }

    private void initView() {
        initToolbar(R.id.my_data_item_activity_toolbar);
        setToolbarTitle(R.string.my_data_item_activity_title_label);
        showBackButton();

        tabLayout = (TabLayout) findViewById(R.id.my_data_item_activity_tab);

        viewPager = (ViewPager) findViewById(R.id.my_data_item_activity_pager);
        // Keeps up to three pages on each side of the current one alive, so their fragments are
        // not destroyed as the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.reload();
            }
        }, 50);
    }

    @Override
    protected void onStop() {
        // Unregistering here and registering after super in onStart keep registration tied to the
        // started state, so the activity is never registered twice.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TraineeDataExtra event) {
        presenter.reload();
    }
}
