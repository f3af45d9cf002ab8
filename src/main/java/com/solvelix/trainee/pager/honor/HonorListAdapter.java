/*
 * Binds honor entries to list rows showing each honor's name and time. Each getView call either
 * inflates a new row and pins a ViewHolder to its tag, or pulls the holder back from a recycled
 * row. It then writes the entry at that position into the holder's two TextViews.
 */
package com.solvelix.trainee.pager.honor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvelix.trainee.entities.TraineeHonorEntity;
import com.solvelix.trainee.ph.R;

import java.util.List;

/**
 * Rows of the user's honors: name and date. The list is the presenter's own, so a change shows
 * after notifyDataSetChanged.
 */
public class HonorListAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<TraineeHonorEntity> mHonors = null;
    private LayoutInflater mInflater = null;

    public HonorListAdapter(Context context, List<TraineeHonorEntity> honors) {
        mContext = context;
        mHonors = honors;
        // The context is used only here, to get the inflater.
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mHonors.size();
    }

    @Override
    public Object getItem(int i) {
        return mHonors.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are positions, so an id names a slot, not a particular honor.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = mInflater.inflate(R.layout.my_honor_list_item_view, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            // Every row this adapter builds has a holder in its tag, and with one row type a
            // recycled view is always one of them.
            holder = (ViewHolder) view.getTag();
        }
        holder.bind(mHonors.get(i));
        return view;
    }

    private class ViewHolder {
        private TextView mNameView = null;
        private TextView mTimeView = null;

        public ViewHolder(View rootView) {
            mNameView = (TextView) rootView.findViewById(R.id.my_honor_list_item_view_name);
            mTimeView = (TextView) rootView.findViewById(R.id.my_honor_list_item_view_time);
        }

        public void bind(TraineeHonorEntity entity) {
            mNameView.setText(entity.getName());
            mTimeView.setText(entity.getCreate_time());
        }
    }
}
