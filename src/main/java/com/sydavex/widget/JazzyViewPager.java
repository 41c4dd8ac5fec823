/*
 * ViewPager with a selectable page transition and a list of page listeners. The constructor
 * installs one internal listener on the base class that forwards every event to the list.
 * onPageScrolled applies the flip transforms to the children before the base class dispatches the
 * scroll.
 */
package com.sydavex.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 带翻页效果的ViewPager：页面按所选效果（水平翻转）切换，并可挂多个翻页监听
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, FlipHorizontal
	}

	private TransitionEffect mEffect = TransitionEffect.Standard;
	private final List<OnPageChangeListener> mListeners = new ArrayList<OnPageChangeListener>();

	public JazzyViewPager(Context context) {
		this(context, null);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Calls the base method directly, because the override below would only fill the list
		// instead of installing the forwarder.
		super.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Loops over a copy so a listener may add or remove listeners during the callback.
				for (OnPageChangeListener l : new ArrayList<OnPageChangeListener>(mListeners)) {
					l.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				for (OnPageChangeListener l : new ArrayList<OnPageChangeListener>(mListeners)) {
					l.onPageScrolled(position, offset, offsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				for (OnPageChangeListener l : new ArrayList<OnPageChangeListener>(mListeners)) {
					l.onPageScrollStateChanged(state);
				}
			}
		});
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		// Unlike add, this drops every listener registered before.
		mListeners.clear();
		addOnPageChangeListener(listener);
	}

	public void addOnPageChangeListener(OnPageChangeListener listener) {
		if (listener != null) {
			mListeners.add(listener);
		}
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		if (mEffect == TransitionEffect.FlipHorizontal) {
			// Each page takes up its width plus the page margin; a child's page is its left edge
			// divided by this.
			int pageWidth = getWidth() + getPageMargin();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (pageWidth <= 0) {
					break;
				}
				int page = child.getLeft() / pageWidth;
				// At rest, or for pages outside the moving pair, all transforms are reset.
				if (offset == 0 || (page != position && page != position + 1)) {
					child.setRotationY(0);
					child.setTranslationX(0);
					child.setVisibility(View.VISIBLE);
					continue;
				}
				// 左页转过90°、右页未转到90°之前隐藏，避免看到背面
				float rotation = page == position ? 180f * offset : -180f * (1 - offset);
				if (Math.abs(rotation) > 90f) {
					child.setVisibility(View.INVISIBLE);
				} else {
					child.setVisibility(View.VISIBLE);
					child.setPivotX(child.getWidth() * 0.5f);
					child.setPivotY(child.getHeight() * 0.5f);
					// The translation cancels the scroll, so both pages turn in place at the
					// visible slot.
					child.setTranslationX(page == position ? offsetPixels : offsetPixels - pageWidth);
					child.setRotationY(rotation);
				}
			}
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}
}
