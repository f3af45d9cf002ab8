// Stand-in for material-calendarview (com.prolificinteractive.materialcalendarview): a month grid with range, single selection and decorators.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.format.DateFormatDayFormatter;
import com.prolificinteractive.materialcalendarview.format.DateFormatTitleFormatter;
import com.prolificinteractive.materialcalendarview.format.DayFormatter;
import com.prolificinteractive.materialcalendarview.format.TitleFormatter;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * A title row with previous/next buttons over a week-day row and a 6 x 7 grid of the shown
 * month's days (weeks start on Sunday). Days outside the minimum/maximum range are greyed and
 * cannot be tapped, and the month buttons stay within the range. In single selection mode a tap
 * on a day selects it (the only selected day, shown bold) and tells the listener;
 * {@link #setSelectedDate} selects without telling it. Every shown day runs through the
 * decorators in the order they were added; the last background set wins.
 */
public class MaterialCalendarView extends LinearLayout {
    /**
     * Only this mode is defined, and setSelectionMode ignores its argument; the library also
     * offers modes for no selection, several days and a range.
     */
    public static final int SELECTION_MODE_SINGLE = 1;

    private static final int DISABLED_COLOR = Color.rgb(0xBB, 0xBB, 0xBB);
    private static final int DAY_COLOR = Color.rgb(0x33, 0x33, 0x33);
    private static final int SELECTED_COLOR = Color.rgb(0x1E, 0x88, 0xE5);

    private final TextView titleView;
    private final Button previousButton, nextButton;
    private final TextView[] cells = new TextView[42];
    private final CalendarDay[] cellDays = new CalendarDay[42];
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    /** First day of the shown month. */
    private CalendarDay shownMonth;
    private CalendarDay minimumDate, maximumDate, selectedDate;
    private TitleFormatter titleFormatter = new DateFormatTitleFormatter(new SimpleDateFormat("LLLL yyyy"));
    private DayFormatter dayFormatter = new DateFormatDayFormatter();
    private OnDateSelectedListener listener;

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int cellHeight = (int) (40 * context.getResources().getDisplayMetrics().density);

        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        // Months change only through these buttons, while the library's pager also changes the
        // month by swiping.
        previousButton = monthButton("<", -1);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(16);
        titleView.setTextColor(DAY_COLOR);
        nextButton = monthButton(">", 1);
        titleRow.addView(previousButton);
        titleRow.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        titleRow.addView(nextButton);
        addView(titleRow);

        LinearLayout weekRow = new LinearLayout(context);
        String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
            TextView label = new TextView(context);
            label.setText(weekdays[i]);
            label.setGravity(Gravity.CENTER);
            label.setTextColor(DISABLED_COLOR);
            weekRow.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekRow);

        OnClickListener onDayClick = new OnClickListener() {
            @Override
            public void onClick(View v) { onDayClicked(cellDays[(Integer) v.getTag()]); }
        };
        for (int row = 0; row < 6; row++) {
            LinearLayout week = new LinearLayout(context);
            for (int col = 0; col < 7; col++) {
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setTag(row * 7 + col);
                cell.setOnClickListener(onDayClick);
                cells[row * 7 + col] = cell;
                week.addView(cell, new LayoutParams(0, cellHeight, 1));
            }
            addView(week);
        }
        CalendarDay today = CalendarDay.today();
        showMonth(today.year, today.month);
    }

    private Button monthButton(String text, final int step) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) { showMonth(shownMonth.year, shownMonth.month + step); }
        });
        return button;
    }

    /** Shows the month (zero-based, may overflow into the next/previous year). */
    private void showMonth(int year, int month) {
        Calendar calendar = new GregorianCalendar(year, month, 1);
        shownMonth = CalendarDay.from(calendar.getTime());
        int offset = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int length = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < cells.length; i++) {
            int day = i - offset + 1;
            cellDays[i] = day >= 1 && day <= length ? new CalendarDay(shownMonth.year, shownMonth.month, day) : null;
        }
        previousButton.setEnabled(minimumDate == null || monthKey(minimumDate) < monthKey(shownMonth));
        nextButton.setEnabled(maximumDate == null || monthKey(maximumDate) > monthKey(shownMonth));
        previousButton.setTextColor(previousButton.isEnabled() ? DAY_COLOR : DISABLED_COLOR);
        nextButton.setTextColor(nextButton.isEnabled() ? DAY_COLOR : DISABLED_COLOR);
        render();
    }

    private void render() {
        titleView.setText(titleFormatter.format(shownMonth));
        for (int i = 0; i < cells.length; i++) {
            CalendarDay day = cellDays[i];
            TextView cell = cells[i];
            cell.setText(day == null ? "" : dayFormatter.format(day));
            cell.setEnabled(day != null && isInRange(day));
            boolean selected = day != null && day.equals(selectedDate);
            cell.setSelected(selected);
            cell.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            cell.setTextColor(selected ? SELECTED_COLOR : cell.isEnabled() ? DAY_COLOR : DISABLED_COLOR);
            Drawable background = null;
            if (day != null) {
                DayViewFacade facade = new DayViewFacade();
                for (DayViewDecorator decorator : decorators) {
                    if (decorator.shouldDecorate(day)) {
                        decorator.decorate(facade);
                    }
                }
                background = facade.background;
                // Each cell draws its own copy, so the cells do not share bounds.
                if (background != null && background.getConstantState() != null) {
                    background = background.getConstantState().newDrawable(getResources());
                }
            }
            cell.setBackground(background);
        }
    }

    private void onDayClicked(CalendarDay day) {
        if (day == null || !isInRange(day)) {
            return;
        }
        selectedDate = day;
        render();
        if (listener != null) {
            listener.onDateSelected(this, day, true);
        }
    }

    private boolean isInRange(CalendarDay day) {
        return (minimumDate == null || !day.isBefore(minimumDate)) && (maximumDate == null || !day.isAfter(maximumDate));
    }

    private static int monthKey(CalendarDay day) { return day.year * 12 + day.month; }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        render();
    }

    /** Runs the decorators again over the shown days, for when what they decide on has changed. */
    public void invalidateDecorators() { render(); }

    /** Single selection is the only mode offered. */
    public void setSelectionMode(int mode) { }

    public void setSelectedDate(CalendarDay date) {
        selectedDate = date;
        render();
    }

    /** The selected day, or null. */
    public CalendarDay getSelectedDate() { return selectedDate; }

    public void setTitleFormatter(TitleFormatter formatter) {
        titleFormatter = formatter;
        render();
    }

    public void setDayFormatter(DayFormatter formatter) {
        dayFormatter = formatter;
        render();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) { this.listener = listener; }

    /** The current range, to be changed through {@link State#edit()}. */
    public State state() { return new State(); }

    public class State {
        final CalendarDay minimumDate = MaterialCalendarView.this.minimumDate;
        final CalendarDay maximumDate = MaterialCalendarView.this.maximumDate;

        public StateBuilder edit() { return new StateBuilder(this); }
    }

    public class StateBuilder {
        private CalendarDay minimumDate, maximumDate;

        StateBuilder(State state) {
            minimumDate = state.minimumDate;
            maximumDate = state.maximumDate;
        }

        public StateBuilder setMinimumDate(CalendarDay day) {
            minimumDate = day;
            return this;
        }

        public StateBuilder setMaximumDate(CalendarDay day) {
            maximumDate = day;
            return this;
        }

        /**
         * Applies the range. A selected day outside it is dropped, and a shown month outside it
         * gives way to the month of the minimum (or maximum) date.
         */
        public void commit() {
            MaterialCalendarView view = MaterialCalendarView.this;
            view.minimumDate = minimumDate;
            view.maximumDate = maximumDate;
            if (selectedDate != null && !isInRange(selectedDate)) {
                selectedDate = null;
            }
            CalendarDay month = shownMonth;
            if (minimumDate != null && monthKey(month) < monthKey(minimumDate)
                    || maximumDate != null && monthKey(month) > monthKey(maximumDate)) {
                month = minimumDate != null ? minimumDate : maximumDate;
            }
            showMonth(month.year, month.month);
        }
    }
}
