/*
 * Inflates item_message rows for a list of Message items and caches each row's portrait, name, sex
 * icon, content and time views in a MessageHolder stored as the view's tag.
 */
package com.sydavex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydavex.bean.Message;
import com.sydavex.ui.R;
import com.sydavex.ui.base.BaseActivity;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	/**
	 * Held by reference, so getCount and getItem read the caller's list as it is at each call.
	 */
	private ArrayList<Message> data;

	public MessageAdapter(BaseActivity context, ArrayList<Message> data) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Message getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageHolder holder;
		// Lookups run only for a newly inflated row; a recycled row gets its views back from the
		// tag.
		if (convertView == null) {
			holder = new MessageHolder();
			convertView = mInflater.inflate(R.layout.item_message, parent,
					false);
			holder.imgPerson = (ImageView) convertView
					.findViewById(R.id.imgPerson);
			holder.tvPersonName = (TextView) convertView
					.findViewById(R.id.tvPersonName);
			holder.imgPersonSex = (ImageView) convertView
					.findViewById(R.id.imgPersonSex);
			holder.tvMessageContent = (TextView) convertView
					.findViewById(R.id.tvMessageContent);
			holder.messageTime = (TextView) convertView
					.findViewById(R.id.messageTime);
			convertView.setTag(holder);
		} else {
			holder = (MessageHolder) convertView.getTag();
		}

		// the item is fetched but not yet bound to the views
		Message message = getItem(position);

		// The returned row is either the recycled convertView or the one just inflated.
		return convertView;
	}

	static class MessageHolder {
		private ImageView imgPerson;
		private TextView tvPersonName;
		private ImageView imgPersonSex;
		private TextView tvMessageContent;
		private TextView messageTime;
	}
}
