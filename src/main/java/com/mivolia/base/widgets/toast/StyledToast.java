/*
 * Builds a Toast whose view is replaced by a pill made in code: a horizontal LinearLayout on a
 * rounded GradientDrawable in the kind's colour, an optional white oval TextView holding a sign,
 * then the message in white. The four public methods only pick the colour and sign and hand
 * everything to make.
 */
package com.mivolia.base.widgets.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivolia.base.utils.DensityUtils;

/**
 * Toasts in four looks: a rounded bar in the kind's colour with white text, and with withIcon a
 * white round mark holding the kind's sign. The caller shows the returned Toast.
 */
public class StyledToast {

    private static final int ERROR_COLOR = Color.parseColor("#D32F2F");
    private static final int WARNING_COLOR = Color.parseColor("#EF6C00");
    private static final int INFO_COLOR = Color.parseColor("#1976D2");
    private static final int SUCCESS_COLOR = Color.parseColor("#388E3C");

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, withIcon, ERROR_COLOR, "✕");
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, withIcon, WARNING_COLOR, "!");
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, withIcon, INFO_COLOR, "i");
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, withIcon, SUCCESS_COLOR, "✓");
    }

    /**
     * The toast keeps the message as its text and gets the styled view in place of the default
     * one. Duration is Toast.LENGTH_SHORT (0) or LENGTH_LONG (1).
     */
    private static Toast make(Context context, CharSequence message, int duration, boolean withIcon, int color, String sign) {
        Toast toast = Toast.makeText(context, message, duration);

        // Sizes come from dp: at density 2 the bar has 24px side padding and 12px top and bottom
        // padding, a 40px corner radius, and a 40px icon with a 12px gap.
        int padding = DensityUtils.dp2px(context, 12);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(DensityUtils.dp2px(context, 20));
        layout.setBackground(background);

        if (withIcon) {
            int size = DensityUtils.dp2px(context, 20);
            TextView icon = new TextView(context);
            icon.setText(sign);
            icon.setGravity(Gravity.CENTER);
            // The sign is drawn in the bar's colour on the white oval, so it reads as that colour
            // showing through the mark.
            icon.setTextColor(color);
            icon.setTypeface(Typeface.DEFAULT_BOLD);
            icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            GradientDrawable mark = new GradientDrawable();
            mark.setShape(GradientDrawable.OVAL);
            mark.setColor(Color.WHITE);
            icon.setBackground(mark);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(size, size);
            iconParams.rightMargin = padding / 2;
            // Added before the text, so the mark sits on its left.
            layout.addView(icon, iconParams);
        }

        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        layout.addView(text);

        // setView replaces the standard toast layout; the returned toast is not shown until the
        // caller calls show.
        toast.setView(layout);
        return toast;
    }
}
