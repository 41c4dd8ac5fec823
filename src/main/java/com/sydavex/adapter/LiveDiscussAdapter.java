/*
 * Binds LiveDiscuss comments to item_live_discuss rows, reusing child views through a
 * DiscussHolder stored in the row's tag. Each row loads the commenter's portrait with Universal
 * Image Loader, using one options object shared by all rows of this adapter, and shows the
 * nickname, the content and a time string.
 */
package com.sydavex.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sydavex.bean.LiveDiscuss;
import com.sydavex.ui.R;
import com.sydavex.ui.base.BaseActivity;

import java.util.ArrayList;

public class LiveDiscussAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;

	/**
	 * Built once per adapter: images are cached in memory and on disk, EXIF orientation is
	 * honored, decoding scales to the view's exact size, and RGB_565 takes 2 bytes per pixel
	 * instead of 4, so a 100 by 100 portrait uses 20,000 bytes rather than 40,000.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	private ArrayList<LiveDiscuss> data;

	/**
	 * Only the inflater is taken from the activity; the list is kept by reference.
	 */
	public LiveDiscussAdapter(BaseActivity context, ArrayList<LiveDiscuss> data) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {

		return data.size();
	}

	@Override
	public LiveDiscuss getItem(int position) {

		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DiscussHolder holder;
		// findViewById runs only for a newly inflated row; a recycled row brings its holder back
		// from its tag.
		if (convertView == null) {
			holder = new DiscussHolder();
			convertView = mInflater.inflate(R.layout.item_live_discuss, parent,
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
			holder = (DiscussHolder) convertView.getTag();
		}

		LiveDiscuss discuss = getItem(position);

		// The portrait URI is always appended to the server prefix, so it must be a relative path;
		// ImageLoader.getInstance() must have been initialised before the first row is bound.
		ImageLoader.getInstance().displayImage(
				"http://api.example/app"
						+ discuss.getUserPortraitUri(), holder.imgPerson,
				options);

		holder.tvPersonName.setText(discuss.getNickName());
		holder.tvMessageContent.setText(discuss.getContent());
		holder.messageTime.setText(discuss.getTimeStr());

		return convertView;
	}

	static class DiscussHolder {
		private ImageView imgPerson;
		private TextView tvPersonName;
		private ImageView imgPersonSex;
		private TextView tvMessageContent;
		private TextView messageTime;
	}
}
