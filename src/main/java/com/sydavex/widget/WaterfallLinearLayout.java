/*
 * Shows businesses as image tiles spread over several vertical columns of equal width, placed side
 * by side inside a container inflated from a layout resource. Each tile is inflated, tagged with
 * its Business, has its picture loaded and is added to the column pos points at. pos then moves on
 * and wraps back to 0. Both setData overloads and setListerner share the stored businesss and
 * items lists. Click handlers attach only to tiles that already exist, so setListerner has to
 * follow setData.
 */
package com.sydavex.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sydavex.bean.Business;
import com.sydavex.commons.ImageLoaderUtils;
import com.sydavex.commons.Util;
import com.sydavex.ui.R;
import com.sydavex.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class WaterfallLinearLayout extends LinearLayout {

	/**
	 * For the two-argument setData once data exists, MODE_FRONT puts new tiles at the top of the
	 * columns and MODE_BEHIND at the bottom; any other value adds nothing.
	 */
	public static final int MODE_FRONT = 2001;
	public static final int MODE_BEHIND = 2002;

	private Context mContext;

	private int column_count = 2;

	private LinearLayout container;
	private LinearLayout[] layouts;
	private LayoutInflater inflater;

	private List<Business> businesss;
	/**
	 * Tile views in creation order, kept so setListerner can reach every tile.
	 */
	private List<View> items;

	// column that receives the next item
	private int pos = 0;
	private int item_width;

	public WaterfallLinearLayout(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public WaterfallLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	@SuppressLint("InflateParams")
	private void init() {
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.waterfall_layout, null);
		container = (LinearLayout) view.findViewById(R.id.container);
		// Has to run after container is found, since it fills that container with the columns.
		setWaterFallColumn(column_count);
		this.addView(view);
	}

	/**
	 * count must be at least 1, since 0 makes the width division throw ArithmeticException.
	 */
	public void setWaterFallColumn(int count) {
		// Division binds before the "+ 2"; a 1080 px screen with two columns gives
		// 1080 / 2 + 2 = 542 px per column.
		column_count = count;
		item_width = Util.getScreenWidth(mContext) / column_count + 2;

		container.removeAllViews();
		pos = 0;
		layouts = new LinearLayout[count];
		for (int i = 0; i < layouts.length; i++) {
			LinearLayout itemLayout = new LinearLayout(mContext);
			LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
					item_width, LayoutParams.WRAP_CONTENT);

			itemLayout.setPadding(2, 0, 2, 2);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setLayoutParams(itemParam);

			layouts[i] = itemLayout;
			container.addView(itemLayout);
		}
	}

	@SuppressLint("InflateParams")
	public void setData(List<Business> list, int mode) {
		if (list == null || list.size() == 0)
			return;

		// On the first call the mode is ignored and the list is laid out as a fresh set.
		if (businesss == null) {
			businesss = new ArrayList<Business>();
			items = new ArrayList<View>();
			// The stored list is a copy, so later MODE_BEHIND calls do not grow the caller's
			// list.
			businesss.addAll(list);

			if (businesss != null && businesss.size() != 0) {
				// Walks the copy from last to first, so with two columns [a, b, c] places c in
				// column 0, b in column 1 and a under c; items holds the tiles in that reversed
				// order.
				for (int i = businesss.size() - 1; i >= 0; i--) {
					Business business = businesss.get(i);
					View itemView = inflater.inflate(R.layout.item_business,
							null);
					itemView.setTag(business);
					ImageView imgBusiness = (ImageView) itemView
							.findViewById(R.id.imgBusiness);
					ImageLoaderUtils.loaderImage(imgBusiness,
							business.getPic_url());
					items.add(itemView);

					layouts[pos].addView(itemView);
					pos++;
					if (pos == layouts.length) {
						pos = 0;
					}
				}
			}
		} else {

			if (mode == MODE_BEHIND) {

				for (int i = 0; i < list.size(); i++) {
					Business business = list.get(i);
					View itemView = inflater.inflate(R.layout.item_business,
							null);
					itemView.setTag(business);

					ImageView imgBusiness = (ImageView) itemView
							.findViewById(R.id.imgBusiness);
					ImageLoaderUtils.loaderImage(imgBusiness,
							business.getPic_url());
					items.add(itemView);

					layouts[pos].addView(itemView);
					pos++;
					if (pos == layouts.length) {
						pos = 0;
					}
				}
				businesss.addAll(list);
			} else if (mode == MODE_FRONT) {
				for (int i = 0; i < list.size(); i++) {
					Business business = list.get(i);
					View itemView = inflater.inflate(R.layout.item_business,
							null);
					itemView.setTag(business);

					ImageView imgBusiness = (ImageView) itemView
							.findViewById(R.id.imgBusiness);
					ImageLoaderUtils.loaderImage(imgBusiness,
							business.getPic_url());
					items.add(itemView);

					// new items go to the top of each column
					layouts[pos].addView(itemView, 0);
					pos++;
					if (pos == layouts.length) {
						pos = 0;
					}
				}
				// The caller's list itself becomes the stored list, with the older businesses
				// appended after the new ones.
				list.addAll(businesss);
				businesss = list;
			}
		}

	}

	@SuppressLint("InflateParams")
	public void setData(List<Business> list) {
		if (list == null || list.size() == 0)
			return;
		// Replaces all tiles, but pos is not reset, so placement starts at whatever column earlier
		// calls left it on.
		for (int i = 0; i < layouts.length; i++) {
			layouts[i].removeAllViews();
		}

		businesss = new ArrayList<Business>();
		items = new ArrayList<View>();
		businesss.addAll(list);

		if (businesss != null && businesss.size() != 0) {
			for (int i = businesss.size() - 1; i >= 0; i--) {
				Business business = businesss.get(i);
				View itemView = inflater
						.inflate(R.layout.item_business, null);
				itemView.setTag(business);
				ImageView imgBusiness = (ImageView) itemView
						.findViewById(R.id.imgBusiness);
				ImageLoaderUtils.loaderImage(imgBusiness,
						business.getPic_url());
				items.add(itemView);

				layouts[pos].addView(itemView);
				pos++;
				if (pos == layouts.length) {
					pos = 0;
				}
			}
		}

	}

	/**
	 * Reads the Business back from the clicked view's tag and passes it to activity.nextActivity
	 * under the key "business" with clazz; tiles added later get no handler until this runs again.
	 */
	public void setListerner(final BaseActivity activity, final Class<?> clazz) {
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				View view = items.get(i);
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Business business = (Business) v.getTag();
						activity.nextActivity(clazz, true, "business", business);
					}
				});
			}
		}
	}

}
