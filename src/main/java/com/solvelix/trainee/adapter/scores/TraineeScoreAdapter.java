/*
 * Feeds TraineeScoreEntity items into an AdapterView, one row per score with a grade icon, course
 * name, score text, teacher name and creation time. getView inflates a row only when no recycled
 * one is offered and stores a ViewHolder in its tag; bind then fills every view for the current
 * position. The score suffix is read from resources once in the constructor and appended to each
 * score.
 */
package com.solvelix.trainee.adapter.scores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvelix.trainee.entities.TraineeScoreEntity;
import com.solvelix.trainee.ph.R;

import java.util.List;

public class TraineeScoreAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<TraineeScoreEntity> mScores = null;
    private LayoutInflater mInflater = null;

    private String mScoreSuffix = null;

    public TraineeScoreAdapter(Context context, List<TraineeScoreEntity> scores) {
        mContext = context;
        mScores = scores;
        mInflater = LayoutInflater.from(mContext);
        // Fetched once here so that bind only concatenates, rather than loading the resource for
        // every row.
        mScoreSuffix = mContext.getString(R.string.kb_fen_label);
    }

    @Override
    public int getCount() {
        return mScores.size();
    }

    @Override
    public Object getItem(int i) {
        return mScores.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = mInflater.inflate(R.layout.my_score_list_item_view, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.bind(i, mScores.get(i));
        return view;
    }

    private class ViewHolder {
        private View mRootView = null;
        private ImageView mImageView = null;
        private TextView mCourseNameView = null;
        private TextView mScoreView = null;
        private TextView mTeacherNameView = null;
        private TextView mTimeView = null;

        private TraineeScoreEntity mEntity = null;

        public ViewHolder(View rootView) {
            mRootView = rootView;
            mImageView = (ImageView) mRootView.findViewById(R.id.my_score_list_item_view_image);
            mCourseNameView = (TextView) mRootView.findViewById(R.id.my_score_list_item_view_course_name);
            mScoreView = (TextView) mRootView.findViewById(R.id.my_score_list_item_view_score);
            mTeacherNameView = (TextView) mRootView.findViewById(R.id.my_score_list_item_view_teacher_name);
            mTimeView = (TextView) mRootView.findViewById(R.id.my_score_list_item_view_time);
        }

        public void bind(int position, TraineeScoreEntity entity) {
            mEntity = entity;
            // Three bands pick the icon: 85 and above gets icon_score_a, 60 to 84 gets
            // icon_score_b, and anything lower gets icon_score_c, so 84 gives b and 59 gives c.
            // Every branch sets an image, so a recycled row never keeps the icon of its previous
            // score.
            if (mEntity.getScore() >= 85) {
                mImageView.setImageResource(R.mipmap.icon_score_a);
            } else if (mEntity.getScore() >= 60 && mEntity.getScore() < 85) {
                mImageView.setImageResource(R.mipmap.icon_score_b);
            } else {
                mImageView.setImageResource(R.mipmap.icon_score_c);
            }
            mCourseNameView.setText(mEntity.getCourse_id_name());
            // String concatenation puts the number first and the suffix after it, so a score of 90
            // shows as 90 followed by the kb_fen_label text.
            mScoreView.setText(mEntity.getScore() + mScoreSuffix);
            mTeacherNameView.setText(mEntity.getTeacher_id_name());
            mTimeView.setText(mEntity.getCreate_time());
        }
    }
}
