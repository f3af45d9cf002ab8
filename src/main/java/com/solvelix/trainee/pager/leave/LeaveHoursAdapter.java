/*
 * Drives a ListView with two row types from one flat list of Class1Hours2Entity. Header rows carry
 * a course name; lesson rows carry a time span, a name or ordinal, and a checkbox mirroring the
 * entity's selected flag. A null hours array marks a header, and that one test decides both the
 * row layout and whether ListView lets the row be clicked.
 */
package com.solvelix.trainee.pager.leave;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solvelix.trainee.entities.Class1Hours2Entity;
import com.solvelix.trainee.ph.R;

import java.util.List;

/**
 * 某一天的课时列表: 课程的标题行(课程名称, 不可点击)和课时行(序号、时间段以及是否选中请假)。
 * 列表由调用者持有并原地刷新, 之后调用 notifyDataSetChanged。
 */
public class LeaveHoursAdapter extends BaseAdapter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_HOUR = 1;

    private Context mContext = null;
    private List<Class1Hours2Entity> mHours = null;
    private LayoutInflater mInflater = null;
    private String[] mNumberLabels = null;

    public LeaveHoursAdapter(Context context, List<Class1Hours2Entity> hours) {
        mContext = context;
        mHours = hours;
        mInflater = LayoutInflater.from(mContext);
        // Loaded once so that bind can map a zero-based lesson index to its label without a
        // resource lookup per row.
        mNumberLabels = mContext.getResources().getStringArray(R.array.numbers_10_mapping_label);
    }

    @Override
    public int getCount() {
        return mHours.size();
    }

    @Override
    public Object getItem(int i) {
        return mHours.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Two types make ListView recycle header views only into header rows and lesson views only
        // into lesson rows, which lets getView reuse the given view without checking its layout.
        return 2;
    }

    /**
     * 标题行没有课时内容
     */
    @Override
    public int getItemViewType(int position) {
        return mHours.get(position).getHours() == null ? TYPE_HEADER : TYPE_HOUR;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView consult isEnabled for each row instead of treating all
        // rows as clickable.
        return false;
    }

    /**
     * 只有课时行可以点击选中, 标题行不可点击
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_HOUR;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Class1Hours2Entity entity = mHours.get(i);
        if (getItemViewType(i) == TYPE_HEADER) {
            if (view == null) {
                // Header rows keep no holder, so the name TextView is found again on every bind.
                view = mInflater.inflate(R.layout.trainee_leave_hours_header_view, viewGroup, false);
            }
            ((TextView) view.findViewById(R.id.trainee_leave_hours_header_view_name)).setText(entity.getName());
            return view;
        }

        ViewHolder holder = null;
        if (view == null) {
            view = mInflater.inflate(R.layout.trainee_leave_hours_item_view, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.bind(entity);
        return view;
    }

    private class ViewHolder {
        private TextView mNameView = null;
        private TextView mTimeView = null;
        private CheckBox mCheckView = null;

        public ViewHolder(View rootView) {
            mNameView = (TextView) rootView.findViewById(R.id.trainee_leave_hours_item_view_name);
            mTimeView = (TextView) rootView.findViewById(R.id.trainee_leave_hours_item_view_time);
            mCheckView = (CheckBox) rootView.findViewById(R.id.trainee_leave_hours_item_view_check);
        }

        /**
         * 与课程详情的课时行相同: [0] 开始, [1] 结束, [3] 名称; 没有名称时显示第几节
         */
        public void bind(Class1Hours2Entity entity) {
            String[] row = entity.getHours();
            // The array is never null here, since getItemViewType sends null arrays to the header
            // branch. For example, an array holding only a start and an end fills the time label
            // and, being shorter than four, falls to the ordinal name.
            if (row.length >= 2) {
                mTimeView.setText(mContext.getString(R.string.class1_item_activity_time_period_label, row[0], row[1]));
            } else {
                mTimeView.setText("");
            }
            if (row.length >= 4) {
                mNameView.setText(row[3]);
            } else {
                int index = entity.getIndex();
                // An index inside the label array uses its label, and one past the end falls back
                // to the one-based number; for example, index 12 in a ten-entry array shows 13.
                mNameView.setText(mContext.getString(R.string.class1_item_activity_class_name_label,
                        index < mNumberLabels.length ? mNumberLabels[index] : String.valueOf(index + 1)));
            }
            // Set on every bind so a recycled row never keeps the previous lesson's tick.
            mCheckView.setChecked(entity.isSelected());
        }
    }
}
