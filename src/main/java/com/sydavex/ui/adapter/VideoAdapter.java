/*
 * Adapter for video rows, used for both grid and list. Each row shows a thumbnail loaded through
 * Universal Image Loader from the server base plus the video's thumbnail path, with the title,
 * formatted play count and duration. A VideoHolder stored as the row's tag caches the child
 * lookups, so recycled rows skip findViewById.
 */
package com.sydavex.ui.adapter;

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
import com.sydavex.bean.Video;
import com.sydavex.ui.R;
import com.sydavex.ui.base.BaseActivity;

import java.util.List;

/**
 * 点播视频列表（网格与列表共用）
 */
public class VideoAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Video> data;
	/**
	 * Shared by every row: a default image while loading and on failure, memory and disk caching,
	 * EXIF orientation, exact scaling, and RGB_565 bitmaps at two bytes per pixel instead of four.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.video_default)
			.showImageOnFail(R.drawable.video_default)
			.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public VideoAdapter(BaseActivity context, List<Video> data) {
		// Only the inflater is kept; its context later supplies the play-count string.
		mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Video getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_video, parent, false);
			holder = new VideoHolder();
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.videoThumbnail);
			holder.title = (TextView) convertView.findViewById(R.id.videoTitle);
			holder.playCount = (TextView) convertView.findViewById(R.id.videoPlayCount);
			holder.duration = (TextView) convertView.findViewById(R.id.videoDuration);
			convertView.setTag(holder);
		} else {
			holder = (VideoHolder) convertView.getTag();
		}
		Video video = getItem(position);
		// The thumbnail path is appended to a fixed server base, so it must be a path relative to
		// that base.
		ImageLoader.getInstance().displayImage(
				"http://api.video-host.example:9080/sydavex" + video.getThumbnailUri(),
				holder.thumbnail, options);
		holder.title.setText(video.getTitle());
		// The play count is formatted into the video_play_count string resource.
		holder.playCount.setText(mInflater.getContext().getString(
				R.string.video_play_count, video.getPlayCount()));
		holder.duration.setText(video.getDuration());
		return convertView;
	}

	/**
	 * Holds a row's child views, looked up once when the row is inflated.
	 */
	static class VideoHolder {
		private ImageView thumbnail;
		private TextView title;
		private TextView playCount;
		private TextView duration;
	}
}
