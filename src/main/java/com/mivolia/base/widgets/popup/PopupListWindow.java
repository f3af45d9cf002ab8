/*
 * Builds a PopupWindow around a plain ListView whose adapter reads the items list. setItems
 * refills that list and refreshes the rows, and a row tap dismisses the window before passing the
 * tapped position to the listener. The size wraps the content by default and can be fixed in
 * pixels with setPopupWidth and setPopupHeight.
 */
package com.mivolia.base.widgets.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivolia.base.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A PopupWindow that lists text items. Tapping one closes the popup and reports its position.
 * A tap outside closes it without a report.
 */
public class PopupListWindow extends PopupWindow {

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    /**
     * Kept as the Context for row views and for dp conversion in the adapter.
     */
    private final Activity activity;
    private final ListView listView;
    private final ItemAdapter adapter = new ItemAdapter();
    /**
     * The adapter reads this list directly, so it changes only through setItems, followed by
     * notifyDataSetChanged.
     */
    private final List<PopupListItem> items = new ArrayList<PopupListItem>();
    private OnItemSelectedListener onItemSelectedListener;

    public PopupListWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        listView = new ListView(activity);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is closed before the listener runs, so the listener may show it again
                // or open other UI without this one still showing.
                dismiss();
                // The list has no header rows, so position is the index into the items last passed
                // to setItems.
                if (onItemSelectedListener != null)
                    onItemSelectedListener.onItemSelected(position);
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background and focus let a tap outside or the back key close the popup.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setPopupWidth(int width) {
        setWidth(width);
    }

    public void setPopupHeight(int height) {
        setHeight(height);
    }

    /**
     * The rows are text alone, with no mark to show or hide.
     */
    public void setItemIconVisible(boolean visible) {
    }

    public void setItems(List<PopupListItem> list) {
        // The given elements are copied into this list, so later edits to the caller's list are
        // not seen; null empties the popup.
        items.clear();
        if (list != null)
            items.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    /**
     * Opens under the anchor, moved by the offsets in pixels.
     */
    public void showBelow(View anchor, int xOff, int yOff) {
        showAsDropDown(anchor, xOff, yOff);
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public PopupListItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change when the items change.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every row this adapter hands out is a TextView built below, so a recycled
            // convertView can be cast straight back.
            TextView row = (TextView) convertView;
            if (row == null) {
                int padding = DensityUtils.dp2px(activity, 12);
                row = new TextView(activity);
                row.setPadding(padding, padding, padding, padding);
                row.setTextColor(Color.parseColor("#212121"));
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            }
            row.setText(getItem(position).getText());
            return row;
        }
    }
}
