/*
 * Calendar decorator that paints its drawable behind every day present as a key in the date map,
 * whatever byte it holds. With the same map, it therefore covers every day that
 * ActiveDateDecorator marks, plus those mapped to zero or below.
 */
package com.solvelix.trainee.calendar.decorators;

import android.graphics.drawable.Drawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.Map;

/**
 * 标记了时间的日期修饰器
 */
public class MarkedDateDecorator implements DayViewDecorator {
    private MaterialCalendarView calendar = null;
    private Map<CalendarDay, Byte> dates = null;
    private Drawable drawable = null;

    public MarkedDateDecorator(MaterialCalendarView calendar, Drawable drawable, Map<CalendarDay, Byte> dates) {
        this.calendar = calendar;
        this.drawable = drawable;
        this.dates = dates;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Only key presence counts here, so a day mapped to 0 is still decorated.
        return dates.containsKey(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(drawable);
    }
}
