/*
 * A ListView that measures tall enough to hold all of its rows, so its full height is laid out
 * inside its parent.
 */
package com.mivolia.base.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SListView extends ListView {

    public SListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec, whose top two
        // bits hold the mode. With AT_MOST, the list is measured for every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
