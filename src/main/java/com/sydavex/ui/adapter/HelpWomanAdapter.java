/*
 * Fills item_help_woman rows from HelpWomanInfo items, showing the name, introduction, picture and
 * checked state. IBaseAdapter inflates the layout named by getItemResource and passes a holder to
 * getItemView for each row.
 */
package com.sydavex.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;

import com.sydavex.bean.HelpWomanInfo;
import com.sydavex.commons.ImageLoaderUtils;
import com.sydavex.ui.R;
import com.sydavex.ui.base.IBaseAdapter;
import com.sydavex.widget.RoundImageView;

import java.util.List;

public class HelpWomanAdapter extends IBaseAdapter {

	public HelpWomanAdapter(Context context, List<?> data) {
		super(context, data);
	}

	@Override
	public int getItemResource() {
		return R.layout.item_help_woman;
	}

	@Override
	public View getItemView(int position, View convertView, ViewHolder holder) {
		// Any element that is not a HelpWomanInfo fails this cast.
		HelpWomanInfo womanName = (HelpWomanInfo) data.get(position);
		holder.getTextView(R.id.bespeak_name).setText(
				womanName.getBespeak_name());
		holder.getTextView(R.id.bespeak_introduce).setText(
				womanName.getBespeak_introduce());
		RoundImageView iv = (RoundImageView) holder.getView(R.id.bespeak_pic);
		// The rounded-corner settings are applied on every bind, before the image loads, so
		// recycled and new rows look the same.
		iv.setBorderRadius(6);
		iv.setType(RoundImageView.TYPE_ROUND);
		ImageLoaderUtils.loaderImage(iv, womanName.getBespeak_pic());

		CheckedTextView cTextView = (CheckedTextView) holder.getView(R.id.choice);
		// The bean's flag drives the check mark, so toggles must be written back to the bean.
		cTextView.setChecked(womanName.isChecked());

		return convertView;
	}

}
