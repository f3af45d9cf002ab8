// Stand-in for material-calendarview (com.prolificinteractive.materialcalendarview): one calendar day, compared by year, month and day.
package com.prolificinteractive.materialcalendarview;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Year, month and day have no public getYear, getMonth or getDay here, unlike the library, which
 * offers them.
 */
public final class CalendarDay {
    /** Month is zero-based, as in {@link Calendar#MONTH}. */
    final int year, month, day;

    CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static CalendarDay today() { return from(new Date()); }

    /** The day the date falls on in the default time zone; null for a null date. */
    public static CalendarDay from(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return new CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /** Midnight at the start of the day. */
    public Date getDate() { return new GregorianCalendar(year, month, day).getTime(); }

    public boolean isBefore(CalendarDay other) { return key() < other.key(); }

    public boolean isAfter(CalendarDay other) { return key() > other.key(); }

    int key() { return year * 10000 + month * 100 + day; }

    @Override
    public boolean equals(Object o) { return o instanceof CalendarDay && ((CalendarDay) o).key() == key(); }

    @Override
    public int hashCode() { return key(); }
}
