/*
 * Fills item_help_mediator rows from HelpWomanInfo items, showing the name, introduction, round
 * picture and checked state. Inflation and holder reuse come from IBaseAdapter, which calls
 * getItemResource and then getItemView for each row.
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

public class HelpMediatorAdapter extends IBaseAdapter {

	public HelpMediatorAdapter(Context context, List<?> data) {
		super(context, data);
	}

	@Override
	public int getItemResource() {
		return R.layout.item_help_mediator;
	}

	@Override
	public View getItemView(int position, View convertView, ViewHolder holder) {
		// The list must hold only HelpWomanInfo objects; any other element fails this cast.
		HelpWomanInfo womanName = (HelpWomanInfo)data.get(position);
		holder.getTextView(R.id.bespeak_name).setText(womanName.getBespeak_name());
		holder.getTextView(R.id.bespeak_introduce).setText(womanName.getBespeak_introduce());
		RoundImageView iv = (RoundImageView) holder.getView(R.id.bespeak_pic);
		ImageLoaderUtils.loaderImage(iv, womanName.getBespeak_pic());

		CheckedTextView cTextView = (CheckedTextView) holder.getView(R.id.choice);
		// The checked state comes from the bean, so a toggle must update the bean to survive row
		// recycling.
		cTextView.setChecked(womanName.isChecked());

		return convertView;
	}
}
