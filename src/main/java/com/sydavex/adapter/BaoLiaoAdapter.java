/*
 * Feeds a list with BaoLiao rows, inflating item_baoliao only when no recycled row is offered and
 * reusing each row's child views through a Holder stored as the view's tag. getView binds the
 * item's counts, text and a trimmed timestamp, picks a badge from the integer status, and passes
 * the portrait and main picture URIs to ImageLoaderUtils, adding a fixed server prefix when a URI
 * is relative. The adapter holds the caller's list by reference, so getCount and getItem read
 * whatever that list holds at the time of each call.
 */
package com.sydavex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydavex.bean.BaoLiao;
import com.sydavex.commons.ImageLoaderUtils;
import com.sydavex.ui.R;
import com.sydavex.ui.base.BaseActivity;
import com.sydavex.widget.CircleImageView;

import java.util.ArrayList;

public class BaoLiaoAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;

	private ArrayList<BaoLiao> data;

	public BaoLiaoAdapter(BaseActivity context, ArrayList<BaoLiao> data) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public BaoLiao getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift when items are inserted or removed
		// before a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// findViewById runs only for a newly inflated row; a recycled row brings its Holder back
		// from its tag and skips the view-tree search.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.item_baoliao, parent,
					false);
			holder.caina = ((ImageView) convertView
					.findViewById(R.id.iv_baoliao_caina));
			holder.image = ((ImageView) convertView
					.findViewById(R.id.iv_baoliao_image));
			holder.icon = ((CircleImageView) convertView
					.findViewById(R.id.tv_baoliao_icon));
			holder.image_num = ((TextView) convertView
					.findViewById(R.id.tv_image_num));
			holder.video_num = ((TextView) convertView
					.findViewById(R.id.tv_video_num));
			holder.content = ((TextView) convertView
					.findViewById(R.id.tv_baoliao_content));
			holder.nick_name = ((TextView) convertView
					.findViewById(R.id.tv_baoliao_name));
			holder.time = ((TextView) convertView
					.findViewById(R.id.tv_baoliao_time));
			holder.comment_num = ((TextView) convertView
					.findViewById(R.id.comment_num));
			holder.good_num = ((TextView) convertView
					.findViewById(R.id.good_num));
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		BaoLiao baoliao = getItem(position);

		holder.image_num.setText(baoliao.getPicture_number());
		holder.video_num.setText(baoliao.getVideo_number());
		holder.content.setText(baoliao.getContent());
		holder.nick_name.setText(baoliao.getNick_name());
		// substring(5, 16) keeps characters 5 through 15, eleven in all, after dropping the first
		// five; a created_time shorter than 16 characters throws StringIndexOutOfBoundsException.
		holder.time.setText(baoliao.getCreated_time().substring(5, 16));
		holder.comment_num.setText(baoliao.getComment_number());
		holder.good_num.setText(baoliao.getZan_number());

		// Status 1 shows the caina drawable and status 2 the baodao drawable. Any other value shows
		// none, so a reused row drops the previous item's badge.
		holder.caina.setImageDrawable(null);
		if (baoliao.getStatus() != 0) {
			if (baoliao.getStatus() == 1) {
				holder.caina.setImageResource(R.drawable.caina);
			} else if (baoliao.getStatus() == 2) {
				holder.caina.setImageResource(R.drawable.baodao);
			}
		}

		// relative paths are served from the app server
		if (!baoliao.getUser_portrait_uri().contains("http://")
				&& !baoliao.getUser_portrait_uri().contains("https://")) {
			ImageLoaderUtils.loaderImage(holder.icon, "http://api.example/app"
					+ baoliao.getUser_portrait_uri());
		} else {
			ImageLoaderUtils.loaderImage(holder.icon,
					baoliao.getUser_portrait_uri());
		}

		// The main picture uses the same absolute-or-relative test as the portrait.
		if (!baoliao.getPicture_uri().contains("http://")
				&& !baoliao.getPicture_uri().contains("https://")) {
			ImageLoaderUtils.loaderImage(holder.image, "http://api.example/app"
					+ baoliao.getPicture_uri());
		} else {
			ImageLoaderUtils
					.loaderImage(holder.image, baoliao.getPicture_uri());
		}

		return convertView;
	}

	/**
	 * One Holder lives in each inflated row's tag for that row's whole life, so binding is a field
	 * read instead of a lookup.
	 */
	static class Holder {
		private TextView image_num;
		private TextView video_num;
		private TextView content;
		private TextView nick_name;
		private TextView time;
		private TextView comment_num;
		private TextView good_num;
		private CircleImageView icon;
		private ImageView image;
		private ImageView caina;
	}
}
