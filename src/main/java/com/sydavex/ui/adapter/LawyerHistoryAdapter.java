/*
 * Fills item_lawyer_history rows with a question's title, its submission time formatted by
 * LawyerAskDetailActivity.getChineseTime, and a status badge. The badge's text, background and
 * text colour are chosen by the item's flag: 0 gives an orange outline, 1 gives an orange fill and
 * 4 gives a gray fill.
 */
package com.sydavex.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.sydavex.bean.LawyerInfo;
import com.sydavex.ui.LawyerAskDetailActivity;
import com.sydavex.ui.R;
import com.sydavex.ui.base.IBaseAdapter;

import java.util.List;

public class LawyerHistoryAdapter extends IBaseAdapter {

	public LawyerHistoryAdapter(Context context, List<?> data) {
		super(context, data);
	}

	@Override
	public int getItemResource() {
		return R.layout.item_lawyer_history;
	}

	@Override
	public View getItemView(int position, View convertView,
			com.sydavex.ui.base.IBaseAdapter.ViewHolder holder) {
		// The list must hold LawyerInfo objects; any other element fails this cast.
		LawyerInfo data = (LawyerInfo) this.data.get(position);
		holder.getTextView(R.id.ask_title).setText(data.getTitle());
		final String chineseTime = LawyerAskDetailActivity.getChineseTime(data.getCreated_time());
		holder.getTextView(R.id.ask_time).setText("提交时间："+chineseTime);
		int flag = data.getFlag();
		TextView ask_status = holder.getTextView(R.id.ask_status);
		// Any flag other than 0, 1 or 4 leaves the badge as it is, so a recycled row keeps the
		// previous row's text and colours.
		switch (flag) {
		case 0:
			ask_status.setText("待答复");
			ask_status.setBackgroundResource(R.drawable.s_bg_whit_boder_orange);
			ask_status.setTextColor(context.getResources().getColor(R.color.status_orange));
			break;
		case 1:
			ask_status.setText("已答复");
			ask_status.setBackgroundResource(R.drawable.s_bg_orange_boder_orange);
			ask_status.setTextColor(Color.WHITE);
			break;
		case 4:
			ask_status.setText("已关闭");
			ask_status.setBackgroundResource(R.drawable.s_bg_gray_boder_gray);
			ask_status.setTextColor(Color.WHITE);
			break;

		default:
			break;
		}
		
		return convertView;
	}

}
