/*
 * Trainee profile screen. It asks ProfileEditPresenter to refresh, shows the returned
 * TraineeEntity in a collapsing header and a list of fields, and lets the user change the avatar,
 * sex, birthday, address and one description. Loading starts once from a post on the refresh
 * layout and again on each pull-to-refresh; showTrainee fills the views and done stops the refresh
 * spinner. Edits go out through pickers or other activities and reach the presenter through its
 * setters. Changed fields come back through onFieldUpdated, keyed by field name, while avatar and
 * description results return through onActivityResult under request codes 200 and 100.
 */
package com.solvelix.trainee.ph.trainees;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.qqtheme.framework.picker.OptionPicker;
import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

import com.mivolia.base.utils.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.solvelix.trainee.entities.TraineeEntity;
import com.solvelix.trainee.event.user.LinkHolder;
import com.solvelix.trainee.helper.AppHelper;
import com.solvelix.trainee.mediapicker.MediaPickerItem;
import com.solvelix.trainee.mediapicker.MediaPickerOptions;
import com.solvelix.trainee.mediapicker.activities.MediaPickerActivity;
import com.solvelix.trainee.ph.BaseActivity;
import com.solvelix.trainee.ph.R;
import com.solvelix.trainee.account2.ProfileEditPresenter;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 学员信息详情
 */

public class TraineeItemActivity extends BaseActivity implements ProfileEditPresenter.ProfileView {
    private SwipeRefreshLayout swipeRefresh = null;
    private AppBarLayout appBar = null;
    private CollapsingToolbarLayout collapsingToolbar = null;
    private NestedScrollView scrollView = null;
    private ImageView logoView = null;
    private ProgressBar loadingBar = null;
    private TextView nameView = null;
    private TextView pointView = null;
    private TextView coinView = null;
    private TextView campusView = null;
    private TextView traineeNumberView = null;
    private TextView phoneView = null;
    private TextView sexView = null;
    private TextView birthdayView = null;
    private TextView addressView = null;
    private TextView desc1View = null;

    /**
     * Created at field initialisation with this activity as its view. It holds the province, city
     * and county strings and the trainee entity that the address picker and the logo update read
     * back.
     */
    private ProfileEditPresenter presenter = new ProfileEditPresenter(this);

