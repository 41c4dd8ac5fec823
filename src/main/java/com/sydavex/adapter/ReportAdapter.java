/*
 * Adapts a list of BaoLiao records to list rows inflated from item_baoliao, and caches each row's
 * child views in a Holder stored as the row's tag so that recycled rows skip the lookups. getView
 * copies the record's text fields into the cached views. It sets a status badge only for items
 * whose list type is "baoliao", and it requests the portrait and picture images by joining each
 * relative URI to a fixed base address. The constructor keeps a reference to the caller's list, so
 * getCount and getItem read it live.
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

public class ReportAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private ArrayList<BaoLiao> data;

	public ReportAdapter(BaseActivity context, ArrayList<BaoLiao> data) {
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
		// The position doubles as the row id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;

		// A null convertView means no row is available for reuse. Inflating with attachToRoot
		// false leaves attaching to the ListView.
		if (convertView == null) {
			holder = new Holder();

			convertView = mInflater.inflate(R.layout.item_baoliao, parent,
					false);
			holder.image = (ImageView) convertView
					.findViewById(R.id.iv_baoliao_image);
			holder.icon = (CircleImageView) convertView
					.findViewById(R.id.tv_baoliao_icon);
			holder.caina = (ImageView) convertView
					.findViewById(R.id.iv_baoliao_caina);
			holder.image_num = (TextView) convertView
					.findViewById(R.id.tv_image_num);
			holder.video_num = (TextView) convertView
					.findViewById(R.id.tv_video_num);
			holder.content = (TextView) convertView
					.findViewById(R.id.tv_baoliao_content);
			holder.nick_name = (TextView) convertView
					.findViewById(R.id.tv_baoliao_name);
			holder.time = (TextView) convertView.findViewById(R.id.tv_baoliao_time);
			holder.comment_num = (TextView) convertView
					.findViewById(R.id.comment_num);
			holder.good_num = (TextView) convertView
					.findViewById(R.id.good_num);
			convertView.setTag(holder);
		} else {
			// A recycled row always carries the Holder set on it when it was inflated.
			holder = (Holder) convertView.getTag();
		}

		BaoLiao baoliao = getItem(position);
		holder.image_num.setText(baoliao.getPicture_number());
		holder.video_num.setText(baoliao.getVideo_number());
		holder.content.setText(baoliao.getContent());
		holder.nick_name.setText(baoliao.getNick_name());
		// Keeps characters 5 to 15 of the creation time, which for a yyyy-MM-dd HH:mm:ss value is
		// MM-dd HH:mm. A string shorter than 16 characters makes substring throw.
		holder.time.setText(baoliao.getCreated_time().substring(5, 16));
		holder.comment_num.setText(baoliao.getComment_number());
		holder.good_num.setText(baoliao.getZan_number());
		// 假如是报料中的话 加抓拍状态
		holder.caina.setImageDrawable(null);
		// The badge was cleared just above, so a recycled row from another list type, or one with
		// status 0, shows no leftover badge.
		if (baoliao.getListType().equals("baoliao") && baoliao.getStatus() != 0) {

			// Status 1 and 2 each select their own badge drawable; any other item shows none.
			if (baoliao.getStatus() == 1) {
				holder.caina.setImageResource(R.drawable.caina);
			} else if (baoliao.getStatus() == 2) {
				holder.caina.setImageResource(R.drawable.baodao);

			}

		}

		// Images are requested on every bind, including recycled rows, so each reused view gets
		// the current record's portrait and picture.
		ImageLoaderUtils.loaderImage(holder.icon,
				"http://appi.newsapp.example/sydavex" + baoliao.getUser_portrait_uri());

		ImageLoaderUtils.loaderImage(holder.image, "http://appi.newsapp.example/sydavex"
				+ baoliao.getPicture_uri());
		return convertView;
	}

	/**
	 * Holds one inflated row's child views; one instance is created per inflation.
	 */
	static class Holder {
		private TextView video_num;
		private TextView image_num;
		private TextView content;
		private TextView comment_num;
		private ImageView caina;
		private TextView nick_name;
		private TextView time;
		private CircleImageView icon;
		private TextView good_num;
		private ImageView image;

	}

}
