/*
 * Feeds MallCourseEntity items into an AdapterView as rows showing an image, name, order time and
 * period, using the my_mallcourse_list_item_view layout. It is built the same way as
 * MallCourseAdapter: display options are created once in the constructor and shared, a ViewHolder
 * is stored in each inflated row's tag, and bind refills every view for each position.
 */
package com.solvelix.trainee.mallcourse;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvelix.trainee.entities.MallCourseEntity;
import com.solvelix.trainee.ph.R;

import java.util.List;

public class MyMallCourseAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<MallCourseEntity> mCourses = null;
    private LayoutInflater mInflater = null;
    private DisplayImageOptions mImageOptions = null;

    public MyMallCourseAdapter(Context context, List<MallCourseEntity> courses) {
        mContext = context;
        mCourses = courses;
        mInflater = LayoutInflater.from(mContext);
        // Loading, empty-URL and failure states all show img_course_placeholder. Results are
        // cached in memory and on disk and decoded as RGB_565 to reduce bitmap memory.
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.img_course_placeholder)
                .showImageForEmptyUri(R.mipmap.img_course_placeholder)
                .showImageOnFail(R.mipmap.img_course_placeholder)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return mCourses.size();
    }

    @Override
    public Object getItem(int i) {
        return mCourses.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A new row and holder are created only when no recycled view is passed in; otherwise the
        // holder stored in the tag is reused.
        if (view == null) {
            view = mInflater.inflate(R.layout.my_mallcourse_list_item_view, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.bind(i, mCourses.get(i));
        return view;
    }

    private class ViewHolder {
        private View mRootView = null;
        private ImageView mImageView = null;
        private TextView mNameView = null;
        private TextView mOrderTimeView = null;
        private TextView mPeriodView = null;

        private MallCourseEntity mEntity = null;

        public ViewHolder(View rootView) {
            mRootView = rootView;
            mImageView = (ImageView) mRootView.findViewById(R.id.my_mallcourse_list_item_view_image);
            mNameView = (TextView) mRootView.findViewById(R.id.my_mallcourse_list_item_view_name);
            mOrderTimeView = (TextView) mRootView.findViewById(R.id.my_mallcourse_list_item_view_order_time);
            mPeriodView = (TextView) mRootView.findViewById(R.id.my_mallcourse_list_item_view_period);
        }

        public void bind(int position, MallCourseEntity entity) {
            mEntity = entity;
            // The image is requested on every bind, since the ImageView may still hold the image
            // of the row it showed before.
            ImageLoader.getInstance().displayImage(mEntity.getImage_url(), mImageView, mImageOptions);
            mNameView.setText(mEntity.getName());
            // Order time and period are inserted as arguments into their format strings, so each
            // resource controls the wording around its value.
            mOrderTimeView.setText(mContext.getString(R.string.my_mallcourse_activity_order_time_label, mEntity.getOrder_time()));
            mPeriodView.setText(mContext.getString(R.string.my_mallcourse_activity_period_label, mEntity.getPeriod()));
        }
    }
}
