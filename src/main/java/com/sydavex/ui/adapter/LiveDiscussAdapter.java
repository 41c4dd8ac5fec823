/*
 * Shows live-discussion messages in a list, filling one item_live_discuss row per LiveDiscuss with
 * the avatar, nickname, a sex mark, the message text and its time string. getView inflates a row
 * only when no view is offered for reuse; otherwise it takes the cached DiscussHolder from the
 * view's tag. Avatars load through the shared ImageLoader with the single options object this
 * adapter keeps.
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
import com.sydavex.bean.LiveDiscuss;
import com.sydavex.ui.R;
import com.sydavex.ui.base.BaseActivity;

import java.util.ArrayList;

public class LiveDiscussAdapter extends BaseAdapter{

	private LayoutInflater mInflater = null;
	private ArrayList<LiveDiscuss> data;
	/**
	 * Avatars are cached in memory and on disc and scaled to the exact target size. They are
	 * decoded as RGB_565, which takes two bytes per pixel instead of four.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	
	public LiveDiscussAdapter(BaseActivity context,ArrayList<LiveDiscuss> data) {
        mInflater = LayoutInflater.from(context);
        // The caller's list is stored as is, not copied, so getCount and getItem read whatever
        // that list holds at the time they are called.
        this.data=data;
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
		if (convertView == null) {
			holder = new DiscussHolder();
			convertView = mInflater.inflate(R.layout.item_live_discuss, parent, false);
			holder.imgPerson=(ImageView) convertView.findViewById(R.id.imgPerson);
			holder.tvPersonName=(TextView) convertView.findViewById(R.id.tvPersonName);
			holder.imgPersonSex=(ImageView) convertView.findViewById(R.id.imgPersonSex);
			holder.tvMessageContent=(TextView) convertView.findViewById(R.id.tvMessageContent);
			holder.messageTime=(TextView) convertView.findViewById(R.id.messageTime);
			convertView.setTag(holder);
		} else {
			holder = (DiscussHolder) convertView.getTag();
		}
		
		LiveDiscuss liveDiscuss=getItem(position);

		ImageLoader.getInstance().displayImage("http://api.example:9080/app" + liveDiscuss.getUserPortraitUri(), holder.imgPerson, options);
		
		//人名
		holder.tvPersonName.setText(liveDiscuss.getNickName());
		
		// The sex field is a numeric string: "0" selects the woman mark, and any other number,
		// such as "1", selects the man mark.
		int sex = Integer.parseInt(liveDiscuss.getUserSex());
		//人性别
		if (sex==0) {
			holder.imgPersonSex.setImageResource(R.drawable.mark_sex_woman);
		}else {
			holder.imgPersonSex.setImageResource(R.drawable.mark_sex_man);
		}
		//评论内容
		holder.tvMessageContent.setText(liveDiscuss.getContent());
		//评论时间
		holder.messageTime.setText(liveDiscuss.getTimeStr());

		return convertView;
	}
	
	static class DiscussHolder {
		private ImageView imgPerson;//人物头像
		private TextView tvPersonName;//昵称
		private ImageView imgPersonSex;//人的性别
		private TextView  tvMessageContent;//留言内容
		private TextView  messageTime;//留言的时间
	}

}
