// Stand-in for AndroidPicker (cn.qqtheme.framework): the bottom dialog with cancel/confirm bar that the pickers share.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Shows the subclass's wheels under a bar with a cancel and a confirm button. Confirm closes the
 * dialog and hands the wheels' values to the subclass, which calls the app's listener; cancel
 * only closes it.
 */
public abstract class WheelPicker {
    private final Activity activity;
    private int textColor = Color.BLACK;
    private int lineColor = Color.LTGRAY;

    protected WheelPicker(Activity activity) { this.activity = activity; }

    /** Colour of the wheels' text (Android 10 and later) and of the bar's buttons. */
    public void setTextColor(int textColor) { this.textColor = textColor; }

    /** Colour of the line between the bar and the wheels. */
    public void setLineColor(int lineColor) { this.lineColor = lineColor; }

    public void show() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(activity);
        Button cancel = barButton(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { dialog.dismiss(); }
        });
        Button confirm = barButton(android.R.string.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onSubmit();
            }
        });
        bar.addView(cancel);
        bar.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(confirm);
        root.addView(bar);

        View line = new View(activity);
        line.setBackgroundColor(lineColor);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        root.addView(makeCenterView());

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    /** The wheels, built anew for each show. */
    protected abstract View makeCenterView();

    /** Called on confirm with the wheels as the user left them. */
    protected abstract void onSubmit();

    private Button barButton(int text) {
        Button button = new Button(activity);
        button.setText(text);
        button.setTextColor(textColor);
        button.setBackgroundColor(Color.TRANSPARENT);
        return button;
    }

    protected NumberPicker newWheel(LinearLayout parent) {
        // The wheel is Android's NumberPicker, not the library's own drawn wheel view, so its look
        // and scrolling are the platform's.
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        // NumberPicker.setTextColor exists only from API 29, so on older versions the wheels keep
        // the theme's text colour, whereas the library's wheels take the colour on any version.
        if (Build.VERSION.SDK_INT >= 29) {
            wheel.setTextColor(textColor);
        }
        parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /** Shows the values (at least one) on the wheel with the given one selected. */
    protected static void setValues(NumberPicker wheel, String[] values, int index) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(values.length - 1);
        wheel.setDisplayedValues(values);
        wheel.setValue(Math.max(0, Math.min(index, values.length - 1)));
        wheel.setWrapSelectorWheel(false);
    }

    protected LinearLayout newRow() {
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER);
        return row;
    }
}
