// Stand-in for AndroidPicker (cn.qqtheme.framework): picks a year, month and day within a range.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Three wheels, year, month and day, kept within the range and the month's length. The listener
 * gets the year and the zero-padded month and day, e.g. "2001", "02", "09". Only the
 * year-month-day mode (0) is offered.
 */
public class DatePicker extends WheelPicker {
    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    private int[] start = {1900, 1, 1};
    private int[] end = {2100, 12, 31};
    private int[] selected;
    private OnYearMonthDayPickListener listener;
    private NumberPicker yearWheel, monthWheel, dayWheel;
    private int firstYear, firstMonth, firstDay;

    /**
     * mode is not read, so every mode gets the three wheels, where the library's year-month and
     * month-day modes leave one wheel out.
     */
    public DatePicker(Activity activity, int mode) {
        super(activity);
        Calendar today = Calendar.getInstance();
        selected = new int[]{today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)};
    }

    public void setRangeStart(int year, int month, int day) { start = new int[]{year, month, day}; }

    public void setRangeEnd(int year, int month, int day) { end = new int[]{year, month, day}; }

    public void setSelectedItem(int year, int month, int day) { selected = new int[]{year, month, day}; }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) { this.listener = listener; }

    @Override
    protected View makeCenterView() {
        LinearLayout row = newRow();
        yearWheel = newWheel(row);
        monthWheel = newWheel(row);
        dayWheel = newWheel(row);
        int key = Math.max(keyOf(start), Math.min(keyOf(selected), keyOf(end)));
        firstYear = start[0];
        setValues(yearWheel, numbers(start[0], end[0], "%d"), key / 10000 - firstYear);
        fillMonths(key / 100 % 100, key % 100);
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillMonths(firstMonth + monthWheel.getValue(), firstDay + dayWheel.getValue());
            }
        };
        yearWheel.setOnValueChangedListener(onChange);
        monthWheel.setOnValueChangedListener(onChange);
        return row;
    }

    /** Refills the month and day wheels for the chosen year, keeping month and day where possible. */
    private void fillMonths(int month, int day) {
        int year = firstYear + yearWheel.getValue();
        firstMonth = year == start[0] ? start[1] : 1;
        int lastMonth = year == end[0] ? end[1] : 12;
        month = Math.max(firstMonth, Math.min(month, lastMonth));
        setValues(monthWheel, numbers(firstMonth, lastMonth, "%02d"), month - firstMonth);

        firstDay = year == start[0] && month == start[1] ? start[2] : 1;
        int lastDay = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        if (year == end[0] && month == end[1]) {
            lastDay = Math.min(lastDay, end[2]);
        }
        setValues(dayWheel, numbers(firstDay, lastDay, "%02d"), day - firstDay);
    }

    @Override
    protected void onSubmit() {
        selected = new int[]{firstYear + yearWheel.getValue(), firstMonth + monthWheel.getValue(), firstDay + dayWheel.getValue()};
        if (listener != null) {
            listener.onDatePicked(String.valueOf(selected[0]), String.format(Locale.US, "%02d", selected[1]),
                    String.format(Locale.US, "%02d", selected[2]));
        }
    }

    private static int keyOf(int[] date) { return date[0] * 10000 + date[1] * 100 + date[2]; }

    private static String[] numbers(int from, int to, String format) {
        String[] values = new String[Math.max(1, to - from + 1)];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.format(Locale.US, format, from + i);
        }
        return values;
    }
}
