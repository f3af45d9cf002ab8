/*
 * Feeds MallCourseEntity items into an AdapterView as course rows showing an image, name, period,
 * price and discount. One DisplayImageOptions object is built in the constructor and shared by all
 * rows. Each ViewHolder, kept in its row's tag, hands the entity's image URL to the shared
 * ImageLoader instance and fills the text views from formatted string resources.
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

public class MallCourseAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<MallCourseEntity> mCourses = null;
    private LayoutInflater mInflater = null;
    private DisplayImageOptions mImageOptions = null;

    public MallCourseAdapter(Context context, List<MallCourseEntity> courses) {
        mContext = context;
        mCourses = courses;
        mInflater = LayoutInflater.from(mContext);
        // The same placeholder covers loading, an empty URL and a failed load, so a row never
        // shows a blank picture. Images are cached in memory and on disk, and RGB_565 decodes them
        // at two bytes per pixel with no alpha, half the memory of ARGB_8888.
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
        if (view == null) {
            // Inflated with a null parent, so the layout attributes on the XML root are not
            // applied to the row.
            view = mInflater.inflate(R.layout.mallcourse_list_item_view, null);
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
        private TextView mPeriodView = null;
        private TextView mPriceView = null;
        private TextView mDiscountView = null;

        private MallCourseEntity mEntity = null;

        public ViewHolder(View rootView) {
            mRootView = rootView;
            mImageView = (ImageView) mRootView.findViewById(R.id.mallcourse_list_item_view_image);
            mNameView = (TextView) mRootView.findViewById(R.id.mallcourse_list_item_view_name);
            mPeriodView = (TextView) mRootView.findViewById(R.id.mallcourse_list_item_view_period);
            mPriceView = (TextView) mRootView.findViewById(R.id.mallcourse_list_item_view_price);
            mDiscountView = (TextView) mRootView.findViewById(R.id.mallcourse_list_item_view_discount);

        }

        public void bind(int position, MallCourseEntity entity) {
            mEntity = entity;
            // displayImage is called on every bind so that a recycled ImageView switches to this
            // row's image instead of keeping the previous one.
            ImageLoader.getInstance().displayImage(mEntity.getImage_url(), mImageView, mImageOptions);
            mNameView.setText(mEntity.getName());
            // Period, price and discount are passed as format arguments to their string resources,
            // which decide how each value is shown.
            mPeriodView.setText(mContext.getString(R.string.mallcourse_activity_period_label, mEntity.getPeriod()));
            mPriceView.setText(mContext.getString(R.string.kb_yuan_label, mEntity.getPrice()));
            mDiscountView.setText(mContext.getString(R.string.mallcourse_activity_discount_label, mEntity.getDiscount()));
        }
    }
}
