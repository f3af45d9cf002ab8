/*
 * The "me" tab: a pull-to-zoom scroll view whose header shows either a login prompt or the user's
 * avatar, name and a radar chart of ability ratios, above a menu whose entries open other screens
 * through AppHelper. TraineeRatioPresenter supplies the login state and user, and delivers the
 * ratios to showRatios. onShow switches the header on every showing and asks for ratios until they
 * have been received. Between onStart and onStop the fragment takes sticky avatar-link events so
 * the avatar follows changes made elsewhere.
 */
package com.solvelix.trainee.ph.trainees;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivolia.base.utils.DensityUtils;
import com.mivolia.base.widgets.pulltozoomview.PullToZoomScrollViewEx;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.solvelix.trainee.account2.TraineeRatioPresenter;
import com.solvelix.trainee.event.user.LinkHolder;
import com.solvelix.trainee.helper.AppHelper;
import com.solvelix.trainee.ph.BaseMainFragment;
import com.solvelix.trainee.ph.MainActivity;
import com.solvelix.trainee.ph.R;
import com.solvelix.trainee.widgets.RadarView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我-主页
 */
public class MineFragment extends BaseMainFragment implements TraineeRatioPresenter.RatioView {
    private MainActivity mainActivity = null;
    private View rootView = null;
    private PullToZoomScrollViewEx scrollView = null;

    private View headerView = null;
    private View noLoginLayout = null;
    private View loginLayout = null;
    private ImageView logoImage = null;
    private TextView nameText = null;
    private RadarView radarView = null;

    private View zoomView = null;

    private View contentView = null;

    /**
     * Created with this fragment as its RatioView, so loaded ratios come back through showRatios.
     */
    private TraineeRatioPresenter presenter = new TraineeRatioPresenter(this);
    private DisplayImageOptions displayOptions = null;

