/*
 * Binds a list of ArBean items to item_ar rows for a BaseActivity. Each row shows the title,
 * description, image, read count and favourite count. Recycled rows reuse an ArHolder stored as
 * the view's tag, so the sub-views are looked up once per inflated row. Tapping a row opens
 * ArDetail with that row's bean under the key "arbean".
 */
package com.sydavex.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydavex.bean.ArBean;
import com.sydavex.commons.ImageLoaderUtils;
import com.sydavex.ui.ArDetail;
import com.sydavex.ui.R;
import com.sydavex.ui.base.BaseActivity;

import java.util.List;

public class ArAdapter extends BaseAdapter {

	private List<ArBean> data;
	private LayoutInflater mInflater = null;
	/**
	 * Overwritten by every getView call, so it holds whichever bean was bound last, not the one
	 * for a given row.
	 */
	private ArBean ar;
	private BaseActivity mActivity;

	/**
	 * The activity is kept so that row clicks can call its nextActivity.
	 */
	public ArAdapter(BaseActivity context, List<ArBean> data) {
		this.mInflater = LayoutInflater.from(context);
		this.data = data;
		this.mActivity = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ArBean getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ArHolder holder;

		// A row is inflated only when the list has no recycled view to offer.
		if (convertView == null) {
			holder = new ArHolder();
			convertView = mInflater.inflate(R.layout.item_ar, parent, false);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.layout);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_recommend = (TextView) convertView.findViewById(R.id.tv_recommend);
			holder.tv_hot = (TextView) convertView.findViewById(R.id.tv_hot);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_bm);
			holder.bt_click = (Button) convertView.findViewById(R.id.bt_click);
			holder.bt_collection = (Button) convertView.findViewById(R.id.bt_collection);

			convertView.setTag(holder);
		} else {
			holder = (ArHolder) convertView.getTag();
		}

		ar = data.get(position);
		holder.tv_title.setText(ar.getTitle());
		holder.tv_content.setText(ar.getDescription());
		ImageLoaderUtils.loaderImage(holder.iv, ar.getImg_url());
		// Both labels are always hidden; INVISIBLE keeps their space in the layout.
		holder.tv_recommend.setVisibility(View.INVISIBLE);
		holder.tv_hot.setVisibility(View.INVISIBLE);
		// Counts are converted to strings, because setText with an int would be read as a resource
		// id.
		holder.bt_click.setText(String.valueOf(ar.getRead_num()));
		holder.bt_collection.setText(String.valueOf(ar.getFavorite_num()));
		holder.bt_collection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// The click resolves its bean from this tag, not from the shared field. Otherwise, after
		// rows 0 to 5 were bound, tapping row 2 would open row 5's bean.
		holder.layout.setTag(ar);
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ar = (ArBean) v.getTag();
				mActivity.nextActivity(ArDetail.class, "arbean", ar);
			}
		});

		return convertView;
	}

	/**
	 * Caches the row's sub-views so a recycled row skips findViewById.
	 */
	static class ArHolder {
		private TextView tv_title;
		private TextView tv_content;
		private TextView tv_recommend;
		private TextView tv_hot;
		private ImageView iv;
		private Button bt_click, bt_collection;
		private LinearLayout layout;
	}
}
