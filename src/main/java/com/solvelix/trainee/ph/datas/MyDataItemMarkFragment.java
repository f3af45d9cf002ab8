/*
 * Shows the marks text of a trainee's data record in a tab and lets the user pull to refresh it.
 * It loads nothing itself: a pull posts a TraineeDataExtra event, which MyDataItemActivity turns
 * into a reload. The fragment then listens for TraineeDataStub to stop the spinner and
 * TraineeDataHolder to show the marks, receiving them only between onStart and onStop.
 */
package com.solvelix.trainee.ph.datas;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvelix.trainee.entities.TraineeDataEntity;
import com.solvelix.trainee.model.data.TraineeDataExtra;
import com.solvelix.trainee.model.data.TraineeDataHolder;
import com.solvelix.trainee.model.data.TraineeDataStub;
import com.solvelix.trainee.ph.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyDataItemMarkFragment extends Fragment {

    private View rootView = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;

    private TextView markText = null;

    public static MyDataItemMarkFragment newInstance() {
        return new MyDataItemMarkFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_data_item_mark_fragment, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.my_data_item_mark_fragment_swipelayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                EventBus.getDefault().post(new TraineeDataExtra());
            }
        });
        // The same color fills all four slots, so the spinner keeps one color throughout.
        swipeRefreshLayout.setColorSchemeResources(
                R.color.blue,
                R.color.blue,
                R.color.blue,
                R.color.blue
        );

        markText = (TextView) rootView.findViewById(R.id.my_data_item_mark_fragment_mark);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subscriptions are not sticky, so an event posted while the fragment is stopped is
        // lost; onCreateView has run before onStart, so the views the handlers touch exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TraineeDataStub event) {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TraineeDataHolder holder) {
        // The holder's data is used without a check, so it must be non-null; each event replaces
        // the previous text.
        TraineeDataEntity data = holder.getData();
        markText.setText(data.getMarks());
    }
}
