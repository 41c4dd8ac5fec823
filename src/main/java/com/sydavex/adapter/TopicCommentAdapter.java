/*
 * Binds TopicComment records to rows inflated from item_topic_detail, showing each commenter's
 * portrait, nickname, comment text and a time string. Child views are looked up once per inflated
 * row and kept in a Holder set as the row tag, which recycled rows reuse. The time is displayed
 * exactly as getTimeStr returns it, with no trimming here. The portrait is requested by joining
 * the record's relative URI to a fixed base address.
 */
package com.sydavex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydavex.bean.TopicComment;
import com.sydavex.commons.ImageLoaderUtils;
import com.sydavex.ui.R;
import com.sydavex.ui.base.BaseActivity;

import java.util.ArrayList;

public class TopicCommentAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private ArrayList<TopicComment> data;

	public TopicCommentAdapter(BaseActivity context,
			ArrayList<TopicComment> data) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public TopicComment getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;

		// Only a freshly inflated row needs the four findViewById lookups; reused rows take the
		// cached Holder from their tag.
		if (convertView == null) {
			holder = new Holder();

			convertView = mInflater.inflate(R.layout.item_topic_detail, parent,
					false);
			
			holder.iv_user_icon = (ImageView) convertView.findViewById(R.id.iv_user_icon);
			holder.tv_comm_content = (TextView) convertView.findViewById(R.id.tv_comm_content);
			holder.tv_nick_name = (TextView) convertView.findViewById(R.id.tv_nick_name);
			holder.tv_comm_time = (TextView) convertView.findViewById(R.id.tv_comm_time);
			


			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		TopicComment comm = getItem(position);
		holder.tv_comm_content.setText(comm.getContent());
		holder.tv_nick_name.setText(comm.getNick_name());
		holder.tv_comm_time.setText(comm.getTimeStr());
		// The portrait load runs on every bind, so a recycled row is given the current commenter's
		// image.
		ImageLoaderUtils.loaderImage(holder.iv_user_icon,
				"http://appi.newsapp.example/sydavex" + comm.getUser_portrait_uri());

		return convertView;
	}

	static class Holder {

		private ImageView iv_user_icon;
		private TextView tv_comm_content;
		private TextView tv_nick_name;
		private TextView tv_comm_time;

	}
}
