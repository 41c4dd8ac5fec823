/*
 * Serves guide pages from a list of fragments that the caller passes in and that is stored as
 * given, so page count and order follow that list; FragmentPagerAdapter calls getItem only for
 * positions it has not created yet.
 */
package com.sydavex.ui.guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 引导页的Fragment适配器
 */
public class ViewpagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;

	public ViewpagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
