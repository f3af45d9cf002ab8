// Stand-in for material-calendarview (com.prolificinteractive.materialcalendarview): a month title made by a DateFormat.
package com.prolificinteractive.materialcalendarview.format;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.DateFormat;

public class DateFormatTitleFormatter implements TitleFormatter {
    private final DateFormat dateFormat;

    public DateFormatTitleFormatter(DateFormat format) { dateFormat = format; }

    @Override
    public CharSequence format(CalendarDay day) { return dateFormat.format(day.getDate()); }
}
