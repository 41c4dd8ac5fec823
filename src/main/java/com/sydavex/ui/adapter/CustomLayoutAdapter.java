/*
 * Shows a list of string maps as icon-and-title rows, using the keys title, picture_uri and url.
 * Each icon is loaded from a fixed server prefix followed by picture_uri. On a tap, a logged-in
 * user is sent to HTML5Web with a map holding the title, a url carrying their id and phone, the
 * phone, the raw picture path and a type of "1". Anyone else is sent to Login.
 */
package com.sydavex.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydavex.commons.ImageLoaderUtils;
import com.sydavex.commons.RedirectUtils;
import com.sydavex.ui.HTML5Web;
import com.sydavex.ui.Login;
import com.sydavex.ui.R;
import com.sydavex.ui.base.BaseActivity;
import com.sydavex.widget.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CustomLayoutAdapter extends BaseAdapter {

	private ArrayList<Map<String, String>> data;
	private LayoutInflater mInflater = null;
	private Context context;


	public CustomLayoutAdapter(Context context,
			ArrayList<Map<String, String>> data) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;

		// Inflates and tags a holder only for new rows; recycled rows reuse the tagged one.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.item_custom_layout, parent,
					false);
			holder.image = (RoundImageView) convertView.findViewById(R.id.iv_icon);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title2);
			
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Map<String, String> item = getItem(position);
		String pic = item.get("picture_uri");
		holder.title.setText(item.get("title"));
		// picture_uri is a path that is joined directly to a fixed server prefix, with no
		// separator added.
		ImageLoaderUtils.loaderImage(holder.image, "http://app.example:9080/sydavex"+pic);
		
		// A new listener replaces the old one on each bind, so a recycled row clicks through to
		// its current position.
		convertView.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// The item is looked up again by the captured position at click time.
				Map<String, String> item = getItem(position);

				HashMap<String, Object> map = new HashMap<String, Object>();

				if (RedirectUtils.isLogin()) {
					// The context must be a BaseActivity with a user set; any other context fails the casts.
					String phone = ((BaseActivity) context).appContext.user
							.getMobile_phone_number();
					// Parameters are joined with "&", so the item's url must already hold a query;
					// for example, "x?a=1" becomes "x?a=1&userid=7&phone=…".
					String url = item.get("url") + "&userid="
							+ ((BaseActivity) context).appContext.user.getId()
							+ "&phone=" + phone;

					map.put("title", item.get("title"));
					map.put("url", url);
					map.put("phone", phone);
					// The unprefixed path is passed on, unlike the prefixed one used for the icon.
					map.put("img", item.get("picture_uri"));
					map.put("type", String.valueOf(1));

					((BaseActivity) context).nextActivity(HTML5Web.class,
							true, "map", map);

				} else {
					// When no one is logged in, the tap opens Login and no map is built.
					Intent intent = new Intent(context, Login.class);
					context.startActivity(intent);
				}
			}
		});
		
		return convertView;
	}

	static class Holder {
		private RoundImageView image;
		private TextView title;
	}
}