    private DisplayImageOptions imageOptions = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trainee_item_activity);

        initImageOptions();
        initViews();
    }

    /**
     * Loading, an empty URI and a failed load all fall back to the same default logo. The avatar
     * is drawn with a 1000 px corner radius and cached in memory and on disk. RGB_565 uses 2 bytes
     * per pixel instead of the 4 of ARGB_8888, at the cost of transparency.
     */
    private void initImageOptions() {
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.icon_trainee_logo).showImageForEmptyUri(R.mipmap.icon_trainee_logo).showImageOnFail(R.mipmap.icon_trainee_logo)
                .cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(1000)).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    private void initViews() {
        initToolbar(R.id.trainee_item_activity_toolbar);
        setToolbarTitle(R.string.trainee_item_activity_title_label);
        showBackButton();

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.trainee_item_activity_swipe_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }
        });
        swipeRefresh.setColorSchemeResources(R.color.blue, R.color.blue, R.color.blue, R.color.blue);
        appBar = (AppBarLayout) findViewById(R.id.trainee_item_activity_appbar_layout);
        // verticalOffset is 0 when the bar is fully expanded and negative as it collapses, so
        // pull-to-refresh is allowed only at the very top.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // when not expanded, disable swipe refresh layout
                if (verticalOffset >= 0) {
                    swipeRefresh.setEnabled(true);
                } else {
                    swipeRefresh.setEnabled(false);
                }
            }
        });
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.trainee_item_activity_collapsing_toolbar);
        // A fully transparent colour hides the title while expanded, so it appears only as the
        // toolbar collapses.
        collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);
        scrollView = (NestedScrollView) findViewById(R.id.trainee_item_activity_scrollview);
        // While a finger drags the content, refresh is turned off so a scroll is not read as a
        // pull; lifting or cancelling turns it back on. Returning false leaves the touch to the
        // scroll view itself.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        swipeRefresh.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        swipeRefresh.setEnabled(true);
                        break;
                }
                return false;
            }
        });
        logoView = (ImageView) findViewById(R.id.trainee_item_activity_logo);
        logoView.setOnClickListener(clickListener);
        loadingBar = (ProgressBar) findViewById(R.id.trainee_item_activity_loading);
        nameView = (TextView) findViewById(R.id.trainee_item_activity_name);
        pointView = (TextView) findViewById(R.id.trainee_item_activity_point);
        coinView = (TextView) findViewById(R.id.trainee_item_activity_coin);
        campusView = (TextView) findViewById(R.id.trainee_item_activity_campus);
        traineeNumberView = (TextView) findViewById(R.id.trainee_item_activity_trainee_number);
        phoneView = (TextView) findViewById(R.id.trainee_item_activity_phone);
        // Taps are taken on the row layouts rather than the value views. The description is the
        // exception: both its text and its row open the editor.
        findViewById(R.id.trainee_item_activity_layout_phone).setOnClickListener(clickListener);
        sexView = (TextView) findViewById(R.id.trainee_item_activity_sex);
        findViewById(R.id.trainee_item_activity_layout_sex).setOnClickListener(clickListener);
        birthdayView = (TextView) findViewById(R.id.trainee_item_activity_birthday);
        findViewById(R.id.trainee_item_activity_layout_birthday).setOnClickListener(clickListener);
        addressView = (TextView) findViewById(R.id.trainee_item_activity_address);
        findViewById(R.id.trainee_item_activity_layout_address).setOnClickListener(clickListener);
        desc1View = (TextView) findViewById(R.id.trainee_item_activity_desc1);
        desc1View.setOnClickListener(clickListener);
        findViewById(R.id.trainee_item_activity_layout_desc1).setOnClickListener(clickListener);

        // View.post runs the first load after the view is attached rather than inside onCreate.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                presenter.refresh();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.trainee_item_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the modify-password item is handled here. Every other item goes to the base class,
        // and its result is returned.
        boolean isConsume = true;

        switch (item.getItemId()) {
            case R.id.menu_trainee_item_activity_modify_password:
                AppHelper.openModifyPasswordActivity(mContext);
                break;
            default:
                isConsume = super.onOptionsItemSelected(item);
                break;
        }

        return isConsume;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.trainee_item_activity_logo:
                    MediaPickerOptions.MediaPickerOptionsBuilder builder = new MediaPickerOptions.MediaPickerOptionsBuilder();
                    int width = mContext.getResources().getInteger(R.integer.logo_width);
                    int height = mContext.getResources().getInteger(R.integer.logo_height);
                    // The crop ratio is set as (width*10/height):10 using integer division. For
                    // example, a 160 by 90 logo gives 1600/90 = 17, so the ratio is 17:10.
                    MediaPickerOptions options = builder
                            .selectPhoto()
                            .setCropped(true)
                            .setMultiSelect(false)
                            .setAspectX(width * 10 / height)
                            .setAspectY(10)
                            .setFixAspectRatio(true)
                            .build();
                    // Request code 200 is what onActivityResult matches to treat the result as a
                    // new avatar.
                    MediaPickerActivity.open(mActivity, 200, options);
                    break;
                case R.id.trainee_item_activity_layout_phone:
                    AppHelper.openModifyPhoneActivity(mContext);
                    break;
                case R.id.trainee_item_activity_layout_sex:
                    // Uses sex_label, the same array that showTrainee and onFieldUpdated index
                    // into, so a picked position and the label shown later line up.
                    OptionPicker picker = new OptionPicker(mActivity, getResources().getStringArray(R.array.sex_label));
                    picker.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
                    picker.setLineColor(ContextCompat.getColor(mContext, R.color.light_gray));
                    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(int position, String text) {
                            // sexView is not touched here. In this file it is set only by
                            // showTrainee and by onFieldUpdated for the sex key.
                            presenter.setSex(position);
                        }
                    });
                    picker.setSelectedItem(sexView.getText().toString());
                    picker.show();
                    break;
                case R.id.trainee_item_activity_layout_birthday:
                    cn.qqtheme.framework.picker.DatePicker datePicker = new cn.qqtheme.framework.picker.DatePicker(mActivity, 0);
                    datePicker.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
                    datePicker.setLineColor(ContextCompat.getColor(mContext, R.color.light_gray));
                    datePicker.setOnDatePickListener(new cn.qqtheme.framework.picker.DatePicker.OnYearMonthDayPickListener() {
                        @Override
                        public void onDatePicked(String year, String month, String day) {
                            // The picker gives year, month and day as strings. They are formatted
                            // with the kb_yearmothday_format_label resource before going to the
                            // presenter.
                            presenter.setBirthday(getString(R.string.kb_yearmothday_format_label, year, month, day));
                        }
                    });
                    datePicker.setRangeStart(1900, 1, 1);
                    Calendar calendar = Calendar.getInstance();
                    // Calendar.MONTH counts from 0 while the picker takes 1 to 12, hence the +1;
                    // for March, MONTH is 2 and 3 is passed. The range ends today.
                    datePicker.setRangeEnd(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

                    Date minDate = DateUtils.parseDate("1900-01-01", "yyyy-MM-dd");
                    // The shown birthday becomes the initial selection only if parsing does not
                    // return null and the date lies between the 1900 range start and now.
                    // Otherwise calendar still holds today and the picker opens there.
                    Date currentDate = DateUtils.parseDate(birthdayView.getText().toString(), "yyyy-MM-dd");
                    Date maxDate = new Date();
                    if (currentDate != null) {
                        if (currentDate.getTime() <= maxDate.getTime() && currentDate.getTime() >= minDate.getTime()) {
                            calendar.setTime(currentDate);
                        }
                    }
                    datePicker.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                    datePicker.show();
                    break;
                case R.id.trainee_item_activity_layout_address:
                    // With no province list the tap does nothing, because the picker is built from
                    // the presenter's list.
                    if (!presenter.isProvinceListEmpty()) {
                        cn.qqtheme.framework.picker.AddressPicker addressPicker = new cn.qqtheme.framework.picker.AddressPicker(mActivity,
                                presenter.getProvinceList());
                        addressPicker.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
                        addressPicker.setLineColor(ContextCompat.getColor(mContext, R.color.light_gray));
                        addressPicker.setOnAddressPickListener(new cn.qqtheme.framework.picker.AddressPicker.OnAddressPickListener() {
                            @Override
                            public void onAddressPicked(Province province, City city, County county) {
                                // Area names, not codes, go to the presenter. The address row
                                // changes only when onFieldUpdated delivers the area key.
                                presenter.setArea(province.getAreaName(), city.getAreaName(), county.getAreaName());
                            }
                        });
                        // showTrainee copies province, city and county into the presenter, so
                        // after a load the picker opens on the stored address.
                        if (presenter.getProvince() != null) {
                            addressPicker.setSelectedItem(presenter.getProvince(), presenter.getCity(), presenter.getCounty());
                        }
                        addressPicker.show();
                    }
                    break;
                case R.id.trainee_item_activity_layout_desc1:
                case R.id.trainee_item_activity_desc1:
                    // Opens the text editor with the current description and request code 100,
                    // which onActivityResult maps back to setDescription.
                    AppHelper.openTextareaActivity(mActivity, getString(R.string.trainee_item_activity_desc1_label), desc1View.getText().toString(), 512, 100);
                    break;
            }
        }
    };

    @Override
    public void done() {
        // Stops the pull-to-refresh spinner. This file never starts the spinner itself.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void showTrainee(TraineeEntity trainee) {
        // A null or empty logo URL shows the default logo through imageOptions.
        ImageLoader.getInstance().displayImage(trainee.getLogo_url(), logoView, imageOptions);
        nameView.setText(getString(R.string.trainee_item_activity_name_label, trainee.getName()));
        // Concatenating with an empty string makes setText receive text; an int argument would
        // instead be read as a string resource id.
        pointView.setText(trainee.getPoint() + "");
        coinView.setText(trainee.getCoin() + "");
        campusView.setText(trainee.getCampus_id_name());
        traineeNumberView.setText(trainee.getTrainee_number());
        phoneView.setText(trainee.getPhone());
        String[] sexLabels = getSexLabels();
        // A sex value outside the array falls back to label 0. For example, with a three-entry
        // array, both -1 and 3 show the first label.
        if (trainee.getSex() >= 0 && trainee.getSex() < sexLabels.length) {
            sexView.setText(sexLabels[trainee.getSex()]);
        } else {
            sexView.setText(sexLabels[0]);
        }
        birthdayView.setText(trainee.getBirthday());
        addressView.setText(AppHelper.joinWithSpace(trainee.getProvince(), trainee.getCity(), trainee.getCounty()));
        // Storing the area parts on the presenter lets the address picker preselect them later.
        presenter.setProvince(trainee.getProvince());
        presenter.setCity(trainee.getCity());
        presenter.setCounty(trainee.getCounty());
        desc1View.setText(trainee.getDesc1());
    }

    private String[] getSexLabels() {
        return getResources().getStringArray(R.array.sex_label);
    }

    @Override
    public void onFieldUpdated(String key, String value) {
        // Each key updates only its own view, and unknown keys are ignored. For sex, the value is
        // the index as text, so "1" shows sex_label[1].
        switch (key) {
            case "sex":
                sexView.setText(getSexLabels()[Integer.valueOf(value)]);
                break;
            case "birthday":
                birthdayView.setText(value);
                break;
            case "area":
                addressView.setText(value);
                break;
            case "desc1":
                desc1View.setText(value);
                break;
            case "logo_url":
                // The new logo URL is written into the presenter's trainee and saved. It is then
                // posted as a sticky LinkHolder, so subscribers that register later still receive
                // the latest value.
                TraineeEntity trainee = presenter.getTrainee();
                if (trainee != null) {
                    trainee.setLogo_url(value);
                    presenter.saveTrainee(trainee);
                }
                EventBus.getDefault().postSticky(new LinkHolder(value));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancelled picker or editor changes nothing.
        // Request 100 carries the edited description in the text extra, and request 200 carries
        // the picked media, of which only the first item is uploaded.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    presenter.setDescription(data.getStringExtra("text"));
                    break;
                case 200:
                    List<MediaPickerItem> selectedMedia = MediaPickerActivity.getSelectedMedia(data);
                    MediaPickerItem item = selectedMedia.get(0);
                    presenter.uploadImage(item.getPath(mContext));
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onImageUploaded(String url) {
        // The avatar view reloads from the new URL right away, after the presenter receives it.
        presenter.setLogoUrl(url);
        ImageLoader.getInstance().displayImage(url, logoView, imageOptions);
    }
}
