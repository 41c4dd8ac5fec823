package com.sydavex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydavex.bean.VideoProgram;
import com.sydavex.ui.R;

import java.util.ArrayList;

/**
 * 小拉TV 左侧节目列表
 */
public class VideoProgramAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<VideoProgram> data;

	public VideoProgramAdapter(Context context, ArrayList<VideoProgram> data) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public VideoProgram getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_video_program, parent, false);
		}
		((TextView) convertView.findViewById(R.id.videoProgramName)).setText(getItem(position).getName());
		return convertView;
	}
}
