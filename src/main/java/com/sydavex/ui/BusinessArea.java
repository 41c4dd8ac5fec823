/*
 * Lists shops in a waterfall layout, split over two tabs that the radio group switches between.
 * Checking a tab sets typeVoucher, clears that tab's cached list, slides the indicator bar under
 * it and triggers the pull-to-refresh control 100 ms later. A pull-down asks the server for the
 * first batch. A pull-up pages on from the id of the last cached row. Each answer is parsed from
 * "shopList" and kept in the list for the current tab, then handed to the waterfall. The area
 * spinner only tracks which item is highlighted.
 */
package com.sydavex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sydavex.bean.Area;
import com.sydavex.bean.Business;
import com.sydavex.commons.JsonParse;
import com.sydavex.commons.UIHelper;
import com.sydavex.commons.Util;
import com.sydavex.ui.adapter.BusinessAreaSpinnerAdapter;
import com.sydavex.ui.base.BaseTitleActivity;
import com.sydavex.widget.WaterfallLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 
 * 项目名称：sydavex_android<br>
 * 功能：商圈优惠<br>
 */
public class BusinessArea extends BaseTitleActivity implements View.OnClickListener {
	/**
	 * Sent as the request's "type" and compared with typeVoucher, so a response can be matched to
	 * the tab that asked for it.
	 */
	public static int TYPE_VOUCHER_SUPERMARKERTS = 0;// 超市
	public static int TYPE_VOUCHER_MARKETPLACES = 1;// 菜市场

