/*
 * Builds its own vertical LinearLayout with a header FrameLayout, where the zoom view fills the
 * space and the header view sits at the bottom, above a content FrameLayout. Touch handling
 * records the finger on every DOWN and takes downward drags at the top from children. While a pull
 * lasts, it resizes the header through its layout params, and on release it animates the header
 * back to a base height. At all other times ScrollView scrolls as usual.
 */
package com.mivolia.base.widgets.pulltozoomview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * ScrollView whose content is a header, the zoom view behind the header view, followed by the
 * scroll content view. Pulling down while scrolled to the top makes the header taller, so the zoom
 * view that fills it grows; releasing brings it back to its height. The layout that holds this view
 * must give it no children: it makes its own.
 */
public class PullToZoomScrollViewEx extends ScrollView {

    // Finger distance is halved, so the header grows at half the pull.
    private static final float PULL_RATIO = 2.0f;

    private final LinearLayout rootContainer;
    private final FrameLayout headerContainer;
    private final FrameLayout contentContainer;
    private View zoomView;
    private View headerView;
    private int headerHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private final int touchSlop;

    private float lastY;
    /**
     * Set to the DOWN position for the intercept test, then moved to where the pull begins, as the
     * origin of the height calculation.
     */
    private float pullStartY;
    private int zoomStartHeight;
    private boolean zooming;
    /**
     * The last return animation, cancelled when a new pull or a new header size starts so it does
     * not overwrite that height.
     */
    private ValueAnimator restoreAnimator;

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Fill viewport keeps the root at least as tall as this view when the content is short; no
        // overscroll effect runs, since a top drag resizes the header instead.
        setFillViewport(true);
        setOverScrollMode(OVER_SCROLL_NEVER);

        rootContainer = new LinearLayout(context);
        rootContainer.setOrientation(LinearLayout.VERTICAL);
        headerContainer = new FrameLayout(context);
        headerContainer.setClipChildren(true);
        contentContainer = new FrameLayout(context);
        rootContainer.addView(headerContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        rootContainer.addView(contentContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(rootContainer, new ScrollView.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The view drawn over the zoom view. It keeps the header's set height, at the bottom, while the
     * zoom view grows behind it.
     */
    public void setHeaderView(View view) {
        if (headerView != null)
            headerContainer.removeView(headerView);
        headerView = view;
        // Added after the zoom view, so it is drawn over it; its height is headerHeight, which
        // stays WRAP_CONTENT until setHeaderLayoutParams gives a size.
        if (view != null)
            headerContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, headerHeight, Gravity.BOTTOM));
    }

    /**
     * The view that fills the header, behind the header view, and grows with a pull.
     */
    public void setZoomView(View view) {
        if (zoomView != null)
            headerContainer.removeView(zoomView);
        zoomView = view;
        // Index 0 puts the zoom view under the header view whatever order the two setters are
        // called in.
        if (view != null)
            headerContainer.addView(view, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setScrollContentView(View view) {
        contentContainer.removeAllViews();
        if (view != null)
            contentContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Sets the header's size; its height is the one the header returns to after a pull.
     */
    public void setHeaderLayoutParams(LinearLayout.LayoutParams params) {
        // Stopping any animation and pull first means neither can overwrite the new height on its
        // next frame or move.
        if (restoreAnimator != null)
            restoreAnimator.cancel();
        zooming = false;
        headerHeight = params.height;
        // headerContainer keeps this params object, and later pull heights are written into it, so
        // the caller's object changes too.
        headerContainer.setLayoutParams(params);
        if (headerView != null) {
            FrameLayout.LayoutParams headerParams = (FrameLayout.LayoutParams) headerView.getLayoutParams();
            headerParams.height = headerHeight;
            headerView.setLayoutParams(headerParams);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Recorded here, before children or the intercept test see the event, so the start
            // point exists even when a child takes the DOWN.
            lastY = ev.getY();
            pullStartY = lastY;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A downward drag at the top is taken from the children even when the content is too short
     * to scroll.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Measured from the DOWN position: a drag more than touchSlop lower while scrollY is 0
        // starts the pull, whatever child is under the finger.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && getScrollY() == 0
                && ev.getY() - pullStartY > touchSlop) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                // A pull starts on the first downward move at the top once the header has been
                // laid out; the header's current height becomes the start height.
                if (!zooming && getScrollY() == 0 && y > lastY && headerContainer.getHeight() > 0) {
                    if (restoreAnimator != null)
                        restoreAnimator.cancel();
                    zooming = true;
                    pullStartY = lastY;
                    zoomStartHeight = headerContainer.getHeight();
                }
                lastY = y;
                if (zooming) {
                    // A fixed positive header height is the floor; WRAP_CONTENT and MATCH_PARENT
                    // are negative, so the height measured at the start of the pull is used
                    // instead.
                    int base = headerHeight > 0 ? headerHeight : zoomStartHeight;
                    // For a 600px header pulled from y 300 to 500, the height is 600 + 200 / 2 =
                    // 700; a first step under 2px adds 0, so it ends the pull at once.
                    int height = zoomStartHeight + (int) ((y - pullStartY) / PULL_RATIO);
                    if (height <= base) {
                        // Pushed back up past the start: scrolling takes over again.
                        setHeaderHeight(base);
                        zooming = false;
                    } else {
                        setHeaderHeight(height);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (zooming) {
                    zooming = false;
                    restoreHeader();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
        params.height = height;
        headerContainer.setLayoutParams(params);
    }

    /**
     * Animates the header back to its set height, or to the height it had when the pull began.
     */
    private void restoreHeader() {
        // During a pull this is a pixel height set by setHeaderHeight; after the animation the
        // header keeps a fixed pixel height even if it began as WRAP_CONTENT.
        final int from = headerContainer.getLayoutParams().height;
        final int to = headerHeight > 0 ? headerHeight : zoomStartHeight;
        restoreAnimator = ValueAnimator.ofInt(from, to);
        restoreAnimator.setDuration(200);
        restoreAnimator.setInterpolator(new DecelerateInterpolator());
        restoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        restoreAnimator.start();
    }
}
