/*
 * A pager adapter with no behaviour of its own: the constructor passes the FragmentManager and the
 * fragment list straight to MainPageAdapter.
 */
package com.kg.kgj.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * 首页ViewPager的适配器，与MainPageAdapter相同
 */
public class ListFragmentPagerAdapter extends MainPageAdapter {

	public ListFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm, fragments);
	}
}
