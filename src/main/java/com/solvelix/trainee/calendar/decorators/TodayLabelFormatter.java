/*
 * Day formatter that labels today as "今" and leaves every other day to the default date format.
 */
package com.solvelix.trainee.calendar.decorators;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.format.DateFormatDayFormatter;

/**
 * 将今天替换为今
 */
public class TodayLabelFormatter extends DateFormatDayFormatter {
    /**
     * The date is fixed when the formatter is created, so it keeps the same day if the formatter
     * is still in use after midnight.
     */
    private CalendarDay today = CalendarDay.today();

    @Override
    public String format(CalendarDay day) {
        return today.equals(day) ? "今" : super.format(day);
    }
}
