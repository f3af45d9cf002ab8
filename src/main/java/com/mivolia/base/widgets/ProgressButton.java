/*
 * A Button that switches between a normal state and a loading state, swapping its text and any
 * compound drawables given for loading. XML attributes supply the loading drawables, the loading
 * text, the starting state and whether clicks are disabled while loading. When any loading
 * drawable is given, parseAttributes sizes the drawables and applies the starting state.
 * showLoading saves the current drawables so that showNormal can put them back. While loading,
 * onDraw drives drawables that are not Animatable from a looping alpha animation, and it starts an
 * Animatable one once per showLoading.
 */
package com.mivolia.base.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.Button;

import com.mivolia.base.R;

import java.util.Arrays;

public class ProgressButton extends Button {

    // null drawable indicates no replacement
    // 0: left, 1: top, 2: right, 3: bottom
    private Drawable[] loadingDrawables;
    /**
     * Holds the drawables shown before loading, copied from getCompoundDrawables by showLoading.
     * It stays null until the first showLoading.
     */
    private Drawable[] defaultDrawables;
    private String loadingText, defaultText;

    /**
     * Built in prepareDrawables only when a loading drawable is not Animatable. One instance is
     * shared by every such slot.
     */
    private Animation animation;
    private Transformation transformation;
    private Context mContext = null;
    /**
     * Set by showLoading and cleared in onDraw once an Animatable drawable is started, so only the
     * first Animatable slot is started on each showLoading.
     */
    private boolean startPending;
    private boolean loading, autoDisableClickable;

    public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttributes(context, attrs);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public ProgressButton(Context context) {
        super(context);
        init(context);
    }

    /**
     * Restores the saved drawables if showLoading has run, re-enables clicks when
     * autoDisableClickable is set, and then shows defaultText.
     */
    public void showNormal() {
        if (defaultDrawables != null) {
            setCompoundDrawablesWithIntrinsicBounds(defaultDrawables[0], defaultDrawables[1], defaultDrawables[2], defaultDrawables[3]);
        }
        if (autoDisableClickable)
            setClickable(true);
        loading = false;
        updateText();
    }

    public void showLoading() {
        // The copy is taken only on entering loading or when nothing is saved yet. A second
        // showLoading therefore doesn't save the loading drawables as the defaults.
        if (!loading || defaultDrawables == null)
            defaultDrawables = Arrays.copyOf(getCompoundDrawables(), 4);
        // Each slot uses its loading drawable when one is given and otherwise keeps the saved
        // default. setCompoundDrawables relies on the bounds set earlier in prepareDrawables.
        setCompoundDrawables(loadingDrawables[0] == null ? defaultDrawables[0] : loadingDrawables[0],
                loadingDrawables[1] == null ? defaultDrawables[1] : loadingDrawables[1],
                loadingDrawables[2] == null ? defaultDrawables[2] : loadingDrawables[2],
                loadingDrawables[3] == null ? defaultDrawables[3] : loadingDrawables[3]);
        if (autoDisableClickable)
            setClickable(false);

        loading = true;
        // Tells onDraw to start the Animatable drawable on the next frame.
        startPending = true;
        updateText();
    }

    /**
     * Used by the one-argument constructor, which reads no attributes, so all four loading slots
     * stay null.
     */
    private void init(Context context) {
        this.mContext = context;
        loadingDrawables = new Drawable[4];
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        this.mContext = context;
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.ProgressButton);

