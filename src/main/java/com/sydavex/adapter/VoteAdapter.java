/*
 * Binds Vote records to rows inflated from item_vote, showing a title, a participant count
 * sentence and a thumbnail. Child views are cached in a Holder kept as the row tag, so reused rows
 * skip lookups. The thumbnail comes from a fixed base address joined with the vote's relative
 * thumbnail URI.
 */
package com.sydavex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydavex.bean.Vote;
import com.sydavex.commons.ImageLoaderUtils;
import com.sydavex.ui.R;
import com.sydavex.ui.base.BaseActivity;

import java.util.ArrayList;

public class VoteAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private ArrayList<Vote> data;

	public VoteAdapter(BaseActivity context, ArrayList<Vote> data) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Vote getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;

		// Inflates and looks up views only when no row is available for reuse.
		if (convertView == null) {
			holder = new Holder();

			convertView = mInflater.inflate(R.layout.item_vote, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.tv_vote_title);
			holder.count = (TextView) convertView.findViewById(R.id.tv_vote_count);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_vote_icon);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Vote vote = getItem(position);
		holder.title.setText(vote.getTitle());
		ImageLoaderUtils.loaderImage(holder.icon,
				"http://appi.newsapp.example/sydavex" + vote.getThumbnail_uri());
		// Wraps the participant count in two fixed phrases. For example, a count of 12 gives
		// 已有12人参加.
		holder.count.setText("已有" + vote.getToupiao_count() + "人参加");
		return convertView;
	}

	static class Holder {

		private TextView title;
		private TextView count;
		private ImageView icon;

	}
}
