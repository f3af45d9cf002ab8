/*
 * Feeds a list of TraineeNoticeEntity items into an AdapterView, one row per notice showing its
 * name, creation time and content. getView reuses recycled rows by keeping a ViewHolder in each
 * row's tag, so the three TextViews are looked up once per inflated row and then rebound for every
 * position. The adapter reads the list it was given directly, so its count and rows follow
 * whatever that list holds when the view asks.
 */
package com.solvelix.trainee.adapter.notices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvelix.trainee.entities.TraineeNoticeEntity;
import com.solvelix.trainee.ph.R;

import java.util.List;

public class TraineeNoticeAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<TraineeNoticeEntity> mNotices = null;
    private LayoutInflater mInflater = null;

    private String mScoreSuffix = null;

    public TraineeNoticeAdapter(Context context, List<TraineeNoticeEntity> notices) {
        mContext = context;
        mNotices = notices;
        mInflater = LayoutInflater.from(mContext);
        mScoreSuffix = mContext.getString(R.string.kb_fen_label);
    }

    @Override
    public int getCount() {
        return mNotices.size();
    }

    @Override
    public Object getItem(int i) {
        return mNotices.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position, so it follows the slot in the list rather than a
        // particular notice.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A null view means no recycled row is on offer, so one is inflated and given a holder;
        // otherwise the holder stored in the tag is reused.
        if (view == null) {
            view = mInflater.inflate(R.layout.my_notice_list_item_view, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Binding runs on every call because a recycled row still shows the notice of the position
        // it held before.
        holder.bind(i, mNotices.get(i));
        return view;
    }

    private class ViewHolder {
        private View mRootView = null;
        private TextView mNameView = null;
        private TextView mCreateTimeView = null;
        private TextView mContentView = null;

        private TraineeNoticeEntity mEntity = null;

        public ViewHolder(View rootView) {
            mRootView = rootView;
            mNameView = (TextView) mRootView.findViewById(R.id.my_notice_list_item_view_name);
            mCreateTimeView = (TextView) mRootView.findViewById(R.id.my_notice_list_item_view_create_time);
            mContentView = (TextView) mRootView.findViewById(R.id.my_notice_list_item_view_content);
        }

        public void bind(int position, TraineeNoticeEntity entity) {
            mEntity = entity;
            mNameView.setText(mEntity.getName());
            mCreateTimeView.setText(mEntity.getCreate_time());
            mContentView.setText(mEntity.getContent());
        }
    }
}
