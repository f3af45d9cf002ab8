/*
 * Lets a trainee choose class hours on a calendar, enter a reason and submit a leave request.
 * LeaveCalendarPresenter holds the data: the hours list shows presenter.getSelectedHours, and the
 * three calendar decorators read the map from presenter.getStatusByDate, whose per-day counts the
 * item click handler edits in place. On start the activity shows the spinner and calls refresh;
 * the presenter answers with showHours, which narrows the calendar range and selects the first
 * day. The reason is edited in a separate text screen opened with request code 100 and read back
 * in onActivityResult; Confirm copies it into the presenter and calls submit, after which the
 * presenter reports through the toast, loading and onSubmitSuccess callbacks.
 */
package com.solvelix.trainee.ph.leaves;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mivolia.base.utils.DateUtils;
import com.mivolia.base.widgets.ProgressButton;
import com.mivolia.base.widgets.SListView;
import com.solvelix.trainee.calendar.decorators.ActiveDateDecorator;
import com.solvelix.trainee.calendar.decorators.MarkedDateDecorator;
import com.solvelix.trainee.calendar.decorators.SelectedDateDecorator;
import com.solvelix.trainee.calendar.decorators.TodayLabelFormatter;
import com.solvelix.trainee.entities.Class1Hours2Entity;
import com.solvelix.trainee.helper.AppHelper;
import com.solvelix.trainee.helper.ErrorToastHelper;
import com.solvelix.trainee.pager.leave.LeaveHoursAdapter;
import com.solvelix.trainee.ph.BaseActivity;
import com.solvelix.trainee.ph.R;
import com.solvelix.trainee.leave.LeaveCalendarPresenter;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.format.DateFormatTitleFormatter;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TraineeLeaveActivity extends BaseActivity implements LeaveCalendarPresenter.LeaveCalendarView{

    private SwipeRefreshLayout swipeRefresh = null;
    private TextView reasonText = null;
    private MaterialCalendarView calendar = null;
    private SListView hoursList = null;
    private ProgressButton confirmButton = null;
    private LeaveHoursAdapter hoursAdapter = null;

    /**
     * Created during construction, before onCreate, so initAdapter can read its hours.
     */
    private LeaveCalendarPresenter presenter = new LeaveCalendarPresenter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trainee_leave_activity);

        initAdapter();
        initViews();
    }

    private void initAdapter(){
        // No date is selected yet, so null is passed; the list is redrawn with
        // notifyDataSetChanged after each later selectDate call.
        hoursAdapter = new LeaveHoursAdapter(mContext, presenter.getSelectedHours(null));
    }

    private void initViews(){
        initToolbar(R.id.trainee_leave_activity_toolbar);
        setToolbarTitle(R.string.trainee_leave_activity_title_label);
        showBackButton();

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.trainee_leave_activity_swipelayout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }
        });
        // The same color is given four times so every phase of the spinner is blue.
        swipeRefresh.setColorSchemeResources(R.color.blue, R.color.blue, R.color.blue, R.color.blue);

        reasonText = (TextView) findViewById(R.id.trainee_leave_activity_leave_reason);

        findViewById(R.id.trainee_leave_activity_leave_reason_layout).setOnClickListener(clickListener);

        calendar = (MaterialCalendarView)findViewById(R.id.trainee_leave_activity_calender);
        // All three decorators are given the map from getStatusByDate; after the item click
        // handler changes a count in it, invalidateDecorators makes them re-evaluate each day.
        calendar.addDecorator(new MarkedDateDecorator(calendar, ContextCompat.getDrawable(mContext, R.drawable.day_view_choose_bg), presenter.getStatusByDate()));
        calendar.addDecorator(new ActiveDateDecorator(calendar, ContextCompat.getDrawable(mContext, R.drawable.day_view_leave_bg), presenter.getStatusByDate()));
        calendar.addDecorator(new SelectedDateDecorator(calendar, ContextCompat.getDrawable(mContext, R.drawable.day_view_selection_bg), presenter.getStatusByDate()));
        calendar.setTitleFormatter(new DateFormatTitleFormatter(new SimpleDateFormat("yyyy年MM月", Locale.getDefault())));
        calendar.setDayFormatter(new TodayLabelFormatter());
        // Single mode means onDateSelected sees at most one selected day at a time.
        calendar.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
        calendar.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView view, CalendarDay date, boolean selected) {
                // Re-evaluates every decorator so the highlight follows the new selection.
                view.invalidateDecorators();
                if(selected){
                    presenter.selectDate(date);
                }else {
                    // A tap on the selected day clears it, so the presenter is given no date.
                    presenter.selectDate(null);
                }
                hoursAdapter.notifyDataSetChanged();
            }
        });

        hoursList = (SListView)findViewById(R.id.trainee_leave_activity_class_hours);
        hoursList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items of this adapter are Class1Hours2Entity, each carrying its date as a
                // "yyyy-MM-dd" string.
                Class1Hours2Entity entity = (Class1Hours2Entity) hoursAdapter.getItem(position);

                // keep the per-day count of selected hours in step with the list
                CalendarDay date = CalendarDay.from(DateUtils.parseDate(entity.getDate(),"yyyy-MM-dd"));
                Map<CalendarDay, Byte> map = presenter.getStatusByDate();
                if(entity.isSelected()){
                    entity.setSelected(false);
                    if(map.containsKey(date)){
                        // Arithmetic on a Byte gives an int, so the result is cast back; for
                        // example a day stored as 2 becomes 1 when a selected hour is tapped and 3
                        // when an unselected one is.
                        map.put(date, (byte) (map.get(date) - 1));
                    }
                }else{
                    entity.setSelected(true);
                    // Only days already in the map get their count changed; a date missing from it
                    // is left out and only the entity's selected flag toggles.
                    if(map.containsKey(date)){
                        map.put(date, (byte) (map.get(date) + 1));
                    }
                }

                // The calendar is redrawn for the new count and the list for the changed checked
                // state.
                calendar.invalidateDecorators();
                hoursAdapter.notifyDataSetChanged();
            }
        });
        hoursList.setAdapter(hoursAdapter);

        confirmButton = (ProgressButton) findViewById(R.id.trainee_leave_activity_button_confirm);
        confirmButton.setOnClickListener(clickListener);

        // Posting waits until the layout is attached so the spinner can be shown;
        // setRefreshing(true) does not call the OnRefreshListener, so refresh is called by hand.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                presenter.refresh();
            }
        });
    }

    /**
     * Shared by the Confirm button and the reason row, and told apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.trainee_leave_activity_button_confirm:
                    // The current reason is copied before submit so the presenter checks the text
                    // on screen, not an older value.
                    presenter.setDesc1(reasonText.getText().toString());
                    presenter.submit();
                    break;
                case R.id.trainee_leave_activity_leave_reason_layout:
                    // Opens the text screen with the current reason; request code 100 matches the
                    // case in onActivityResult.
                    AppHelper.openTextareaActivity(mActivity, getString(R.string.trainee_leave_activity_desc1_label), reasonText.getText().toString(), 512, 100);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled edit changes neither the reason nor the button state.
        if(resultCode==RESULT_OK){
            switch (requestCode){
                case 100:
                    String text = data.getStringExtra("text");
                    // An empty result keeps the old reason on screen but disables Confirm; any
                    // non-empty text replaces the reason and enables it.
                    if(!TextUtils.isEmpty(text)){
                        reasonText.setText(text);
                        confirmButton.setEnabled(true);
                    }else{
                        confirmButton.setEnabled(false);
                    }
                    break;
            }
        }
        // Passed on for every result, including unhandled request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void hideLoading() {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void showHours(CalendarDay startDate, CalendarDay endDate, Map<CalendarDay, List<Class1Hours2Entity>> hours) {
        // With no hours the calendar range and selection stay as they were and only the redraws
        // below run.
        if(hours.size() > 0){
            calendar.state().edit().setMinimumDate(startDate).setMaximumDate(endDate).commit();
            calendar.setSelectedDate(startDate);
            // Called directly so the list shows the start day's hours as well as the calendar
            // marking it.
            presenter.selectDate(startDate);
        }
        calendar.invalidateDecorators();
        hoursAdapter.notifyDataSetChanged();
    }

    @Override
    public void showRemarkEmpty() {
        ErrorToastHelper.showInfoToast(getString(R.string.trainee_leave_activity_desc1_empty_error_label));
    }

    @Override
    public void showNoHoursSelected() {
        ErrorToastHelper.showInfoToast(getString(R.string.trainee_leave_activity_hours_empty_error_label));
    }

    @Override
    public void showSubmitting() {
        confirmButton.showLoading();
    }

    @Override
    public void hideSubmitting() {
        confirmButton.showNormal();
    }

    @Override
    public void onSubmitSuccess() {
        ErrorToastHelper.showSuccessToast(getString(R.string.trainee_leave_activity_leave_confirm_success_label));
        // Closes this screen once the success toast is shown.
        finish();
    }
}
