/*
 * Supplies one OnDemandFragment page per OnDemandCategory to a ViewPager, using the category's
 * name as the page title and the list size as the page count.
 */
package com.sydavex.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sydavex.bean.OnDemandCategory;
import com.sydavex.ui.fragment.OnDemandFragment;

import java.util.List;

/**
 * 点播类别的分页适配器
 * 
 * 
 */
public class OnDemandCategoryAdapter extends FragmentPagerAdapter {

	private List<OnDemandCategory> categorys;

	public OnDemandCategoryAdapter(FragmentManager fm) {
		super(fm);

	}

	public OnDemandCategoryAdapter(FragmentManager fm, List<OnDemandCategory> categorys) {
		super(fm);
		this.categorys = categorys;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return categorys.get(position).getName();
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when it holds no fragment for the position yet, and
		// keeps and reuses the returned fragment afterwards.
		return OnDemandFragment.newInstance(categorys.get(position));
	}

	@Override
	public int getCount() {
		return categorys.size();
	}

}
