/*
 * Supplies the three fragment pages of one body-data record to a ViewPager. Position 0 gives the
 * weight page, 1 gives the measure page, and any other position gives the mark page; the count is
 * fixed at three. Tab titles come from an array the caller passes to setTitles, which must happen
 * before the pager asks for a title.
 */
package com.solvelix.trainee.adapter.datas;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solvelix.trainee.ph.datas.MyDataItemMarkFragment;
import com.solvelix.trainee.ph.datas.MyDataItemMeasureFragment;
import com.solvelix.trainee.ph.datas.MyDataItemWeightFragment;

/**
 * The three tabs of one body-data record: weight, measure and mark, in the order of the
 * data_type_label titles.
 */
public class MyDataItemPagerAdapter extends FragmentPagerAdapter {
    private String[] titles = null;

    public MyDataItemPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return MyDataItemWeightFragment.newInstance();
            case 1:
                return MyDataItemMeasureFragment.newInstance();
            default:
                return MyDataItemMarkFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Needs a titles array of at least three entries; with none set, this line throws a
        // NullPointerException.
        return titles[position];
    }
}
