/*
 * Lists the user's MyQiuZhu entries in item_my_qiuzhu rows, reusing child views through a Holder
 * kept in the row's tag. Binding shows the content, the first ten characters of the creation time,
 * the sum of picture and video counts, and a review-status button. deleteItem is separate from
 * binding: it posts an id to the server's delete endpoint and shows a toast when the request
 * succeeds.
 */
package com.sydavex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sydavex.bean.MyQiuZhu;
import com.sydavex.ui.R;
import com.sydavex.ui.base.BaseActivity;

import java.util.ArrayList;

import org.apache.http.Header;

public class MyQiuZhuAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;

	private ArrayList<MyQiuZhu> data;

	/**
	 * Kept for the toast shown by deleteItem's success callback.
	 */
	private Context context;

	public MyQiuZhuAdapter(BaseActivity context, ArrayList<MyQiuZhu> data) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public MyQiuZhu getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// findViewById runs only for a newly inflated row; a recycled row brings its Holder back
		// from its tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.item_my_qiuzhu, parent,
					false);
			holder.content = ((TextView) convertView
					.findViewById(R.id.tv_my_qiuzhu_content));
			holder.time = ((TextView) convertView
					.findViewById(R.id.tv_my_qiuzhu_time2));
			holder.count = ((TextView) convertView
					.findViewById(R.id.tv_fujian_count));
			holder.btn_state1 = ((Button) convertView
					.findViewById(R.id.btn_state1));
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		MyQiuZhu qiuzhu = getItem(position);
		holder.content.setText(qiuzhu.getContent());
		// substring(0, 10) needs a created_time of at least ten characters, otherwise it throws
		// StringIndexOutOfBoundsException.
		holder.time.setText(qiuzhu.getCreated_time().substring(0, 10));
		// attachment count = pictures + videos
		int num = Integer.parseInt(qiuzhu.getQz_pic_count())
				+ Integer.parseInt(qiuzhu.getQz_video_count());
		// Both counts are strings parsed with Integer.parseInt, so "3" and "2" give 5; a
		// non-numeric or null count throws NumberFormatException before any text is set.
		holder.count.setText(String.valueOf(num));

		// Only "0" means pending review (待审核, light green); every other non-null status shows
		// reviewed (已审核, blue).
		if (qiuzhu.getStatus().equals("0")) {
			holder.btn_state1.setBackgroundResource(R.drawable.bg_btn_light_green);
			holder.btn_state1.setText("待审核");
		} else {
			holder.btn_state1.setBackgroundResource(R.drawable.bg_btn_blue);
			holder.btn_state1.setText("已审核");
		}

		return convertView;
	}

	public void deleteItem(String id) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		// A new client is created per call and the handler runs asynchronously, so deleteItem
		// returns before the server answers; only a successful response produces feedback.
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(
				"http://api.example/app/mobile/qiuzhu/deleteMyQiuzhu",
				params, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						Toast.makeText(context, "删除成功...", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
					}
				});
	}

	static class Holder {
		private TextView content;
		private TextView time;
		private TextView count;
		private Button btn_state1;
		private Button btn_state2;
	}
}
