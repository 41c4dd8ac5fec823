/*
 * Shows one image with a caption taken from the launching Intent, and a tap on the card opens
 * HTML5Web and closes this screen. The "type" extra decides which extras feed the caption and
 * which keys go into the forwarded map. initView stores that choice and the url in fields, and the
 * click listener reads them later.
 */
package com.sydavex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydavex.commons.ImageLoaderUtils;
import com.sydavex.ui.base.BaseActivity;

import java.util.HashMap;

public class DailyNoActivity extends BaseActivity {
	/**
	 * These are the values of the "type" extra. Any value other than TYPE_PRODUCT takes the
	 * TYPE_INTEGRATE path.
	 */
	public static final int TYPE_PRODUCT = 0;
	public static final int TYPE_INTEGRATE = 1;

	private LinearLayout ll_daily_no;
	private ImageView iv_daily_no;
	private int type;
	private String name;
	private String title;
	private String url;
	private TextView tv_title1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_no);
		initView();
	}

	public void initView() {
		ll_daily_no = (LinearLayout) findViewById(R.id.ll_daily_no);
		iv_daily_no = (ImageView) findViewById(R.id.iv_daily_no);
		tv_title1 = (TextView) findViewById(R.id.tv_title1);
		Intent intent = getIntent();
		// A missing "type" extra defaults to 0, so a caller that omits it gets the product path.
		type = intent.getIntExtra("type", 0);
		if (type == TYPE_PRODUCT) {
			name = intent.getStringExtra("name");
			String img = intent.getStringExtra("img");
			url = intent.getStringExtra("url");
			// An image value that already contains an http or https scheme is loaded as given. Any
			// other value is treated as a path on the app server and is prefixed with its base
			// address.
			if (img.contains("http://") || img.contains("https://")) {
				ImageLoaderUtils.loaderImage(iv_daily_no, img);
			} else {
				ImageLoaderUtils.loaderImage(iv_daily_no,
						"http://api.example:9080/app" + img);
			}
			tv_title1.setText(name);
		} else {
			String img = intent.getStringExtra("img");
			title = intent.getStringExtra("title");
			url = intent.getStringExtra("url");
			if (img.contains("http://") || img.contains("https://")) {
				ImageLoaderUtils.loaderImage(iv_daily_no, img);
			} else {
				ImageLoaderUtils.loaderImage(iv_daily_no,
						"http://api.example:9080/app" + img);
			}
			tv_title1.setText(title);
		}
		ll_daily_no.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_daily_gold:
				finish();
				break;
			case R.id.ll_daily_no:
				if (type == TYPE_PRODUCT) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("title", name);
					map.put("url", url);
					// Both branches send "type" as the string "1", whatever this screen's own type
					// is. The integrate branch differs only by also sending the logged-in user's
					// id.
					map.put("type", String.valueOf(1));

					Intent intent = new Intent(DailyNoActivity.this,
							HTML5Web.class);
					intent.putExtra("map", map);
					startActivity(intent);
				} else {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("userid", appContext.user.getId());
					map.put("title", title);
					map.put("url", url);
					map.put("type", String.valueOf(1));

					Intent intent = new Intent(DailyNoActivity.this,
							HTML5Web.class);
					intent.putExtra("map", map);
					startActivity(intent);
				}
				// The screen closes right after launching the web page, so Back from HTML5Web does
				// not return here.
				finish();
				break;
			default:
				break;
			}

		}
	};
}
