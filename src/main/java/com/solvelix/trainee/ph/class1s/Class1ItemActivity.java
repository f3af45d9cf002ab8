/*
 * Shows one class whose id comes from the intent's "id" extra. onCreate hands the id to the
 * presenter, binds the hours adapter to the presenter's shared hour list and wires the views, and
 * a posted runnable starts the first reload. The presenter answers through ClassView: showClass
 * fills the texts, calendar range, hours and button, done stops the pull spinner, and showLoading
 * and hideLoading wrap a join or leave. The calendar decorators read the presenter's checked-day
 * state, so each change there is followed by invalidateDecorators and a notify of the hours
 * adapter.
 */
package com.solvelix.trainee.ph.class1s;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivolia.base.widgets.ProgressButton;
import com.mivolia.base.widgets.SListView;
import com.solvelix.trainee.adapter.ClassHoursAdapter;
import com.solvelix.trainee.calendar.decorators.MarkedDateDecorator;
import com.solvelix.trainee.calendar.decorators.SelectedDateDecorator;
import com.solvelix.trainee.calendar.decorators.TodayLabelFormatter;
import com.solvelix.trainee.classes.presenter.ClassPresenter;
import com.solvelix.trainee.entities.Class1Entity;
import com.solvelix.trainee.helper.AppHelper;
import com.solvelix.trainee.ph.BaseActivity;
import com.solvelix.trainee.ph.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.format.DateFormatTitleFormatter;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One class: its details, a calendar of its days with the hours of the picked day, and the button
 * that books the class or cancels the booking, as the class's action1 allows.
 */
public class Class1ItemActivity extends BaseActivity implements ClassPresenter.ClassView {

    private SwipeRefreshLayout swipeRefresh = null;
    private TextView nameText = null;
    private TextView courseNameText = null;
    private TextView teacherText = null;
    private TextView classroomText = null;
    private TextView timeText = null;
    private TextView numbersText = null;
    private MaterialCalendarView calendar = null;
    private SListView hoursList = null;
    private ProgressButton confirmButton = null;
    private ClassHoursAdapter hoursAdapter = null;

