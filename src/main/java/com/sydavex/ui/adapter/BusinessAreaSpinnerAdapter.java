/*
 * Supplies the rows of a spinner of Area items, one text view per row. The row at index selected
 * is coloured yellow and every other row gray. selected starts at -1, so no row is highlighted
 * until setSelected is called. Rows are recycled through an AreaHolder tag.
 */
package com.sydavex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydavex.bean.Area;
import com.sydavex.ui.R;

import java.util.ArrayList;
import java.util.List;

public class BusinessAreaSpinnerAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;

	private Context mContext;

	private ArrayList<Area> data;

	private Area area;

	public BusinessAreaSpinnerAdapter(Context context, List<Area> data) {
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		// The list is cast, so callers must pass an ArrayList; any other List type throws
		// ClassCastException.
		this.data = (ArrayList<Area>) data;

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Area getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * -1 matches no position, so all rows start gray.
	 */
	private int selected = -1;

	public View getView(int position, View convertView, ViewGroup parent) {
		AreaHolder holder;
		if (convertView == null) {
			holder = new AreaHolder();
			convertView = mInflater.inflate(R.layout.spinner_textview, parent,
					false);
			holder.title = (TextView) convertView.findViewById(R.id.spinnerTV);
			convertView.setTag(holder);
		} else {
			holder = (AreaHolder) convertView.getTag();
		}
		// The colour is set on every bind because a recycled row keeps the colour of the row it
		// last showed.
		if (position == selected) {
			holder.title.setTextColor(mContext.getResources().getColor(
					R.color.yellow));
		} else {
			holder.title.setTextColor(mContext.getResources().getColor(
					R.color.gray));
		}
		area = data.get(position);
		// The row shows the area's id, not a name.
		holder.title.setText(area.getId());
		return convertView;
	}

	static class AreaHolder {
		private TextView title;
	}

	/**
	 * Only stores the index; rows already on screen change colour when they are next bound.
	 */
	public void setSelected(int i) {
		selected = i;
	}
}
