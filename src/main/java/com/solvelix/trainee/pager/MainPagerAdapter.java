/*
 * Supplies the main screen's three pages to a ViewPager: position 0 is the class list, 1 the
 * notice list and 2 the user page, with getItem creating a new fragment each time it is called.
 */
package com.solvelix.trainee.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solvelix.trainee.ph.BaseMainFragment;
import com.solvelix.trainee.ph.class1s.MyClass1ListFragment;
import com.solvelix.trainee.ph.notices.MyNoticeListFragment;
import com.solvelix.trainee.ph.trainees.MineFragment;

/**
 * 主界面的滑动适配器.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Instantiates a new main pager adapter.
	 *
	 * @param fm
	 *            the fm
	 */
	public MainPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		BaseMainFragment fragment = null;
		// Positions outside 0 to 2 fall through and return null; getCount keeps the pager within
		// that range.
		switch (position) {
		case 0:
			fragment = new MyClass1ListFragment();
			break;
		case 1:
			fragment = new MyNoticeListFragment();
			break;
		case 2:
			fragment = new MineFragment();
			break;
		}
		return fragment;
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as changed makes notifyDataSetChanged remove and re-add all pages
		// instead of keeping them in place.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return 3;
	}
}
