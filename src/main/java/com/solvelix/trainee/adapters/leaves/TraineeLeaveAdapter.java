/*
 * Binds the user's leave requests to list rows showing the reason, a review-status label and the
 * create time. Rows are inflated against the parent without attaching. They are recycled through a
 * ViewHolder kept in each row's tag and rebound to the request at the given position on each
 * getView call.
 */
package com.solvelix.trainee.adapters.leaves;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvelix.trainee.entities.TraineeLeaveEntity;
import com.solvelix.trainee.ph.R;

import java.util.List;

/**
 * 我的请假列表: 请假事由、审核状态和申请时间。列表与 presenter 的 getLeaves() 是同一个对象。
 */
public class TraineeLeaveAdapter extends BaseAdapter {
    private Context mContext = null;
    /**
     * Read on each call rather than snapshotted, so count and rows follow the caller's list once
     * notifyDataSetChanged is called.
     */
    private List<TraineeLeaveEntity> mLeaves = null;
    private LayoutInflater mInflater = null;

    public TraineeLeaveAdapter(Context context, List<TraineeLeaveEntity> leaves) {
        mContext = context;
        mLeaves = leaves;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mLeaves.size();
    }

    @Override
    public Object getItem(int i) {
        return mLeaves.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so ids do not stay with a request if the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            // Passing the parent with attach false lets the row's layout parameters come from the
            // parent type, while ListView itself adds the row.
            view = mInflater.inflate(R.layout.trainee_leave_list_item_view, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.bind(mLeaves.get(i));
        return view;
    }

    private class ViewHolder {
        private TextView mDescView = null;
        private TextView mStatusView = null;
        private TextView mTimeView = null;

        public ViewHolder(View rootView) {
            mDescView = (TextView) rootView.findViewById(R.id.trainee_leave_list_item_view_desc1);
            mStatusView = (TextView) rootView.findViewById(R.id.trainee_leave_list_item_view_status);
            mTimeView = (TextView) rootView.findViewById(R.id.trainee_leave_list_item_view_time);
        }

        /**
         * 状态: 0 待审核, 1 已通过, 2 未通过 (与筛选菜单的顺序相同, 去掉"全部")
         */
        public void bind(TraineeLeaveEntity entity) {
            mDescView.setText(entity.getDesc1());
            // Any status other than 1 or 2 falls to the pending label, not only 0; for example, a
            // status of 5 shows as pending.
            switch (entity.getStatus1()) {
                case 1:
                    mStatusView.setText(R.string.kb_pass_label);
                    break;
                case 2:
                    mStatusView.setText(R.string.kb_pass_not_label);
                    break;
                default:
                    mStatusView.setText(R.string.kb_wait_pass_label);
                    break;
            }
            mTimeView.setText(entity.getCreate_time());
        }
    }
}