    /**
     * Set in showRatios and cleared by a show while logged out. Until then, onCreate and
     * onCreateView rebuild their state and onShow keeps requesting ratios.
     */
    private boolean loaded = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mainActivity = (MainActivity) this.mContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!this.loaded) {
            // The default logo is shown while loading, for an empty address and on failure. Images
            // are cached in memory and on disk, drawn with a 1000-pixel corner radius, and decoded
            // as RGB_565, which uses 2 bytes per pixel and no alpha.
            this.displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.icon_trainee_logo)
                    .showImageForEmptyUri(R.mipmap.icon_trainee_logo)
                    .showImageOnFail(R.mipmap.icon_trainee_logo)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .displayer(new RoundedBitmapDisplayer(1000))
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same caching as onCreate: the whole view tree is built only while loaded is false, and
        // the cached rootView is reused otherwise.
        if (!this.loaded) {
            this.rootView = inflater.inflate(R.layout.mine_fragment, container, false);
            this.scrollView = (PullToZoomScrollViewEx) this.rootView;

            // 初始化headerView
            this.headerView = LayoutInflater.from(this.mContext).inflate(R.layout.mine_fragment_header, null);
            this.noLoginLayout = this.headerView.findViewById(R.id.mine_fragment_header_nologin);
            this.headerView.findViewById(R.id.mine_fragment_header_nologin_login).setOnClickListener(this.clickListener);
            this.loginLayout = this.headerView.findViewById(R.id.mine_fragment_header_login);
            this.logoImage = (ImageView) this.headerView.findViewById(R.id.mine_fragment_header_login_logo);
            this.logoImage.setOnClickListener(this.clickListener);
            this.nameText = (TextView) this.headerView.findViewById(R.id.mine_fragment_header_login_name);
            this.nameText.setOnClickListener(this.clickListener);
            this.radarView = (RadarView) this.headerView.findViewById(R.id.mine_fragment_header_login_powers);
            // Each radar vertex opens its own screen; vertices 1, 2 and 4 open the score list with
            // the different type values passed below, and any other position does nothing.
            this.radarView.setOnClickItemListener(new RadarView.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    switch (position) {
                        case 0:
                            AppHelper.openMyDataListActivity(mContext);
                            break;

                        case 1:
                            AppHelper.openMyScoreListActivity(mContext, 2);
                            break;

                        case 2:
                            AppHelper.openMyScoreListActivity(mContext, 3);
                            break;

                        case 3:
                            AppHelper.openMyHonorListActivity(mContext);
                            break;

                        case 4:
                            AppHelper.openMyScoreListActivity(mContext, 1);
                            break;

                        default:
                            break;
                    }
                }
            });

            // 设置Zoom View
            this.zoomView = LayoutInflater.from(this.mContext).inflate(R.layout.mine_fragment_zoom, null);

            // 设置内容View
            this.contentView = LayoutInflater.from(this.mContext).inflate(R.layout.mine_fragment_content, null);
            this.contentView.findViewById(R.id.mine_fragment_info).setOnClickListener(this.clickListener);
            this.contentView.findViewById(R.id.mine_fragment_mallcourse).setOnClickListener(this.clickListener);
            this.contentView.findViewById(R.id.mine_fragment_score).setOnClickListener(this.clickListener);
            this.contentView.findViewById(R.id.mine_fragment_data).setOnClickListener(this.clickListener);
            this.contentView.findViewById(R.id.mine_fragment_honor).setOnClickListener(this.clickListener);
            this.contentView.findViewById(R.id.mine_fragment_leave).setOnClickListener(this.clickListener);
            this.contentView.findViewById(R.id.mine_fragment_recommend).setOnClickListener(this.clickListener);
            this.contentView.findViewById(R.id.mine_fragment_setting).setOnClickListener(this.clickListener);

            // 设置PullToZoomView
            this.scrollView.setHeaderView(this.headerView);
            this.scrollView.setZoomView(this.zoomView);
            this.scrollView.setScrollContentView(this.contentView);
        }

        // Detaches the reused rootView from its old container, since adding a view that already
        // has a parent throws IllegalStateException.
        ViewGroup parent = (ViewGroup) this.rootView.getParent();
        if (parent != null) {
            parent.removeView(this.rootView);
        }
        return this.rootView;
    }

    @Override
    protected void onShow() {
        super.onShow();
        // This tab hides the toolbar, though the title is still set for it.
        this.mainActivity.getToolbar().setVisibility(View.GONE);
        this.mainActivity.setToolbarTitle(R.string.kb_mine_label);

        // Header height is 140 dp converted to pixels plus the toolbar's last laid-out height. On
        // a 3.0 density screen 140 dp is 420 px, so a 168 px toolbar gives 588 px. A toolbar that
        // has never been laid out adds 0.
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(mContext, 140.0F) + mainActivity.getToolbar().getHeight());
        this.scrollView.setHeaderLayoutParams(headerParams);
        if (this.presenter.isLoggedIn()) {
            this.loginLayout.setVisibility(View.VISIBLE);
            this.noLoginLayout.setVisibility(View.GONE);

            // Avatar and name are refreshed on every showing, so they follow the current user.
            ImageLoader.getInstance().displayImage(this.presenter.getUser().getLogo_url(), this.logoImage, this.displayOptions);
            this.nameText.setText(this.presenter.getUser().getName());

            // *** 加载用户能力数据
            if (!this.loaded) {
                // Ratios are requested only until the first showRatios. A show while logged out
                // sets loaded false, so they are loaded again after a later login.
                this.presenter.loadRatios();
            }
        } else {
            this.loginLayout.setVisibility(View.GONE);
            this.noLoginLayout.setVisibility(View.VISIBLE);
            // Clearing the flag means the next logged-in showing requests ratios again, and a
            // later onCreate or onCreateView would build their state anew.
            this.loaded = false;
        }
    }

    @Override
    public void showRatios(float[][] ratios) {
        // Row 0 holds each axis's maximum and row 1 the user's values, so the array needs at least
        // two rows; invalidate redraws the chart with them.
        this.radarView.setMaxs(ratios[0]);
        this.radarView.setValues(ratios[1]);
        this.radarView.invalidate();

        // Once ratios arrive, onShow stops requesting them while the user stays logged in.
        this.loaded = true;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.mine_fragment_header_nologin_login:
                    AppHelper.openLoginActivity(mContext);
                    break;

                // The menu entry, the avatar and the name all open the same profile screen.
                case R.id.mine_fragment_info:
                case R.id.mine_fragment_header_login_logo:
                case R.id.mine_fragment_header_login_name:
                    AppHelper.openTraineeItemActivity(mContext);
                    break;

                case R.id.mine_fragment_mallcourse:
                    AppHelper.openMyMallCourseListActivity(mContext);
                    break;

                case R.id.mine_fragment_score:
                    // The menu entry opens the score list with -1, unlike the radar vertices,
                    // which pass 1, 2 or 3.
                    AppHelper.openMyScoreListActivity(mContext, -1);
                    break;

                case R.id.mine_fragment_data:
                    AppHelper.openMyDataListActivity(mContext);
                    break;

                case R.id.mine_fragment_honor:
                    AppHelper.openMyHonorListActivity(mContext);
                    break;

                case R.id.mine_fragment_leave:
                    AppHelper.openTraineeLeaveListActivity(mContext);
                    break;

                case R.id.mine_fragment_recommend:
                    AppHelper.openRecommendActivity(mContext);
                    break;

                case R.id.mine_fragment_setting:
                    AppHelper.openSettingActivity(mContext);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onStop() {
        // Unregistering in onStop pairs with the registration in onStart, so events reach this
        // fragment only while it is started.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * 头像地址更新后重新显示头像
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(LinkHolder holder) {
        ImageLoader.getInstance().displayImage(holder.getUrl(), this.logoImage, this.displayOptions);
        // The sticky event is removed after use, so a later onStart does not load the same avatar
        // again.
        EventBus.getDefault().removeStickyEvent(LinkHolder.class);
    }
}
