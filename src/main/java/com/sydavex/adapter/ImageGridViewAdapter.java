/*
 * Shows media items as grid cells of item_image_layout, reusing each cell's ImageView and TextView
 * through a Holder kept in the view's tag. The item's type string picks how its bitmap is drawn:
 * "image" and "voice" show only the bitmap, "voice" also sets its time text, and "video" lays
 * video_icon over the bitmap.
 */
package com.sydavex.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydavex.bean.ImageFiles;
import com.sydavex.ui.R;

import java.util.ArrayList;

public class ImageGridViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;

	private Context context;

	private ArrayList<ImageFiles> imgs;

	public ImageGridViewAdapter(Context context, ArrayList<ImageFiles> imgs) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.imgs = imgs;
	}

	@Override
	public int getCount() {
		return imgs.size();
	}

	@Override
	public ImageFiles getItem(int position) {
		return imgs.get(position);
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
			convertView = mInflater.inflate(R.layout.item_image_layout, parent,
					false);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.iv_layout_icon);
			holder.time = (TextView) convertView
					.findViewById(R.id.iv_layout_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ImageFiles item = getItem(position);
		// Each branch wraps the item's bitmap in a BitmapDrawable built with the context's
		// resources, so it is scaled for the screen density, and sets it as the view's background
		// rather than its image.
		if (item.getType().equals("image")) {
			BitmapDrawable myDrawable = new BitmapDrawable(
					context.getResources(), item.getBitmap());
			// Clearing the foreground removes a video_icon left on a recycled cell that last
			// showed a video.
			holder.icon.setImageDrawable(null);
			holder.icon.setBackground(myDrawable);
		} else if (item.getType().equals("video")) {
			BitmapDrawable myDrawable = new BitmapDrawable(
					context.getResources(), item.getBitmap());
			holder.icon.setBackground(myDrawable);
			// The icon is the foreground drawable, so it sits on top of the thumbnail set as
			// background.
			holder.icon.setImageResource(R.drawable.video_icon);
		} else if (item.getType().equals("voice")) {
			BitmapDrawable myDrawable = new BitmapDrawable(
					context.getResources(), item.getBitmap());
			// Only voice items write the time text.
			holder.time.setText(item.getTime());
			holder.icon.setImageDrawable(null);
			holder.icon.setBackground(myDrawable);
		}
		return convertView;
	}

	static class Holder {
		private ImageView icon;
		private TextView time;
	}
}
