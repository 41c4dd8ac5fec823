/*
 * Lists HuoDong entries in item_huodong rows, reusing each row's child views through a Holder kept
 * in the view's tag. Binding sets the title, the summary, a status button, a participant count and
 * an image loaded from the fixed server prefix plus the item's picture path. Tapping a row checks
 * RedirectUtils.isLogin and either opens HuoDongDetailActivity with the item as a Serializable
 * extra or opens Login.
 */
package com.sydavex.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydavex.bean.HuoDong;
import com.sydavex.commons.ImageLoaderUtils;
import com.sydavex.commons.RedirectUtils;
import com.sydavex.ui.HuoDongDetailActivity;
import com.sydavex.ui.Login;
import com.sydavex.ui.R;

import java.util.ArrayList;

public class HuoDongAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;

	private ArrayList<HuoDong> data;

	/**
	 * Kept so the row click handler can build intents and start activities.
	 */
	private Context context;

	public HuoDongAdapter(Context context, ArrayList<HuoDong> data) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public HuoDong getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.item_huodong, parent,
					false);
			holder.title = (TextView) convertView
					.findViewById(R.id.tv_huodong_title);
			holder.summary = (TextView) convertView
					.findViewById(R.id.tv_huodong_detail);
			holder.picture_uri = (ImageView) convertView
					.findViewById(R.id.iv_huodong_icon);
			holder.people_number = (TextView) convertView
					.findViewById(R.id.tv_count);
			holder.status = (Button) convertView.findViewById(R.id.btn1);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// huodong is final so the click listener below can capture it; each bind sets a new
		// listener, so a recycled row opens the item it now shows, not the one it held before.
		final HuoDong huodong = getItem(position);
		holder.title.setText(huodong.getTitle());
		holder.summary.setText(huodong.getSummary());

		// Status "0" and "1" both show "进行中" (in progress) on a sky-blue button, and "2" shows
		// "已结束" (ended) on dark gray; equals is called on the status, so it must not be null.
		if (huodong.getStatus().equals("0") || huodong.getStatus().equals("1")) {
			holder.status.setText("进行中");
			holder.status.setBackgroundResource(R.drawable.bg_sky_blue_btn);
		} else if (huodong.getStatus().equals("2")) {
			holder.status.setText("已结束");
			holder.status.setBackgroundResource(R.drawable.bg_dark_gray_btn);
		}
		// With a people number of 12 the text reads "已有12人参加", that is, 12 people have joined.
		holder.people_number.setText("已有" + huodong.getPeople_number()
				+ "人参加");

		// The picture path is always appended to the server prefix, so it must be relative.
		ImageLoaderUtils.loaderImage(holder.picture_uri, "http://api.example/app"
				+ huodong.getPicture_uri());

		// details need a logged-in user, otherwise go to login
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login is checked when the row is tapped, not when it is bound, so logging in
				// after the list appears takes effect without rebinding.
				if (RedirectUtils.isLogin()) {
					Intent intent = new Intent(context,
							HuoDongDetailActivity.class);
					Bundle bundle = new Bundle();
					// The whole item travels in the extras under the key "huodong".
					bundle.putSerializable("huodong", huodong);
					intent.putExtras(bundle);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, Login.class);
					context.startActivity(intent);
				}

			}
		});

		return convertView;
	}

	static class Holder {
		private TextView title;
		private TextView summary;
		private ImageView picture_uri;
		private TextView people_number;
		private Button status;
	}
}
