// Stand-in for AndroidPicker (cn.qqtheme.framework): picks one of a list of texts.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Arrays;

public class OptionPicker extends WheelPicker {

    public interface OnOptionPickListener {
        void onOptionPicked(int index, String item);
    }

    private final String[] options;
    private int selectedIndex = 0;
    private OnOptionPickListener listener;
    private NumberPicker wheel;

    public OptionPicker(Activity activity, String[] options) {
        super(activity);
        this.options = options;
    }

    /** Starts on this option when it is one of the list; otherwise on the first. */
    public void setSelectedItem(String item) {
        selectedIndex = Math.max(0, Arrays.asList(options).indexOf(item));
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) { this.listener = listener; }

    @Override
    protected View makeCenterView() {
        LinearLayout row = newRow();
        wheel = newWheel(row);
        setValues(wheel, options, selectedIndex);
        return row;
    }

    @Override
    protected void onSubmit() {
        selectedIndex = wheel.getValue();
        if (listener != null) {
            listener.onOptionPicked(selectedIndex, options[selectedIndex]);
        }
    }
}
