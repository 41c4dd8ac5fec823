/*
 * Small UI helpers: short toasts, ending a pull-to-refresh after data loads, and a 200 ms slide of
 * a background view that stays at its end point.
 */
package com.sydavex.commons;

import android.content.Context;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

/**
 * 界面辅助：提示、下拉刷新收尾、滑块动画
 */
public class UIHelper {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 数据加载完后收起下拉/上拉的刷新头 */
	public static void animationHelper(PullToRefreshBase<?> view) {
		view.onRefreshComplete();
	}

	/** 刷新列表数据并收起刷新头 */
	public static void animationHelper(PullToRefreshGridView view, BaseAdapter adapter) {
		// The adapter is refreshed before the header closes, so the new rows are there once it
		// hides; a null adapter only closes the header.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		view.onRefreshComplete();
	}

	/** 把背景滑块从(startX,startY)平移到(toX,toY)并停在那里 */
	public static void moveFrontBg(View v, int startX, int toX, int startY, int toY) {
		TranslateAnimation anim = new TranslateAnimation(startX, toX, startY, toY);
		anim.setDuration(200);
		// fillAfter keeps the view drawn at its end position, but the view's layout position does
		// not move.
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}
}
