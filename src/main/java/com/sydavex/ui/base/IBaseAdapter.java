/*
 * List adapter base. getView inflates the subclass's row layout once for each recycled row, stores
 * a ViewHolder as the row's tag and passes both to getItemView for binding. The adapter owns its
 * own copy of the rows, which replaceAll and addAll change before they notify the list.
 */
package com.sydavex.ui.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：子类给出行布局和绑定，行内控件由ViewHolder缓存
 */
public abstract class IBaseAdapter extends BaseAdapter {

	protected Context context;
	protected List data;

	public IBaseAdapter(Context context, List<?> data) {
		this.context = context;
		// Copied so that later changes to the caller's list stay invisible here and clearing here
		// never empties the caller's list; null gives an empty adapter.
		this.data = data != null ? new ArrayList<Object>(data) : new ArrayList<Object>();
	}

	public abstract int getItemResource();

	public abstract View getItemView(int position, View convertView, ViewHolder holder);

	/** 用新数据替换全部行 */
	public void replaceAll(List<?> list) {
		data.clear();
		if (list != null) {
			data.addAll(list);
		}
		notifyDataSetChanged();
	}

	/** 在末尾追加数据 */
	public void addAll(List<?> list) {
		if (list != null) {
			data.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so after replaceAll the same id can belong to a different
		// row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing parent with false applies the parent's layout params to the row without
			// attaching it; the list attaches the row itself.
			convertView = LayoutInflater.from(context).inflate(getItemResource(), parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return getItemView(position, convertView, holder);
	}

	public static class ViewHolder {
		private final SparseArray<View> views = new SparseArray<View>();
		private final View convertView;

		public ViewHolder(View convertView) {
			this.convertView = convertView;
		}

		@SuppressWarnings("unchecked")
		public <T extends View> T getView(int id) {
			View v = views.get(id);
			// A missing id stores null, so it is looked up again on the next call.
			if (v == null) {
				v = convertView.findViewById(id);
				views.put(id, v);
			}
			// The caller's target type decides the cast; a mismatch throws ClassCastException
			// where the result is assigned.
			return (T) v;
		}

		public TextView getTextView(int id) {
			return getView(id);
		}
	}
}
