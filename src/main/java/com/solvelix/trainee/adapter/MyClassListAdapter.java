/*
 * Shows the user's own classes, each row with course image, period, names, teacher, classroom and
 * a time line whose form depends on the class status and how soon it starts. It reads a
 * caller-owned list of Class1Entity on every call and reuses recycled rows through a
 * MyClassListHolder stored in the view tag. For online classes bind compares the parsed class time
 * with the clock at bind time, so the countdown only changes when the list redraws. The progress
 * bar's visibility is set in every branch because a recycled row may arrive with it shown.
 */
package com.solvelix.trainee.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivolia.base.utils.DateUtils;
import com.solvelix.trainee.entities.Class1Entity;
import com.solvelix.trainee.helper.AppHelper;
import com.solvelix.trainee.ph.R;

import java.util.Date;
import java.util.List;

/**
 * 我的课程列表项适配器.
 */
public class MyClassListAdapter extends BaseAdapter {
	/** 当前上下文对象 */
	private Context mContext = null;
	/** 课程列表项数据 */
	private List<Class1Entity> items = null;
	/** 布局加载器 */
	private LayoutInflater inflater = null;
	/** 图片加载器参数 */
	private DisplayImageOptions imageOptions = null;

	/**
	 * Instantiates a new my class list adapter.
	 *
	 * @param context
	 *            the context 要操作的上下文对象
	 * @param list
	 *            the list 课程列表项数据集合
	 */
	public MyClassListAdapter(Context context, List<Class1Entity> list) {
		this.mContext = context;
		this.items = list;
		this.inflater = LayoutInflater.from(this.mContext);
		// Same placeholder and caching setup as the course list, so recycled rows show the
		// placeholder while a new image loads.
		this.imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.img_course_placeholder).showImageForEmptyUri(R.mipmap.img_course_placeholder).showImageOnFail(R.mipmap.img_course_placeholder)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyClassListHolder holder = null;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.my_class1_list_item_view, null);
			holder = new MyClassListHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MyClassListHolder) convertView.getTag();
		}
		holder.bind(this.items.get(position));
		return convertView;
	}

	/**
	 * 我的课程列表项列表持有器.
	 */
	private class MyClassListHolder {
		/** The view */
		private View view = null;
		/** 图片 */
		private ImageView imageView = null;
		/** 期 */
		private TextView periodText = null;
		/** 班级名称 */
		private TextView classNameText = null;

		/** 所属课程 */
		private TextView courseNameText = null;

		/** 老师 */
		private TextView teacherText = null;
		/** 教室 */
		private TextView classroomText = null;
		/** 上课时间 */
		private TextView classTimeText = null;
		/** 进度 */
		private ProgressBar progressBar = null;
		/** 数据 */
		private Class1Entity entity = null;

		/**
		 * Instantiates a new my class list holder.
		 *
		 * @param view
		 *            the view 要操作的视图
		 */
		public MyClassListHolder(View view) {
			this.view = view;
			this.imageView = (ImageView) this.view.findViewById(R.id.my_class1_list_item_view_image);
			this.periodText = (TextView) this.view.findViewById(R.id.my_class1_list_item_view_period);
			this.classNameText = (TextView) this.view.findViewById(R.id.my_class1_list_item_view_class1_name);
			this.courseNameText = (TextView) this.view.findViewById(R.id.my_class1_list_item_view_course_name);
			this.teacherText = (TextView) this.view.findViewById(R.id.my_class1_list_item_view_teacher);
			this.classroomText = (TextView) this.view.findViewById(R.id.my_class1_list_item_view_classroom);
			this.classTimeText = (TextView) this.view.findViewById(R.id.my_class1_list_item_view_class_time);
			this.progressBar = (ProgressBar) this.view.findViewById(R.id.my_class1_list_item_view_progress);

		}

		/**
		 * 绑定数据并显示内容至视图中.
		 *
		 * @param entity
		 *            要操作的数据对象
		 */
		public void bind(Class1Entity entity) {
			this.entity = entity;
			ImageLoader.getInstance().displayImage(entity.getCourse_id_image_url(), this.imageView, imageOptions);
			this.periodText.setText("" + entity.getPeriod());
			this.classNameText.setText(entity.getName());
			this.courseNameText.setText(mContext.getString(R.string.kb_book_title_mark, entity.getCourse_id_name()));

			// A non-empty alternate teacher or classroom name overrides the regular one; null or
			// empty falls back.
			this.teacherText.setText(TextUtils.isEmpty(entity.getAlternate_teacher_id_name()) ? entity.getTeacher_id_name()
					: entity.getAlternate_teacher_id_name());

			this.classroomText.setText(TextUtils.isEmpty(entity.getAlternate_classroom_id_name()) ? entity.getClassroom_id_name()
					: entity.getAlternate_classroom_id_name());

			// Offline shows the offline label, online runs the time logic, and any other status
			// value shows the closed label; only the countdown case leaves the progress bar
			// visible.
			switch (entity.getStatus1()) {
			case Class1Entity.STATUS1_OFFLINE:
				this.classTimeText.setText(mContext.getString(R.string.kb_class1_already_offline_label));
				this.progressBar.setVisibility(View.GONE);
				break;
			case Class1Entity.STATUS1_ONLINE:
				Date classDate = DateUtils.parseDate(entity.getClass_time());
				if (classDate != null) {
					// Seconds left until the class starts, negative once the start time has
					// passed.
					long currentDuration = (classDate.getTime() - new Date().getTime()) / 1000;
					// 距上课不足一天时显示倒计时进度
					if (currentDuration < (24 * 60 * 60) && currentDuration >= 0) {
						this.progressBar.setVisibility(View.VISIBLE);
						// Progress is the seconds already elapsed within the final day, so it
						// rises as the class nears: with two hours left, currentDuration is 7200
						// and progress is 86400 - 7200 = 79200. The value stays below 86400, so
						// the int cast cannot overflow.
						this.progressBar.setProgress((int) ((24 * 60 * 60) - currentDuration));
						// The formatted text goes through Html.fromHtml, so any HTML tags in the
						// string resource render as styling.
						this.classTimeText.setText(Html.fromHtml(mContext.getString(R.string.my_class1_list_fragment_rest_time_label,
								AppHelper.formatDuration(currentDuration))));
					} else {
						// Reached when the class has already started or is a day or more away; the
						// raw class time string is shown instead of a countdown.
						this.progressBar.setVisibility(View.GONE);
						this.classTimeText.setText(Html.fromHtml(mContext.getString(R.string.my_class1_list_fragment_class_time_label,
								entity.getClass_time())));
					}
				} else {
					// When no date comes back from the class time string, the none label is shown
					// and the bar hidden.
					this.classTimeText.setText(mContext.getString(R.string.kb_class1_none_label));
					this.progressBar.setVisibility(View.GONE);
				}
				break;
			default:
				this.classTimeText.setText(mContext.getString(R.string.kb_class1_already_close_label));
				this.progressBar.setVisibility(View.GONE);
				break;
			}
		}
	}

}
