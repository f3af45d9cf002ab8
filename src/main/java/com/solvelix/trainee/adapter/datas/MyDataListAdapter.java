/*
 * Binds body-data records to list rows that show each record's name and create time. getView
 * inflates a row only when the list offers no view to recycle. It stores a ViewHolder in the row's
 * tag so the two TextViews are looked up once, then rebinds that holder to the record at the
 * current position on every call.
 */
package com.solvelix.trainee.adapter.datas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvelix.trainee.entities.TraineeDataEntity;
import com.solvelix.trainee.ph.R;

import java.util.List;

/**
 * Rows of the user's body-data records: name and the date each was taken. The list is the presenter's own,
 * so a change shows after notifyDataSetChanged.
 */
public class MyDataListAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<TraineeDataEntity> mDatas = null;
    private LayoutInflater mInflater = null;

    public MyDataListAdapter(Context context, List<TraineeDataEntity> datas) {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int i) {
        return mDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are only positions, so an id does not stay with a record when the list is reordered
        // or changed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = mInflater.inflate(R.layout.my_data_list_item_view, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            // A recycled row always carries the ViewHolder set when it was inflated, because this
            // adapter has only one row type.
            holder = (ViewHolder) view.getTag();
        }
        holder.bind(mDatas.get(i));
        return view;
    }

    private class ViewHolder {
        private TextView mNameView = null;
        private TextView mTimeView = null;

        public ViewHolder(View rootView) {
            mNameView = (TextView) rootView.findViewById(R.id.my_data_list_item_view_name);
            mTimeView = (TextView) rootView.findViewById(R.id.my_data_list_item_view_time);
        }

        /**
         * Either text may be null, which leaves that TextView blank.
         */
        public void bind(TraineeDataEntity entity) {
            mNameView.setText(entity.getName());
            mTimeView.setText(entity.getCreate_time());
        }
    }
}
