// Stand-in for material-calendarview (com.prolificinteractive.materialcalendarview): what a decorator may set on a day cell.
package com.prolificinteractive.materialcalendarview;

import android.graphics.drawable.Drawable;

public class DayViewFacade {
    /**
     * A null drawable is stored here, while the library's setBackgroundDrawable throws
     * IllegalArgumentException for null.
     */
    Drawable background;

    /** The cell's background; the last decorator to set it wins. */
    public void setBackgroundDrawable(Drawable drawable) { background = drawable; }
}
