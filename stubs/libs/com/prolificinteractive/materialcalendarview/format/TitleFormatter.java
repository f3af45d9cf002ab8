// Stand-in for material-calendarview (com.prolificinteractive.materialcalendarview): the text of the month title.
package com.prolificinteractive.materialcalendarview.format;

import com.prolificinteractive.materialcalendarview.CalendarDay;

public interface TitleFormatter {

    /** @param day the first day of the shown month */
    CharSequence format(CalendarDay day);
}
