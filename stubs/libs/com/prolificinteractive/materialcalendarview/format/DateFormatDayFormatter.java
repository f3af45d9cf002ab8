// Stand-in for material-calendarview (com.prolificinteractive.materialcalendarview): labels a day cell with its day of month.
package com.prolificinteractive.materialcalendarview.format;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormatDayFormatter implements DayFormatter {
    private final DateFormat dateFormat = new SimpleDateFormat("d", Locale.getDefault());

    @Override
    public String format(CalendarDay day) { return dateFormat.format(day.getDate()); }
}
