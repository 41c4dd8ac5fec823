/*
 * Binds Shake records to one-line rows inflated from item_gift_card, and reuses rows through a
 * ShakeHolder kept as the view tag. Each row shows a single sentence built from the record's
 * creation time and its count.
 */
package com.sydavex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydavex.bean.Shake;
import com.sydavex.ui.R;
import com.sydavex.ui.base.BaseActivity;

import java.util.List;

public class ShakeAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private List<Shake> data;

	public ShakeAdapter(BaseActivity context, List<Shake> data) {
		mInflater = LayoutInflater.from(context);
		this.data = data;

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Shake getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ShakeHolder holder;
		// Inflation and the findViewById lookup happen only when there is no row to reuse.
		if (convertView == null) {
			holder = new ShakeHolder();
			convertView = mInflater.inflate(R.layout.item_gift_card, parent,
					false);
			holder.content = (TextView) convertView.findViewById(R.id.giftName);

			convertView.setTag(holder);
		} else {
			holder = (ShakeHolder) convertView.getTag();
		}

		Shake shake = getItem(position);
		// Joins the creation time, a fixed phrase, the count and a closing phrase with no spaces.
		// String concatenation turns any null value into the text null.
		holder.content.setText(shake.getCreateTime() + "获得了" + shake.getSmailCout()+"个笑点");

		return convertView;
	}

	static class ShakeHolder {
		private TextView content;

	}
}
