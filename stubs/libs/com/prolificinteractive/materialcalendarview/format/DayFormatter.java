// Stand-in for material-calendarview (com.prolificinteractive.materialcalendarview): the label of a day cell.
package com.prolificinteractive.materialcalendarview.format;

import com.prolificinteractive.materialcalendarview.CalendarDay;

public interface DayFormatter {

    String format(CalendarDay day);
}
