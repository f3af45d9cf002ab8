/*
 * Shows a trainee's weight-related values in a tab, eight TextViews filled from one
 * TraineeDataEntity. The flow matches the other data tabs: a pull posts TraineeDataExtra for
 * MyDataItemActivity to reload. While started, the fragment listens for TraineeDataStub to stop
 * the spinner and TraineeDataHolder to refresh the numbers.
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

public class MyDataItemWeightFragment extends Fragment {

    private View rootView = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;

    /**
     * Bound in onCreateView and written only from the TraineeDataHolder handler; each needs a
     * matching id in my_data_item_weight_fragment, or its setText throws NullPointerException.
     */
    private TextView heightText = null;
    private TextView weightText = null;
    private TextView fatText = null;
    private TextView muscleText = null;
    private TextView boneText = null;
    private TextView moistureText = null;
    private TextView bodyfatText = null;
    private TextView bmiText = null;

    public static MyDataItemWeightFragment newInstance() {
        return new MyDataItemWeightFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_data_item_weight_fragment, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.my_data_item_weight_fragment_swipelayout);
        // Posting the event is all the pull does; the spinner stays on until a TraineeDataStub
        // event reaches onEvent.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                EventBus.getDefault().post(new TraineeDataExtra());
            }
        });
        swipeRefreshLayout.setColorSchemeResources(
                R.color.blue,
                R.color.blue,
                R.color.blue,
                R.color.blue
        );

        heightText = (TextView) rootView.findViewById(R.id.my_data_item_weight_fragment_height);
        weightText = (TextView) rootView.findViewById(R.id.my_data_item_weight_fragment_weight);
        fatText = (TextView) rootView.findViewById(R.id.my_data_item_weight_fragment_fat);
        muscleText = (TextView) rootView.findViewById(R.id.my_data_item_weight_fragment_muscle);
        boneText = (TextView) rootView.findViewById(R.id.my_data_item_weight_fragment_bone);
        moistureText = (TextView) rootView.findViewById(R.id.my_data_item_weight_fragment_moisture);
        bodyfatText = (TextView) rootView.findViewById(R.id.my_data_item_weight_fragment_bodyfat);
        bmiText = (TextView) rootView.findViewById(R.id.my_data_item_weight_fragment_bmi);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events arrive only while started, and the views
        // from onCreateView are already in place by then.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TraineeDataStub event) {
        // The annotation makes this run on the main thread, which changing the view requires.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TraineeDataHolder holder) {
        // The holder's data is used without a null check, so it must be present.
        TraineeDataEntity data = holder.getData();

        // Each value goes through kb_double_label under String.format rules, so the resource's
        // specifier must accept the getter's type, and a single edit to it changes all eight
        // lines.
        heightText.setText(getString(R.string.kb_double_label, data.getHeight()));
        weightText.setText(getString(R.string.kb_double_label, data.getWeight()));
        fatText.setText(getString(R.string.kb_double_label, data.getFat()));
        muscleText.setText(getString(R.string.kb_double_label, data.getMuscle()));
        boneText.setText(getString(R.string.kb_double_label, data.getBone()));
        moistureText.setText(getString(R.string.kb_double_label, data.getMoisture()));
        bodyfatText.setText(getString(R.string.kb_double_label, data.getBodyfat()));
        bmiText.setText(getString(R.string.kb_double_label, data.getBmi()));
    }
}
