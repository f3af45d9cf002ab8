/*
 * Calendar decorator that paints the given drawable behind each day whose entry in the date map is
 * above zero. Days absent from the map, or mapped to zero or a negative byte, stay plain.
 */
package com.solvelix.trainee.calendar.decorators;

import android.graphics.drawable.Drawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.Map;

/**
 * 启用日期修饰器
 */
public class ActiveDateDecorator implements DayViewDecorator {
    private MaterialCalendarView calendar = null;
    private Map<CalendarDay, Byte> dates = null;
    private Drawable drawable = null;

    public ActiveDateDecorator(MaterialCalendarView calendar, Drawable drawable, Map<CalendarDay, Byte> dates) {
        this.calendar = calendar;
        this.drawable = drawable;
        this.dates = dates;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // containsKey is checked first, so an absent day gives false. For a present day, a value
        // of 1 decorates and 0 does not.
        return dates.containsKey(day) ? dates.get(day) > 0 : false;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(drawable);
    }
}
