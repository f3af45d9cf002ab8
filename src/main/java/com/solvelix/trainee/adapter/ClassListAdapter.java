/*
 * Shows a list of classes, each row with course image, period, class and course names, booking
 * status, teacher, classroom, time and head count. The adapter wraps a caller-owned list of
 * Class1Entity and reads it on every call, so the caller changes that list and then asks the list
 * view to refresh. getView reuses a recycled row when one is given, reaching its ClassListHolder
 * through the view tag, and bind rewrites every field of the row from the entity. Images load
 * through the shared ImageLoader instance with options built once in the constructor.
 */
package com.solvelix.trainee.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvelix.trainee.entities.Class1Entity;
import com.solvelix.trainee.ph.R;

import java.util.List;

/**
 * 课程列表适配器.
 */
public class ClassListAdapter extends BaseAdapter {
	/** 当前上下文对象 */
	private Context mContext = null;
	/** 课程列表项数据 */
	private List<Class1Entity> items = null;
	/** 布局加载器 */
	private LayoutInflater inflater = null;

	/** 图片加载器参数 */
	private DisplayImageOptions imageOptions = null;

	/**
	 * Instantiates a new class list adapter.
	 *
	 * @param context
	 *            the context 要操作的上下文对象
	 * @param list
	 *            the list 课程列表项数据集合
	 */
	public ClassListAdapter(Context context, List<Class1Entity> list) {
		this.mContext = context;
		this.items = list;
		this.inflater = LayoutInflater.from(this.mContext);
		// One placeholder covers loading, an empty URL and failure, so a recycled row shows it
		// rather than the previous entity's image. RGB_565 keeps two bytes per pixel with no alpha
		// channel, and results are cached both in memory and on disk.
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
		ClassListHolder holder = null;
		if (convertView == null) {
			// With a null parent the root layout params of the item layout are not resolved
			// against the list.
			convertView = this.inflater.inflate(R.layout.class1_list_item_view, null);
			holder = new ClassListHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ClassListHolder) convertView.getTag();
		}
		holder.bind(this.items.get(position));
		return convertView;
	}

	/**
	 * 课程列表项视图持有器.
	 */
	private class ClassListHolder {
		/** 列表项视图 */
		private View view = null;
		/** 图片 */
		private ImageView imageView = null;
		/** 期 */
		private TextView periodText = null;
		/** 班级名称 */
		private TextView classNameText = null;

		/** 所属课程 */
		private TextView courseNameText = null;
		/** 约课状态 */
		private TextView statusText = null;

		/** 老师 */
		private TextView teacherText = null;
		/** 教室 */
		private TextView classroomText = null;

		/** 上课时间 */
		private TextView timeText = null;
		/** 上课人数 */
		private TextView numbersText = null;

		/** 数据 */
		private Class1Entity entity = null;

		/**
		 * Instantiates a new class list holder.
		 *
		 * @param view
		 *            the view 操作的列表项视图
		 */
		public ClassListHolder(View view) {
			this.view = view;

			this.imageView = (ImageView) this.view.findViewById(R.id.class1_list_item_view_image);
			this.periodText = (TextView) this.view.findViewById(R.id.class1_list_item_view_period);
			this.classNameText = (TextView) this.view.findViewById(R.id.class1_list_item_view_class1_name);

			this.courseNameText = (TextView) this.view.findViewById(R.id.class1_list_item_view_course_name);

			this.statusText = (TextView) this.view.findViewById(R.id.class1_list_item_view_status1);

			this.teacherText = (TextView) this.view.findViewById(R.id.class1_list_item_view_teacher);
			this.classroomText = (TextView) this.view.findViewById(R.id.class1_list_item_view_classroom);

			this.timeText = (TextView) this.view.findViewById(R.id.class1_list_item_view_time);
			this.numbersText = (TextView) this.view.findViewById(R.id.class1_list_item_view_numbers);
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
			// Concatenating with an empty string yields text; passing the int directly would pick
			// the setText overload that treats it as a string resource id.
			this.periodText.setText("" + entity.getPeriod());
			this.classNameText.setText(entity.getName());
			this.courseNameText.setText(mContext.getString(R.string.kb_book_title_mark, entity.getCourse_id_name()));
			// Colour and text are reset first because the row may be recycled from an entity in
			// the doing state; without this, a status matching no case would keep the red colour
			// or the old label.
			this.statusText.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
			this.statusText.setText("");
			switch (this.entity.getAppointment()) {
			case Class1Entity.APPOINTMENT_CANNOT:
				this.statusText.setText(R.string.kb_class1_appointment_cannot_label);
				break;
			case Class1Entity.APPOINTMENT_FAILURE:
				this.statusText.setText(R.string.kb_class1_appointment_failure_label);
				break;
			case Class1Entity.APPOINTMENT_DEFAULT:
				this.statusText.setText(R.string.kb_class1_appointment_default_label);
				break;
			case Class1Entity.APPOINTMENT_DOING:
				this.statusText.setText(R.string.kb_class1_appointment_doing_label);
				// Only the doing state turns red; every other state keeps the gray set above.
				this.statusText.setTextColor(ContextCompat.getColor(mContext, R.color.red));
				break;
			case Class1Entity.APPOINTMENT_COMPLETE:
				this.statusText.setText(R.string.kb_class1_appointment_complete_label);
				break;
			default:
				break;
			}

			// A non-empty alternate teacher name takes precedence; null and empty both fall back
			// to the regular teacher, as TextUtils.isEmpty treats them alike.
			this.teacherText.setText(TextUtils.isEmpty(entity.getAlternate_teacher_id_name()) ? entity.getTeacher_id_name()
					: entity.getAlternate_teacher_id_name());

			// Same precedence rule for the classroom: the alternate wins only when it is
			// non-empty.
			this.classroomText.setText(TextUtils.isEmpty(entity.getAlternate_classroom_id_name()) ? entity.getClassroom_id_name()
					: entity.getAlternate_classroom_id_name());

			this.timeText.setText(mContext.getString(R.string.class1_list_activity_time_label, entity.getOpen_time(), entity.getClose_time()));
			// The head count is boxed so it can fill the format string's argument.
			this.numbersText.setText(mContext.getString(R.string.class1_list_activity_numbers_label, Integer.valueOf(entity.getNumbers())));
		}
	}
}
