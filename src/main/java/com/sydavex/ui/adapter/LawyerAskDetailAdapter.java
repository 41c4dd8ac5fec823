/*
 * Shows a question thread held as a list of LawyerInfo items, where entry 0 is the question, plus
 * one extra row at the end. Every row is inflated fresh with View.inflate, and convertView is
 * never reused, because rows use different layouts. Position 0 and type-0 entries use the question
 * layout with the first entry's picture. Type-1 entries use the lawyer layout with a fallback
 * image. The extra row reads the first entry's flag to choose between the closing notice and the
 * footer.
 */
package com.sydavex.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.sydavex.bean.LawyerInfo;
import com.sydavex.commons.ImageLoaderUtils;
import com.sydavex.ui.LawyerAskDetailActivity;
import com.sydavex.ui.R;

import java.util.List;

public class LawyerAskDetailAdapter extends BaseAdapter {
	private Context context;
	private List<LawyerInfo> datas;

	public LawyerAskDetailAdapter(Context context, List<LawyerInfo> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// The extra row adds one to the count; for example, 3 entries give 4 rows, and position 3
		// is the extra row. A null list gives 0 rows.
		return datas == null ? 0 : datas.size() + 1;
	}

	@Override
	public LawyerInfo getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LawyerInfo lawyerInfo = null;
		// lawyerInfo stays null for the extra row, which reads only datas.get(0).
		if (position != datas.size()) {
			lawyerInfo = datas.get(position);
		}

		// the extra last row shows the closing notice or the footer
		if (position == datas.size()) {
			LawyerInfo one_info = datas.get(0);
			// Flag 4 on the first entry selects the notice showing the refusal reason and update
			// time.
			if(4 == one_info.getFlag()){
				convertView = View.inflate(context, R.layout.item_lawyer_refuse, null);
				TextView refuse_reason = (TextView) convertView.findViewById(R.id.refuse_reason);
				refuse_reason.setText("温馨提示：由于您的问题涉及"+one_info.getRefuse_reason()+"，该提问已被关闭。");
				TextView refuse_time = (TextView) convertView.findViewById(R.id.refuse_time);
				refuse_time.setText("处理时间："+one_info.getUpdate_time());
			}else{
				convertView = View.inflate(context, R.layout.item_lawyer_last, null);
			}
		} else if (position == 0 || lawyerInfo.getType() == 0) {
			convertView = View.inflate(context, R.layout.item_ask, null);
			ImageView pic = (ImageView) convertView.findViewById(R.id.pic);
			TextView created_time = (TextView) convertView
					.findViewById(R.id.created_time);
			created_time.setText("提交时间："
					+ LawyerAskDetailActivity.getChineseTime(lawyerInfo
							.getCreated_time()));
			// Every question row shows the first entry's picture, not its own.
			ImageLoaderUtils.loaderImage(pic,"http://app.example:9080/sydavex" +datas.get(0).getPic_url());
			TextView description = (TextView) convertView
					.findViewById(R.id.description);
			description.setText(lawyerInfo.getDescription());
		} else if (lawyerInfo.getType() == 1) {
			convertView = View.inflate(context, R.layout.item_lawyer, null);
			ImageView pic = (ImageView) convertView.findViewById(R.id.pic);
			// The default lawyer image is shown when the picture uri is empty or fails to load.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.lawyer_pic)
					.showImageOnFail(R.drawable.lawyer_pic).build();
			ImageLoaderUtils
					.loaderImage(pic, lawyerInfo.getLawyer_pic(), options);

			TextView description = (TextView) convertView
					.findViewById(R.id.description);
			TextView created_time = (TextView) convertView
					.findViewById(R.id.created_time);
			created_time.setText("提交时间："
					+ LawyerAskDetailActivity.getChineseTime(lawyerInfo
							.getCreated_time()));
			description.setText(lawyerInfo.getDescription());
		}
		return convertView;
	}
}
