/*
 * Tab strip for a ViewPager. setViewPager builds one text tab per page from the adapter's titles,
 * and tapping a tab opens its page. It also registers a page listener that calls selectTab, which
 * colours the current tab and scrolls it to the centre of the strip.
 */
package com.sydavex.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydavex.ui.OnDemand;
import com.sydavex.ui.R;

/**
 * 点播类别标签条：每个分页一个标签，点击切换分页，当前分页的标签高亮
 */
public class CategoryTabStrip extends HorizontalScrollView {
	private LinearLayout tabsContainer;
	private ViewPager pager;

	public CategoryTabStrip(Context context) {
		this(context, null);
	}

	public CategoryTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * The pager needs its adapter set first; calling this again rebuilds the tabs and replaces the
	 * pager's page listener.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		tabsContainer.removeAllViews();
		// 12 dp of side padding, converted to pixels.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CategoryTabStrip.this.pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// setOnPageChangeListener replaces any listener set earlier on this pager.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
				// 简介面板跟随当前类别
				if (getContext() instanceof OnDemand) {
					((OnDemand) getContext()).setCategorySumary(position);
				}
			}
		});
		selectTab(pager.getCurrentItem());
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(getResources().getColor(
					i == position ? R.color.category_tab_selected
							: R.color.category_tab_normal));
		}
		View selected = tabsContainer.getChildAt(position);
		if (selected != null) {
			// Scrolls so the tab's centre meets the strip's centre: a tab at 300 px, 100 px wide,
			// in a 400 px strip scrolls to 150. The scroll view clamps values out of range, and
			// before layout all sizes are zero, so this scrolls to 0.
			smoothScrollTo(selected.getLeft() - getWidth() / 2 + selected.getWidth() / 2, 0);
		}
	}
}