        // Entries follow the compound-drawable order: left, top, right, bottom.
        loadingDrawables = new Drawable[]{
                t.hasValue(R.styleable.ProgressButton_loadingDrawableLeft) ? t.getDrawable(R.styleable.ProgressButton_loadingDrawableLeft) : null,
                t.hasValue(R.styleable.ProgressButton_loadingDrawableTop) ? t.getDrawable(R.styleable.ProgressButton_loadingDrawableTop) : null,
                t.hasValue(R.styleable.ProgressButton_loadingDrawableRight) ? t.getDrawable(R.styleable.ProgressButton_loadingDrawableRight) : null,
                t.hasValue(R.styleable.ProgressButton_loadingDrawableBottom) ? t.getDrawable(R.styleable.ProgressButton_loadingDrawableBottom) : null
        };
        loadingText = "";
        // Takes the text the Button already has from its own attributes, such as android:text.
        defaultText = getText().toString();
        if (t.hasValue(R.styleable.ProgressButton_loadingText))
            loadingText = t.getString(R.styleable.ProgressButton_loadingText);
        if (t.hasValue(R.styleable.ProgressButton_loading))
            loading = t.getBoolean(R.styleable.ProgressButton_loading, false);
        if (t.hasValue(R.styleable.ProgressButton_autoDisableClickable))
            autoDisableClickable = t.getBoolean(R.styleable.ProgressButton_autoDisableClickable, false);
        t.recycle();

        // With no loading drawable, no state is applied here. The loading flag is still stored, so
        // later calls to updateText follow it.
        if (hasLoadingDrawables()) {
            prepareDrawables();
            if (loading) {
                showLoading();
            } else {
                showNormal();
            }
        }
    }

    public void setDefaultText(String text) {
        defaultText = text;
        updateText();
    }

    public void setDefaultText(int id) {
        defaultText = mContext.getString(id);
        updateText();
    }

    public void setLoadingText(String text) {
        loadingText = text;
        updateText();
    }

    public void setLoadingText(int id) {
        loadingText = mContext.getString(id);
        updateText();
    }

    /**
     * Called after every change to either text or to the state, so the visible text always matches
     * the loading flag.
     */
    private void updateText() {
        if (!loading) {
            setText(defaultText);
        } else {
            setText(loadingText);
        }
    }

    /**
     * Returns true as soon as any one of the four slots is non-null.
     */
    private boolean hasLoadingDrawables() {
        boolean hasLoadingDrawables = false;
        for (int i = 0; i < loadingDrawables.length; ++i) {
            if (loadingDrawables[i] != null) {
                hasLoadingDrawables = true;
                break;
            }
        }

        return hasLoadingDrawables;
    }

    private void prepareDrawables() {
        for (int i = 0; i < loadingDrawables.length; ++i) {
            Drawable drawable = loadingDrawables[i];
            if (drawable != null) {
                // Bounds at the intrinsic size are required because showLoading uses
                // setCompoundDrawables, which takes the bounds as they are.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                if (!(drawable instanceof Animatable)) {
                    // Fades from 0 to 1 over 1000 ms and restarts without end. It is rebuilt for
                    // each slot that is not Animatable, so the last one built is the one shared.
                    animation = new AlphaAnimation(0f, 1f);
                    animation.setRepeatMode(Animation.RESTART);
                    animation.setRepeatCount(Animation.INFINITE);
                    animation.setDuration(1000);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setStartTime(Animation.START_ON_FIRST_FRAME);
                }
            }
        }
        transformation = new Transformation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!loading) return;

        final long drawingTime = getDrawingTime();

        for (int i = 0; i < loadingDrawables.length; ++i) {
            Drawable drawable = loadingDrawables[i];
            if (drawable != null) {
                if (!(drawable instanceof Animatable)) {
                    // Level is alpha times 10000. With the linear interpolator, 500 ms into a
                    // cycle gives alpha 0.5 and level 5000.
                    animation.getTransformation(drawingTime, transformation);
                    drawable.setLevel((int) (transformation.getAlpha() * 10000));
                    // Asks for another frame so that onDraw runs again and the level keeps moving
                    // while loading stays true.
                    ViewCompat.postInvalidateOnAnimation(this);  // keep looping
                }

                if (startPending && drawable instanceof Animatable) {
                    ((Animatable) drawable).start();
                    startPending = false;
                }
            }
        }
    }

    /**
     * The Boolean is unboxed, so on must not be null.
     */
    public void setLoadingState(Boolean on) {
        if (on) {
            showLoading();
        } else {
            showNormal();
        }
    }


    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Reapplies the text for the current state after the selection changes.
        updateText();
    }

}
