/*
 * Binds Topic records to rows inflated from item_topic, and caches the five child views in a
 * TopicHolder stored as each row's tag so recycled rows skip lookups. Each bind fills in the
 * title, content, date and comment count. It then requests the topic picture from a fixed base
 * address joined with the topic's relative picture URI.
 */
package com.sydavex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydavex.bean.Topic;
import com.sydavex.commons.ImageLoaderUtils;
import com.sydavex.ui.R;
import com.sydavex.ui.base.BaseActivity;

import java.util.ArrayList;

public class TopicAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private ArrayList<Topic> data;

	public TopicAdapter(BaseActivity context, ArrayList<Topic> data) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Topic getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, not a value taken from the Topic.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final TopicHolder holder;

		// Rows are inflated only when none is recycled; attachToRoot is false because the ListView
		// adds the row itself.
		if (convertView == null) {
			holder = new TopicHolder();
			convertView = mInflater.inflate(R.layout.item_topic, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.tv_topic_title);
			holder.content = (TextView) convertView.findViewById(R.id.tv_topic_content);
			holder.time = (TextView) convertView.findViewById(R.id.tv_topic_time);
			holder.count = (TextView) convertView.findViewById(R.id.tv_topic_count);
			holder.top_icon = (ImageView) convertView.findViewById(R.id.iv_topic_icon);

			convertView.setTag(holder);
		} else {
			holder = (TopicHolder) convertView.getTag();
		}

		Topic topic = getItem(position);
		holder.title.setText(topic.getTitle());
		holder.content.setText(topic.getContent());
		// Keeps the first ten characters, which for a yyyy-MM-dd HH:mm:ss timestamp is the date
		// part. A string shorter than ten characters makes substring throw.
		holder.time.setText(topic.getCreated_time().substring(0, 10));
		holder.count.setText(topic.getComment_count());
		ImageLoaderUtils.loaderImage(holder.top_icon,
				"http://appi.newsapp.example/sydavex" + topic.getPicture_uri());
		return convertView;
	}

	/**
	 * Caches the child views of one inflated topic row so that getView only has to set values on
	 * them.
	 */
	static class TopicHolder {

		private TextView title;
		private TextView content;
		private TextView time;
		private TextView count;
		private ImageView top_icon;

	}
}
