/*
 * Hosts a stack of WebFragments in one container, each named by a tag taken from
 * System.nanoTime(). The first page comes from the "url" extra. UrlHolder events push a new page
 * onto the back stack. TagHolder events drop that page's title and make the top back-stack entry
 * current. TagTitleHolder events record and show a page's title. Menu items post TagWrapper and
 * SizeHolder events. Tags and titles are saved across recreation, and events are received only
 * between onResume and onPause.
 */
package com.solvelix.trainee.ph;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.solvelix.trainee.config.StoragePaths;
import com.solvelix.trainee.helper.AppHelper;
import com.solvelix.trainee.model.tag.SizeHolder;
import com.solvelix.trainee.model.tag.TagHolder;
import com.solvelix.trainee.model.tag.TagTitleHolder;
import com.solvelix.trainee.model.tag.TagWrapper;
import com.solvelix.trainee.model.tag.UrlHolder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebActivity extends BaseActivity  {
    private Context mContext = null;
    private FragmentManager fragmentManager = null;
    private Map<String, String> titles = null;
    /**
     * firstTag names the root page, which is added without a back-stack entry; currentTag names
     * the page on top.
     */
    private String firstTag = null, currentTag = null;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("first_tag", firstTag);
        outState.putString("last_tag", currentTag);
        // The cast holds for the HashMap created in initData.
        outState.putSerializable("titles", (Serializable) titles);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);
        initData(savedInstanceState);
        initViews();
    }

    private void initData(Bundle savedInstanceState) {
        mContext = this;
        fragmentManager = getSupportFragmentManager();
        if(savedInstanceState == null){
            // The root tag is not on the back stack, so the TagHolder handler falls back to it
            // when the stack is empty.
            firstTag = String.valueOf(System.nanoTime());
            currentTag = firstTag;
            titles = new HashMap<>();
        } else {
            firstTag = savedInstanceState.getString("first_tag");
            currentTag = savedInstanceState.getString("last_tag");
            titles = (Map<String, String>) savedInstanceState.getSerializable("titles");
        }
        // Cookies are cleared on every creation, including recreation.
        AppHelper.clearCookies(StoragePaths.getContext());
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initViews(){
        initToolbar(R.id.web_activity_toolbar);
        showBackButton();

        // On a fresh start the map is empty, so the title waits for the first TagTitleHolder
        // event.
        if(!titles.isEmpty())
            setToolbarTitle(titles.get(currentTag));

        // After recreation the FragmentManager has restored the pages, so the first one is added once.
        if (fragmentManager.findFragmentById(R.id.web_activity_webview_container) == null)
            fragmentManager.beginTransaction()
                    .add(R.id.web_activity_webview_container,
                            WebFragment.newInstance(getIntent().getStringExtra("url"), currentTag))
                    .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.web_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_web_activity_refresh:
                // Posts the current page's tag wrapped in a TagWrapper.
                EventBus.getDefault().post(new TagWrapper(currentTag));
                break;

            case R.id.menu_web_activity_fontsize:
                AppHelper.showFontSizeDialog(mContext, new AppHelper.FontSizeListener() {
                    @Override
                    public void onFontSizeChanged(int size) {
                        EventBus.getDefault().post(new SizeHolder(size));
                    }
                });
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Pages are added rather than replaced, so earlier pages stay underneath. Each back-stack
     * entry is named by its tag, and the TagHolder handler reads that name back.
     */
    private void loadFragment(String url, String tag){
        this.currentTag = tag;
        fragmentManager.beginTransaction()
                .add(R.id.web_activity_webview_container, WebFragment.newInstance(url, tag))
                .addToBackStack(tag)
                .commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UrlHolder event) {
        // Each new page gets a fresh nanoTime tag.
        loadFragment(event.getUrl(), String.valueOf(System.nanoTime()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TagHolder event) {
        // The root page's title is kept. The top back-stack entry's name becomes current, e.g.
        // entries named A then B give B, and no entries give firstTag.
        if(!firstTag.equalsIgnoreCase(event.getTag()))
            titles.remove(event.getTag());

        int entryCount = fragmentManager.getBackStackEntryCount();
        if(entryCount > 0) {
            currentTag = fragmentManager.getBackStackEntryAt(entryCount - 1).getName();
        } else {
            currentTag = firstTag;
        }
        setToolbarTitle(titles.get(currentTag));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TagTitleHolder event) {
        // The title is stored under the event's tag and shown at once, even when that tag is not
        // currentTag.
        titles.put(event.getTag(), event.getTitle());
        setToolbarTitle(event.getTitle());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause means events posted while paused
        // never reach this activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }
}
