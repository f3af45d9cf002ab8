/*
 * Shows a trainee's body measurements in a tab, one TextView per value, all filled from a single
 * TraineeDataEntity. Like the other data tabs it loads nothing itself: a pull posts
 * TraineeDataExtra for MyDataItemActivity to reload. While started it listens for TraineeDataStub
 * to stop the spinner and TraineeDataHolder to fill the fields. Every value goes through the same
 * kb_double_label string resource.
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

public class MyDataItemMeasureFragment extends Fragment {

    private View rootView = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;

    /**
     * Each field is bound once in onCreateView to a view of my_data_item_measure_fragment and
     * written only in the TraineeDataHolder handler; the blank line splits them into the same two
     * groups used by the lookups and the setters.
     */
    private TextView bmrText = null;
    private TextView shoulderText = null;
    private TextView bustText = null;
    private TextView waistText = null;
    private TextView hipText = null;
    private TextView whrText = null;
    private TextView wristText = null;
    private TextView luacText = null;
    private TextView ruacText = null;
    private TextView thighText = null;
    private TextView calfText = null;

    /**
     * Adding a value here takes a new field, a lookup in onCreateView and a setter in the holder
     * handler, all matching one id in the layout.
     */
    private TextView vcText = null;
    private TextView rhtText = null;
    private TextView sbpText = null;
    private TextView dbpText = null;
    private TextView cftText = null;
    private TextView ulmstText = null;
    private TextView amstText = null;
    private TextView llmstText = null;
    private TextView flText = null;
    private TextView batText = null;

    public static MyDataItemMeasureFragment newInstance() {
        return new MyDataItemMeasureFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_data_item_measure_fragment, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.my_data_item_measure_fragment_swipelayout);
        // The pull does not refresh this fragment directly; it only posts an event, and the
        // spinner keeps turning until a TraineeDataStub event arrives.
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

        // findViewById returns null when the id is missing from the inflated layout, and the
        // matching setText in the holder handler would then throw NullPointerException.
        bmrText = (TextView) rootView.findViewById(R.id.my_data_item_measure_fragment_bmr);
        shoulderText = (TextView) rootView.findViewById(R.id.my_data_item_measure_fragment_shoulder);
        bustText = (TextView) rootView.findViewById(R.id.my_data_item_measure_fragment_bust);
        waistText = (TextView) rootView.findViewById(R.id.my_data_item_measure_fragment_waist);
        hipText = (TextView) rootView.findViewById(R.id.my_data_item_measure_fragment_hip);
        whrText = (TextView) rootView.findViewById(R.id.my_data_item_measure_fragment_whr);
        wristText = (TextView) rootView.findViewById(R.id.my_data_item_measure_fragment_wrist);
        luacText = (TextView) rootView.findViewById(R.id.my_data_item_measure_fragment_luac);
        ruacText = (TextView) rootView.findViewById(R.id.my_data_item_measure_fragment_ruac);
        thighText = (TextView) rootView.findViewById(R.id.my_data_item_measure_fragment_thigh);
        calfText = (TextView) rootView.findViewById(R.id.my_data_item_measure_fragment_calf);

        vcText = (TextView) rootView.findViewById(R.id.my_data_item_measure_fragment_vc);
        rhtText = (TextView) rootView.findViewById(R.id.my_data_item_measure_fragment_rht);
        sbpText = (TextView) rootView.findViewById(R.id.my_data_item_measure_fragment_sbp);
        dbpText = (TextView) rootView.findViewById(R.id.my_data_item_measure_fragment_dbp);
        cftText = (TextView) rootView.findViewById(R.id.my_data_item_measure_fragment_cft);
        ulmstText = (TextView) rootView.findViewById(R.id.my_data_item_measure_fragment_ulmst);
        amstText = (TextView) rootView.findViewById(R.id.my_data_item_measure_fragment_amst);
        llmstText = (TextView) rootView.findViewById(R.id.my_data_item_measure_fragment_llmst);
        flText = (TextView) rootView.findViewById(R.id.my_data_item_measure_fragment_fl);
        batText = (TextView) rootView.findViewById(R.id.my_data_item_measure_fragment_bat);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration spans onStart to onStop, so non-sticky events posted outside that window
        // are not delivered; onCreateView precedes onStart, so the fields are set when handlers
        // run.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TraineeDataStub event) {
        // The annotation delivers this on the main thread, so touching the view is allowed even
        // when the event was posted from a background thread.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TraineeDataHolder holder) {
        // The data is dereferenced without a check, so the holder must carry non-null data.
        TraineeDataEntity data = holder.getData();
        // getString with arguments formats the resource through String.format, so its specifier
        // must accept each getter's type; a %d specifier given a double, for example, throws
        // IllegalFormatConversionException. Editing that resource changes every value here and on
        // the weight tab.
        bmrText.setText(getString(R.string.kb_double_label, data.getBmr()));
        shoulderText.setText(getString(R.string.kb_double_label, data.getShoulder()));
        bustText.setText(getString(R.string.kb_double_label, data.getBust()));
        waistText.setText(getString(R.string.kb_double_label, data.getWaist()));
        hipText.setText(getString(R.string.kb_double_label, data.getHip()));
        whrText.setText(getString(R.string.kb_double_label, data.getWhr()));
        wristText.setText(getString(R.string.kb_double_label, data.getWrist()));
        luacText.setText(getString(R.string.kb_double_label, data.getLuac()));
        ruacText.setText(getString(R.string.kb_double_label, data.getRuac()));
        thighText.setText(getString(R.string.kb_double_label, data.getThigh()));
        calfText.setText(getString(R.string.kb_double_label, data.getCalf()));

        // Second block, matching the second group of fields; setter order has no effect since each
        // writes its own view.
        vcText.setText(getString(R.string.kb_double_label, data.getVc()));
        rhtText.setText(getString(R.string.kb_double_label, data.getRht()));
        sbpText.setText(getString(R.string.kb_double_label, data.getSbp()));
        dbpText.setText(getString(R.string.kb_double_label, data.getDbp()));
        cftText.setText(getString(R.string.kb_double_label, data.getCft()));
        ulmstText.setText(getString(R.string.kb_double_label, data.getUlmst()));
        amstText.setText(getString(R.string.kb_double_label, data.getAmst()));
        llmstText.setText(getString(R.string.kb_double_label, data.getLlmst()));
        flText.setText(getString(R.string.kb_double_label, data.getFl()));
        batText.setText(getString(R.string.kb_double_label, data.getBat()));
    }
}
