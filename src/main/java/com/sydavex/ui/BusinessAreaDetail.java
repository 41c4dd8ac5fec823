/*
 * Shows one shop's offer, passed in as the serializable "business" extra. Title, date range and
 * description are filled from that object right away. The shop id is posted to the server, and the
 * answer's "bannerList" and "descriptionList" rows become a banner pager with dot indicators and a
 * column of description images. The banner advances on its own through a Handler, first after 5 s
 * and then every 3 s. Manual swipes and automatic moves both go through doUpdateScrollBarPosition,
 * which keeps the dots, the pager and currentCoverPosition in step.
 */
package com.sydavex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sydavex.bean.BarnerPic;
import com.sydavex.bean.Business;
import com.sydavex.commons.ImageLoaderUtils;
import com.sydavex.commons.JsonParse;
import com.sydavex.commons.UIHelper;
import com.sydavex.ui.adapter.ScrollPageAdapter;
import com.sydavex.ui.base.BaseTitleActivity;
import com.sydavex.widget.JazzyViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 
 * 项目名称：sydavex_android<br>
 * 功能：商圈优惠-详情页<br>
 */
public class BusinessAreaDetail extends BaseTitleActivity implements
		View.OnClickListener {
	/**
	 * Stays null when the extra is missing, and then fillData shows nothing and sends no request.
	 */
	private Business business;
	private JazzyViewPager viewPager; // 滚动图片
	private List<ImageView> scrollImages; // 滚动图片
	private ScrollPageAdapter mScrollbarAdapter; // 滚动图片Adapter
	private LinearLayout point; // 滚动图片点
	private List<ImageView> pointImages; // 滚动图片点
	private TextView timeBusiness;// 促销时间
	private TextView titleBusiness;// 商家名称
	private TextView descriptionBusiness;// 优惠信息
	private LinearLayout picLayout;
	/**
	 * Index of the banner page shown now; the auto-advance runnable counts on from it.
	 */
	private int currentCoverPosition = 0; // 默认选项为第一项
	private List<BarnerPic> topBarnerPics;
	private List<BarnerPic> descriptionPics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Serializable serializable = getIntent().getSerializableExtra(
				"business");
		if (serializable != null) {
			business = (Business) serializable;
		}
		setContentView(R.layout.activity_business_area_detail);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Drops any pending auto-advance, so the runnable cannot touch the pager after the screen
		// is gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	public void setListener() {
		super.setListener();
		btLeft.setOnClickListener(this);
	}

	@Override
	public void setupView() {
		super.setupView();
		btLeft = (ImageButton) findViewById(R.id.left);
		btLeft.setImageResource(R.drawable.ico_back);
		btLeft.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.title);
		titleBusiness = (TextView) findViewById(R.id.titleBusiness);
		timeBusiness = (TextView) findViewById(R.id.timeBusiness);
		descriptionBusiness = (TextView) findViewById(R.id.descriptionBusiness);
		picLayout = (LinearLayout) findViewById(R.id.picLayout);
	}

	@Override
	public void fillData() {
		if (business == null) {
			return;
		}
		tvTitle.setText("商圈优惠-详情页");
		initalBusinessDetail(business.getId());
		titleBusiness.setText(business.getTitle());
		// Only the text before the first space of each time is kept, so a date followed by a time
		// shows just the date. The end text is formatted first and passed as the argument of the
		// start string.
		timeBusiness.setText(getResources().getString(
				R.string.business_area_time_start,
				business.getStart_time().split(" ")[0]
						+ getResources().getString(
								R.string.business_area_time_end,
								business.getEnd_time().split(" ")[0])));
		descriptionBusiness.setText(business.getDescription());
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

	private void initalBusinessDetail(String shopId) {
		RequestParams params = new RequestParams();
		// shop_id is left out when the business has no id.
		if (shopId != null) {
			params.put("shop_id", shopId);
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("http://api.example:9080/sydavex/mobile/shopareaprefer/getShopAreaInfo", params,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						UIHelper.showToast(BusinessAreaDetail.this, "网络异常");
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						// A screen left before the answer shows nothing and starts no banner roll.
						if (isDestroyed()) {
							return;
						}
						// Both lists come from the same response body, under different keys.
						topBarnerPics = JsonParse.parseRows(arg2,
								BarnerPic.class, "bannerList");
						descriptionPics = JsonParse.parseRows(arg2,
								BarnerPic.class, "descriptionList");
						initTop();
						initDescriptionPic();
					}
				});
	}

	private void initDescriptionPic() {
		// Images are appended to picLayout in list order, each stretched to its view, with its
		// index as tag.
		for (int i = 0; i < descriptionPics.size(); i++) {
			ImageView view = new ImageView(this);
			view.setPadding(10, 5, 10, 5);//边距
			ImageLoaderUtils.loaderImage(view,
					descriptionPics.get(i).getPic_url());
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setTag(i);
			picLayout.addView(view);
		}
	}

	private void initTop() {
		// The pager and dot container are looked up only once the answer has arrived, so they are
		// untouched if the request fails.
		viewPager = (JazzyViewPager) findViewById(R.id.scrollbars);
		point = (LinearLayout) findViewById(R.id.point);
		scrollImages = new ArrayList<ImageView>();
		for (int i = 0; i < topBarnerPics.size(); i++) {
			ImageView imageView = new ImageView(this);
			ImageLoaderUtils.loaderImage(imageView,
					topBarnerPics.get(i).getPic_url());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setTag(Integer.valueOf(i));
			scrollImages.add(imageView);
		}
		mScrollbarAdapter = new ScrollPageAdapter(scrollImages);
		viewPager.setAdapter(mScrollbarAdapter);
		viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.FlipHorizontal);
		viewPager.addOnPageChangeListener(new MyPageChangeListener()); // viewPager滚动监听
		// The dots must exist before doUpdateScrollBarPosition(0), which reads pointImages. With
		// no banners the list is empty and that call changes nothing.
		initScrollBarPoint();
		doUpdateScrollBarPosition(0);
		// The first automatic advance comes after 5 s; the runnable then reschedules itself every
		// 3 s.
		handler.postDelayed(runnable, 5000);
	}

	// 此方法用于更新滚动图片点选中项
	private void doUpdateScrollBarPosition(int position) {
		// The position must be below pointImages.size(). Every dot is reset before the chosen one
		// is highlighted, so exactly one stays selected.
		if (!pointImages.isEmpty()) {
			for (int i = 0; i < pointImages.size(); i++) {
				pointImages.get(i).setBackgroundResource(R.drawable.point);
			}
			pointImages.get(position).setBackgroundResource(
					R.drawable.point_selected);
			viewPager.setCurrentItem(position);
			currentCoverPosition = position;
		}
	}

	public void initScrollBarPoint() {
		// Old dots are removed first, so a second call does not add duplicates.
		point.removeAllViews();
		pointImages = new ArrayList<ImageView>();
		ImageView pointImage;
		// One dot per banner page, each with a 10-pixel right margin and its index as view id.
		for (int i = 0; i < scrollImages.size(); i++) {
			pointImage = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = 10;
			pointImage.setLayoutParams(params);
			pointImage.setBackgroundResource(R.drawable.point);
			pointImage.setId(i);
			point.addView(pointImage);
			pointImages.add(pointImage);
		}
	}

	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// With one banner or none, the runnable neither moves nor reschedules, so the rotation
			// stops.
			if (scrollImages.size() > 1) {
				// Wraps past the last page. For example, with 3 pages and the current page 2, (2 +
				// 1) % 3 gives page 0.
				int position = (currentCoverPosition + 1) % scrollImages.size();
				doUpdateScrollBarPosition(position);
				handler.postDelayed(this, 3000);
			}
		}
	};

	private class MyPageChangeListener implements
			android.support.v4.view.ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// A manual swipe also updates currentCoverPosition, so the next automatic advance
			// continues from the page the user chose.
			doUpdateScrollBarPosition(arg0);
		}

	}
}
