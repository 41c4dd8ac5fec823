/*
 * Lists programmes with play time and name. The row at selectIndex gets the playing colour and an
 * on-air label; every other row gets the normal colour with the label gone. playSelect only stores
 * the index and does not notify the list, so the caller must refresh it.
 */
package com.sydavex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydavex.bean.Program;
import com.sydavex.ui.R;

import java.util.ArrayList;

/**
 * 直播节目单，正在播出的节目高亮
 */
public class ProgramAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Program> data;
	/**
	 * -1 means nothing is playing, since no position equals it.
	 */
	private int selectIndex = -1;

	public ProgramAdapter(Context context, ArrayList<Program> data) {
		this.context = context;
		this.data = data;
	}

	/** 标记正在播出的节目 */
	public void playSelect(int index) {
		selectIndex = index;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Program getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused; colour and label visibility are set every time, so a row that
		// was highlighted is reset.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_program, parent, false);
		}
		TextView time = (TextView) convertView.findViewById(R.id.programTime);
		TextView name = (TextView) convertView.findViewById(R.id.programName);
		TextView onAir = (TextView) convertView.findViewById(R.id.programOnAir);
		Program program = getItem(position);
		time.setText(program.getPlay_time());
		name.setText(program.getName());
		boolean playing = position == selectIndex;
		int color = context.getResources().getColor(playing ? R.color.program_playing : R.color.program_normal);
		time.setTextColor(color);
		name.setTextColor(color);
		onAir.setVisibility(playing ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