    /**
     * Built at field initialisation with this activity as its view, so it exists before onCreate.
     */
    private ClassPresenter presenter = new ClassPresenter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class1_item_activity);

        // A missing extra gives the presenter a null id.
        presenter.setId(getIntent().getStringExtra("id"));
        // The adapter keeps the presenter's shared hour list; loadHoursForDay refills it.
        hoursAdapter = new ClassHoursAdapter(mContext, presenter.getHoursForDay(null));
        initViews();
    }

    private void initViews() {
        initToolbar(R.id.class1_item_activity_toolbar);
        setToolbarTitle(R.string.class1_item_activity_title_label);
        showBackButton();

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.class1_item_activity_swipelayout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.reload();
            }
        });
        // The same colour four times, so the spinner does not cycle through colours.
        swipeRefresh.setColorSchemeResources(R.color.blue, R.color.blue, R.color.blue, R.color.blue);

        nameText = (TextView) findViewById(R.id.class1_item_activity_name);
        courseNameText = (TextView) findViewById(R.id.class1_item_activity_course_name);
        teacherText = (TextView) findViewById(R.id.class1_item_activity_teacher);
        classroomText = (TextView) findViewById(R.id.class1_item_activity_classroom);
        timeText = (TextView) findViewById(R.id.class1_item_activity_time);
        numbersText = (TextView) findViewById(R.id.class1_item_activity_numbers);

        calendar = (MaterialCalendarView) findViewById(R.id.class1_item_activity_calendar);
        // The class's days are marked; the picked one gets the selection background.
        calendar.addDecorator(new MarkedDateDecorator(calendar, ContextCompat.getDrawable(mContext, R.drawable.day_view_choose_bg), presenter.getCheckedByDay()));
        calendar.addDecorator(new SelectedDateDecorator(calendar, ContextCompat.getDrawable(mContext, R.drawable.day_view_selection_bg), presenter.getCheckedByDay()));
        // The month title is drawn with this fixed year-and-month pattern in the default locale.
        calendar.setTitleFormatter(new DateFormatTitleFormatter(new SimpleDateFormat("yyyy年MM月", Locale.getDefault())));
        calendar.setDayFormatter(new TodayLabelFormatter());
        // Single mode, so picking a day clears the previous one and tapping the picked day
        // deselects it.
        calendar.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
        calendar.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView view, CalendarDay date, boolean selected) {
                // Decorators read the presenter's state, so they must be re-run after each
                // selection change.
                view.invalidateDecorators();
                // A deselected day passes null. The shared list is refilled before the adapter is
                // told about it.
                presenter.loadHoursForDay(selected ? date : null);
                hoursAdapter.notifyDataSetChanged();
            }
        });

        hoursList = (SListView) findViewById(R.id.class1_item_activity_class_hours);
        hoursList.setAdapter(hoursAdapter);

        confirmButton = (ProgressButton) findViewById(R.id.class1_item_activity_button_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the two known action1 values do anything; any other value makes the tap a
                // no-op.
                byte action1 = presenter.getClassEntity().getAction1();
                if (action1 == Class1Entity.ACTION1_APPOINTMENT) {
                    presenter.joinClass();
                } else if (action1 == Class1Entity.ACTION1_CANCEL) {
                    presenter.leaveClass();
                }
            }
        });

        // setRefreshing(true) only shows the spinner, so the first load is started by hand.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                // The reload ends in done(), which hides the spinner shown here.
                presenter.reload();
            }
        });
    }

    @Override
    public void showClass(CalendarDay firstDay, CalendarDay lastDay, final Class1Entity entity) {
        nameText.setText(entity.getName());
        // The course name is formatted into the kb_book_title_mark string.
        courseNameText.setText(getString(R.string.kb_book_title_mark, entity.getCourse_id_name()));
        // the course name opens the course's page in the mall
        courseNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.openWebActivity(mContext, presenter.buildUrl(entity.getCourse_id()));
            }
        });
        // The alternate teacher, and below it the alternate classroom, wins when its name is
        // non-empty; otherwise the regular one is shown.
        teacherText.setText(TextUtils.isEmpty(entity.getAlternate_teacher_id_name()) ? entity.getTeacher_id_name()
                : entity.getAlternate_teacher_id_name());
        classroomText.setText(TextUtils.isEmpty(entity.getAlternate_classroom_id_name()) ? entity.getClassroom_id_name()
                : entity.getAlternate_classroom_id_name());
        timeText.setText(getString(R.string.class1_list_activity_time_label, entity.getOpen_time(), entity.getClose_time()));
        // Boxed so the count can fill the format argument of the string resource.
        numbersText.setText(getString(R.string.class1_list_activity_numbers_label, Integer.valueOf(entity.getNumbers())));

        // lastDay is null when the class has a single day.
        if (firstDay != null) {
            // With no lastDay the range collapses to firstDay alone; for example, a first day of
            // the 3rd and no last day allows only the 3rd to be picked.
            calendar.state().edit().setMinimumDate(firstDay).setMaximumDate(lastDay != null ? lastDay : firstDay).commit();
            calendar.setSelectedDate(firstDay);
        }
        // Runs even when firstDay is null, so the hour list always follows the newest class data.
        presenter.loadHoursForDay(firstDay);
        // The checked days may have changed with the new class, so the decorators are re-run and
        // the refilled hours redrawn.
        calendar.invalidateDecorators();
        hoursAdapter.notifyDataSetChanged();

        // The button's label matches what the click handler will do; other action1 values hide it,
        // just as the handler ignores them.
        switch (entity.getAction1()) {
            case Class1Entity.ACTION1_APPOINTMENT:
                confirmButton.setDefaultText(R.string.class1_item_activity_confirm_label);
                confirmButton.setVisibility(View.VISIBLE);
                break;
            case Class1Entity.ACTION1_CANCEL:
                confirmButton.setDefaultText(R.string.class1_item_activity_cancel_label);
                confirmButton.setVisibility(View.VISIBLE);
                break;
            default:
                confirmButton.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void done() {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void showLoading() {
        // Progress is shown on the button itself while a join or leave request runs.
        confirmButton.showLoading();
    }

    @Override
    public void hideLoading() {
        confirmButton.showNormal();
    }
}
