/*
 * Binds each LawyerInfo in the list held by IBaseAdapter to one row of item_lawyer_main. Through
 * the holder it fills the title, description, nickname and view-count texts, and it loads the
 * author picture from the server's app base joined with the item's picture path.
 */
package com.sydavex.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.sydavex.bean.LawyerInfo;
import com.sydavex.commons.ImageLoaderUtils;
import com.sydavex.ui.R;
import com.sydavex.ui.base.IBaseAdapter;

import java.util.List;

/**
 * 律师咨询首页列表适配器
 * 
 * 
 */
public class LawyerMainAdapter extends IBaseAdapter {

	public LawyerMainAdapter(Context mcontext, List<?> data) {
		super(mcontext, data);

	}
	@Override
	public int getItemResource() {
		return R.layout.item_lawyer_main;
	}

	@Override
	public View getItemView(int position, View convertView, ViewHolder holder) {
		LawyerInfo lawyerInfo = (LawyerInfo) data.get(position);

		//标题
		holder.getTextView(R.id.title).setText(lawyerInfo.getTitle());

		//内容
		holder.getTextView(R.id.description).setText(lawyerInfo.getDescription());
		//图片
		ImageView user_pic = (ImageView) holder.getView(R.id.user_pic);
		// The picture path is appended to the base exactly as stored, with no separator added, so
		// a path "/p.jpg" gives the base followed by "/p.jpg".
		ImageLoaderUtils.loaderImage(user_pic, "http://api.example:9080/app" + lawyerInfo.getPic_url());

		//昵称
		holder.getTextView(R.id.nick_name).setText(lawyerInfo.getNick_name());
		//感兴趣人数
		holder.getTextView(R.id.click_count).setText(lawyerInfo.getClick_count() + "人浏览");

		return convertView;
	}


}
