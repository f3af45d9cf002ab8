/*
 * A ViewPager whose touch handling is turned off while swipeLocked is set, so pages change only
 * through setCurrentItem calls from code. Both touch hooks return false when locked, so the pager
 * neither takes touches away from its child views nor drags pages itself.
 */
package com.mivolia.base.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 无手势的ViewPager
 * 继承自ViewPager，通过重写相应的方法,屏蔽触摸以及左右滑动
 */
public class NoScrollViewPager extends ViewPager {

    //true表示左右切换不可用
    private boolean swipeLocked = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines the event, so no drag starts. No member here changes
        // swipeLocked, so it stays true.
        if (swipeLocked) {
            return false;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Declining interception leaves each touch to the child views inside the current page.
        if (swipeLocked) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {

        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {

        super.setCurrentItem(item);
    }
}
