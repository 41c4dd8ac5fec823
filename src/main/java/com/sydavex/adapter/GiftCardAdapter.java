package com.sydavex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydavex.bean.GiftCard;
import com.sydavex.ui.R;
import com.sydavex.ui.base.BaseActivity;

import java.util.ArrayList;

/**
 * Adapter for the user's gift cards; each row shows the card's product name.
 */
public class GiftCardAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private ArrayList<GiftCard> data;

	public GiftCardAdapter(BaseActivity context, ArrayList<GiftCard> data) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public GiftCard getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GiftHolder holder;
		if (convertView == null) {
			holder = new GiftHolder();
			convertView = mInflater.inflate(R.layout.item_gift_card, parent,
					false);
			holder.giftName = (TextView) convertView.findViewById(R.id.giftName);
			convertView.setTag(holder);
		} else {
			holder = (GiftHolder) convertView.getTag();
		}
		holder.giftName.setText(getItem(position).getSkuName());
		return convertView;
	}

	static class GiftHolder {
		private TextView giftName;
	}
}
