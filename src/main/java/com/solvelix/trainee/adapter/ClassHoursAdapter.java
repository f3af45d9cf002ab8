/*
 * Shows class-hour rows in a list view, each row being a string array turned into a time range and
 * a class name. getView inflates the item layout only when no recycled view is given, keeps an
 * ItemHolder in the view's tag, and has the holder fill both text views from the row. When a row
 * has no name entry, the name falls back to a label picked by list position from a resource string
 * array loaded once in the constructor.
 */
package com.solvelix.trainee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvelix.trainee.ph.R;

import java.util.List;

public class ClassHoursAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<String[]> items = null;
	private LayoutInflater inflater = null;
	private String[] numberLabels = null;

	public ClassHoursAdapter(Context context, List<String[]> list) {
		this.mContext = context;
		this.items = list;
		this.inflater = LayoutInflater.from(this.mContext);
		// Loaded once here so that bind can index it by position without a resource lookup for
		// each row.
		this.numberLabels = this.mContext.getResources().getStringArray(R.array.numbers_10_mapping_label);
	}

	public int getCount() {
		return this.items.size();
	}

	public Object getItem(int position) {
		return this.items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.class1_item_activity_class_hours_item_view, null);
			holder = new ItemHolder(convertView);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder made for it, so its child views are not
			// looked up again.
			holder = (ItemHolder) convertView.getTag();
		}
		holder.bind(position, this.items.get(position));
		return convertView;
	}

	private class ItemHolder {
		private View view = null;
		private TextView nameText = null;
		private TextView timeText = null;
		private String[] row = null;

		public ItemHolder(View view) {
			this.view = view;
			this.nameText = (TextView) this.view.findViewById(R.id.class1_item_activity_class_hours_item_view_name);
			this.timeText = (TextView) this.view.findViewById(R.id.class1_item_activity_class_hours_item_view_time);
		}

		/**
		 * Rows with at least two entries show entries 0 and 1 as the start and end of the period,
		 * and rows with at least four show entry 3 as the name. For example, a two-entry row at
		 * position 1 gets a time range plus a name built from numberLabels[1].
		 */
		public void bind(int position, String[] row) {
			this.row = row;
			if (row.length >= 2) {
				this.timeText.setText(mContext.getString(R.string.class1_item_activity_time_period_label, this.row[0], this.row[1]));
			} else {
				this.timeText.setText("");
			}
			if (row.length >= 4) {
				this.nameText.setText(row[3]);
			} else {
				this.nameText.setText(mContext.getString(R.string.class1_item_activity_class_name_label, numberLabels[position]));
			}
		}
	}
}