	/**
	 * Stays -1 until a tab is checked; fillData checks the first button, which sets it to 0.
	 */
	private int typeVoucher = -1;
	private Spinner spinner;
	private List<Area> areas;
	private BusinessAreaSpinnerAdapter spinnerAdapter;
	private TextView mTextView = null;
	private RadioGroup radioGroup = null;
	/**
	 * Sent as limit_num, so each request asks for up to 6 rows.
	 */
	private final int pageCount = 6;
	private WaterfallLinearLayout waterfall;
	private PullToRefreshScrollView scrollView;
	/**
	 * A null or empty list means the next answer for this tab replaces the list instead of being
	 * appended.
	 */
	private List<Business> supermarkets;// 超市
	private List<Business> marketplaces;// 菜市场

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_business_area);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Uses the spinner, radio group and scroll view that setupView looks up, so it can only run
	 * after setupView.
	 */
	@Override
	public void setListener() {
		super.setListener();
		btLeft.setOnClickListener(this);
		spinner.setOnItemSelectedListener(spinnerItemSelectedListener);
		radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
		scrollView.setOnRefreshListener(onRefreshListener);
	}

	@Override
	public void setupView() {
		super.setupView();
		btLeft = (ImageButton) findViewById(R.id.left);
		btLeft.setImageResource(R.drawable.ico_back);
		tvTitle = (TextView) findViewById(R.id.title);
		spinner = (Spinner) findViewById(R.id.spinner);
		mTextView = (TextView) findViewById(R.id.textView);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);
		waterfall = (WaterfallLinearLayout) findViewById(R.id.waterfall);
	}

	@Override
	public void fillData() {
		tvTitle.setText(R.string.business_area_title);
		initalTopButton();
		initalSpinnerData();
		radioGroup.check(R.id.radioButton1);
	}

	/**
	 * The indicator bar gets one tab's width and a height of 3 dp. For example, a 720-pixel-wide
	 * display and two radio buttons give a 360-pixel bar.
	 */
	private void initalTopButton() {
		// 计算顶部RadioButton宽度
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getWindowManager()
				.getDefaultDisplay().getWidth()
				/ radioGroup.getChildCount(), Util.dip2px(this, 3));
		mTextView.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The four areas exist only as spinner entries; the chosen one is never put into a request.
	 */
	private void initalSpinnerData() {
		areas = new ArrayList<Area>();
		Area area0 = new Area();
		area0.setId("全武汉");
		areas.add(area0);
		Area area1 = new Area();
		area1.setId("武昌");
		areas.add(area1);
		Area area2 = new Area();
		area2.setId("汉口");
		areas.add(area2);
		Area area3 = new Area();
		area3.setId("汉阳");
		areas.add(area3);
		spinnerAdapter = new BusinessAreaSpinnerAdapter(this, areas);
		spinner.setAdapter(spinnerAdapter);
	}

	/**
	 * area_id and last_id are sent only when non-null. Without last_id the server is asked for a
	 * first batch, and the answer then replaces the tab's list.
	 */
	private void initalWaterData(final int type, String area_id, final String last_id,
			final int refreshType, int limit_num) {
		RequestParams params = new RequestParams();
		if (area_id != null) {
			params.put("area_id", area_id);
		}
		if (last_id != null) {
			params.put("last_id", last_id);
		}
		params.put("limit_num", limit_num);
		params.put("type", type);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("http://api.example:9080/sydavex/mobile/shopareaprefer/getShopAreaInfo", params,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						// A failed request leaves the cached lists and the waterfall as they were.
						UIHelper.showToast(BusinessArea.this, "网络异常");
						UIHelper.animationHelper(scrollView);
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						UIHelper.animationHelper(scrollView);
						ArrayList<Business> businesses = JsonParse.parseRows(
								arg2, Business.class, "shopList");
						// A body that parses to no list is ignored, so the current rows stay on
						// screen.
						if (businesses == null) {
							return;
						}
						// Rows for a tab that is no longer selected are dropped. That tab's
						// refresh kept the selected tab's own refresh from starting, so it
						// starts now.
						if (type != typeVoucher) {
							scrollView.setRefreshing();
							return;
						}
						// The first rows for a tab replace the list and are shown whole. Rows
						// paged by last_id are appended to the list, and only that batch goes
						// to the waterfall, together with refreshType.
						if (typeVoucher == TYPE_VOUCHER_SUPERMARKERTS) {
							if (supermarkets != null
									&& supermarkets.size() != 0 && last_id != null) {
								supermarkets.addAll(businesses);
								waterfall.setData(businesses, refreshType);
							} else {
								supermarkets = businesses;
								waterfall.setData(supermarkets);
							}
						} else if (typeVoucher == TYPE_VOUCHER_MARKETPLACES) {
							if (marketplaces != null
									&& marketplaces.size() != 0 && last_id != null) {
								marketplaces.addAll(businesses);
								waterfall.setData(businesses, refreshType);
							} else {
								marketplaces = businesses;
								waterfall.setData(marketplaces);
							}
						}
						// The waterfall is given this activity and BusinessAreaDetail on every
						// successful load, which opens the detail screen for a tapped item.
						waterfall.setListerner(BusinessArea.this,
								BusinessAreaDetail.class);
					}
				});
	}

	/**
	 * avg_width is the indicator's own width, which equals one tab's width. startX is the
	 * indicator's current x offset, so the next slide starts where the last one ended.
	 */
	private int avg_width = 0;
	private int startX = 0;

	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Read at each check rather than once, so the width set by initalTopButton is used
			// after layout.
			avg_width = mTextView.getWidth();
			switch (checkedId) {
			case R.id.radioButton1:
				typeVoucher = TYPE_VOUCHER_SUPERMARKERTS;
				supermarkets = null;
				// Slides the bar from its current offset back to 0. The second case slides it to
				// one tab width; for example, 0 to 360 for the 360-pixel bar above.
				UIHelper.moveFrontBg(mTextView, startX, 0, 0, 0);
				startX = 0;
				break;
			case R.id.radioButton2:
				typeVoucher = TYPE_VOUCHER_MARKETPLACES;
				marketplaces = null;
				UIHelper.moveFrontBg(mTextView, startX, avg_width, 0, 0);
				startX = avg_width;
				break;
			}
			// typeVoucher is already set and the tab's rows dropped here, so the refresh this starts
			// loads the newly selected tab from its first rows, also when a pull-up by hand left
			// the next refresh a pull-up.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollView.setRefreshing();
				}
			}, 100);

		}
	};

	private class OnSpinnerItemSelectedListener implements
			AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> spinner, View parentView,
				int position, long id) {
			// Only the highlight changes. No reload starts, and requests keep sending area_id "0".
			System.out.println("spinnerItemSelectedListener="
					+ areas.get(position).getId());
			if (spinnerAdapter != null) {
				spinnerAdapter.setSelected(position);
				spinnerAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> spinner) {
		}
	}

	private AdapterView.OnItemSelectedListener spinnerItemSelectedListener = new OnSpinnerItemSelectedListener();

	private PullToRefreshBase.OnRefreshListener2<ScrollView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ScrollView> refreshView) {
			// No last_id, so this always asks for the first batch. With last_id null, the MODE_FRONT
			// passed here never reaches waterfall.setData.
			initalWaterData(typeVoucher, "0", null, WaterfallLinearLayout.MODE_FRONT, pageCount);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// Paging key is the id of the last cached row of the current tab. For example, after a
			// first batch of 6 supermarkets, the sixth row's id is sent and the reply is appended
			// after it.
			String last_id = null;
			if (typeVoucher == TYPE_VOUCHER_SUPERMARKERTS) {
				if (supermarkets != null && supermarkets.size() != 0) {
					last_id = supermarkets.get(supermarkets.size() - 1).getId();
				}
			}
			if (typeVoucher == TYPE_VOUCHER_MARKETPLACES) {
				if (marketplaces != null && marketplaces.size() != 0) {
					last_id = marketplaces.get(marketplaces.size() - 1).getId();
				}
			}
			// If the tab has no rows yet, last_id stays null, so this request behaves like a first
			// load and its answer replaces the list.
			initalWaterData(typeVoucher, "0", last_id, WaterfallLinearLayout.MODE_BEHIND, pageCount);
		}
	};

}
