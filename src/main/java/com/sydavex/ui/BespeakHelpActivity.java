/*
 * Shows the booking screen where a signed-in member picks one listed helper, a meeting date and
 * hour, and fills in contact details before sending the booking. onCreate binds the views and
 * builds the date and hour popups. Every onResume reloads the member id and fetches the helper
 * list, banners and the member's last booking, which also resets canBespeak. A tap on the submit
 * view passes through canBespeak, isSubmitting and checkError before submitUserInfo sends the form
 * and opens the result screen. The date and hour values come from the popups' confirm buttons, not
 * from typing.
 */
package com.sydavex.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sydavex.app.AppConfig;
import com.sydavex.bean.BespeakInfo;
import com.sydavex.bean.HelpWomanInfo;
import com.sydavex.bean.picUrl;
import com.sydavex.commons.ImageLoaderUtils;
import com.sydavex.commons.UIHelper;
import com.sydavex.ui.adapter.HelpWomanAdapter;
import com.sydavex.ui.adapter.ScrollPageAdapter;
import com.sydavex.ui.base.BaseTitleActivity;
import com.sydavex.widget.JazzyViewPager;
import com.sydavex.widget.MonthDateView;
import com.sydavex.widget.PickerHourView;
import com.sydavex.widget.PickerHourView.onSelectListener;
import com.sydavex.widget.SpringScrollView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 预约帮女郎界面
 */
public class BespeakHelpActivity extends BaseTitleActivity implements OnClickListener {

	/**
	 * Banner carousel, filled by setBanner after each fetch; its page changes move the highlighted
	 * dot in point.
	 */
	private JazzyViewPager viewPager;
	private LinearLayout point;
	private ListView lv_woman;

	/**
	 * Static, so one client is shared by every instance of this screen; both the fetch and the
	 * submit go through it.
	 */
	private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	private HelpWomanAdapter adapter;
	private TextView meet_date;
	private TextView meet_hour;
	private EditText meet_description;
	private EditText meet_name;
	private EditText meet_phone;
	private EditText meet_address;
	private TextView submit;
	private long mberid;
	/**
	 * Zero means no helper has been picked; only the list's item click sets it, and checkError
	 * rejects zero.
	 */
	private int HelpWomanId;
	/**
	 * Set only by the date popup's confirm button as yyyy-MM-dd, and null until then.
	 */
	private String date;
	/**
	 * Set only by the hour popup's confirm button as HH:00:00, and null until then.
	 */
	private String hour;
	/**
	 * These four are copied, trimmed, from the input fields by checkError right before
	 * submitUserInfo reads them.
	 */
	private String description;
	private String name;
	private String phone;
	private String address;
	private List<ImageView> pointImages;
	private PopupWindow pop_time;
	private PopupWindow pop_date;

	private PickerHourView minute_pv;

	/**
	 * Overwritten by every fetch from the server response, and set to false after a successful
	 * submit.
	 */
	private boolean canBespeak = true; // 是否满足预约的条件

	/**
	 * Blocks a second submit while a request is in flight; every response path clears it again.
	 */
	private boolean isSubmitting = false; // 是否正在提交数据
	private ImageView iv_left;
	private ImageView iv_right;
	private MonthDateView monthDateView;
	private TextView tv_date;
	private TextView tv_week;
	private TextView tv_today;
	private Button confirm;
	private Button confirm1;
	static Handler handler = new Handler();
	/**
	 * Last value the hour picker reported. Confirming without scrolling therefore books 14:00.
	 */
	private String hours = "14";
	private SpringScrollView ssv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bespeak_help_woman);
		// The layout must be set before these calls, since they look up its views by id.
		initTop();
		init();
		initPopWindow();
	}

	private void initPopWindow() {
		/* 初始化时间 */
		View view_time = View.inflate(this, R.layout.popwindow_picker_hour, null);
		/* 初始化日期 */
		View view_date = View.inflate(this, R.layout.popwindow_date, null);
		// Both popups take focus. They get an empty background drawable so that a touch outside
		// can dismiss them, which PopupWindow needs a background for.
		pop_time = new PopupWindow(view_time, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		pop_date = new PopupWindow(view_date, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		pop_time.setBackgroundDrawable(new BitmapDrawable());
		pop_date.setBackgroundDrawable(new BitmapDrawable());
		pop_time.setAnimationStyle(R.style.PopupAnimation);
		pop_date.setAnimationStyle(R.style.PopupAnimation);
		minute_pv = (PickerHourView) view_time.findViewById(R.id.minute_pv);

		confirm1 = (Button) view_time.findViewById(R.id.time_confirm);

		// Hour choices are 10 through 17 inclusive; the loop stops before 18.
		List<String> data = new ArrayList<String>();// 小时的数据
		for (int i = 10; i < 18; i++) {
			data.add(String.valueOf(i));
		}
		minute_pv.setData(data);
		// Selecting only records the value in hours; the form field changes when the confirm
		// button is pressed.
		minute_pv.setOnSelectListener(new onSelectListener() {

			@Override
			public void onSelect(String text) {
				hours = text;
			}
		});
		iv_left = (ImageView) view_date.findViewById(R.id.iv_left);
		iv_right = (ImageView) view_date.findViewById(R.id.iv_right);
		monthDateView = (MonthDateView) view_date.findViewById(R.id.monthDateView);
		tv_date = (TextView) view_date.findViewById(R.id.date_text);
		tv_week = (TextView) view_date.findViewById(R.id.week_text);
		tv_today = (TextView) view_date.findViewById(R.id.tv_today);
		confirm = (Button) view_date.findViewById(R.id.date_confirm);
		monthDateView.setTextView(tv_date, tv_week);
		setChoseDateListener();
	}

	private void setChoseDateListener() {
		iv_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				monthDateView.onLeftClick();
			}
		});
		iv_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				monthDateView.onRightClick();
			}
		});
		tv_today.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				monthDateView.setTodayToView();
			}
		});
		// Writes hour in the HH:mm:ss form that checkTime parses, and shows the shorter HH:00 form
		// to the user.
		confirm1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hour = hours + ":00:00";
				meet_hour.setText(hours + ":00");
				pop_time.dismiss();
			}
		});
		confirm.setOnClickListener(new OnClickListener() {
			// Fields of this anonymous listener, rebuilt on every confirm click.
			String month = "";
			String day = "";

			@Override
			public void onClick(View v) {
				pop_date.dismiss();
				// Values from 1 to 9 get a leading zero, so day 7 becomes "07" while 12 stays
				// "12". Any other value is used as is.
				if (monthDateView.getmSelDay() > 0 && monthDateView.getmSelDay() < 10) {
					day = "0" + monthDateView.getmSelDay();
				} else {
					day = String.valueOf(monthDateView.getmSelDay());
				}
				if (monthDateView.getmSelMonth() > 0 && monthDateView.getmSelMonth() < 10) {
					month = "0" + monthDateView.getmSelMonth();
				} else {
					month = String.valueOf(monthDateView.getmSelMonth());
				}
				// For example, year Y, month 3 and day 7 give "Y-03-07", which matches the
				// yyyy-MM-dd part of checkTime's pattern.
				date = monthDateView.getmSelYear() + "-" + month + "-" + day;
				meet_date.setText(date);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from another screen refetches the data and reapplies
		// the booked or unbooked state.
		mberid = Long.parseLong(AppConfig.getUser(this).getId());
		getHelpWomanData();
	}

	/**
	 * 初始化头部
	 */
	private void initTop() {
		// 初始化图片存放view
		viewPager = (JazzyViewPager) findViewById(R.id.scrollbars);
		point = (LinearLayout) findViewById(R.id.point);
		btLeft = (ImageButton) findViewById(R.id.left);
		tvTitle = (TextView) findViewById(R.id.title);
		btLeft.setImageResource(R.drawable.ico_back);
		btLeft.setVisibility(View.VISIBLE);
		tvTitle.setText("预约帮女郎");
		btLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				BespeakHelpActivity.this.finish();
			}
		});
	}

	private void init() {
		lv_woman = (ListView) findViewById(R.id.lv_help_woman);
		meet_date = (TextView) findViewById(R.id.meet_date);
		meet_hour = (TextView) findViewById(R.id.meet_hour);
		meet_description = (EditText) findViewById(R.id.meet_description);
		meet_name = (EditText) findViewById(R.id.meet_name);
		meet_address = (EditText) findViewById(R.id.meet_address);
		meet_phone = (EditText) findViewById(R.id.meet_phone);
		submit = (TextView) findViewById(R.id.confirm);
		ssv = (SpringScrollView) findViewById(R.id.ssv_index);
		submit.setOnClickListener(this);
		meet_hour.setOnClickListener(startPopWindow);
		meet_date.setOnClickListener(startPopWindow);
		// Starts with no items; getHelpWomanData fills it through replaceAll.
		adapter = new HelpWomanAdapter(appContext, null);
		lv_woman.setAdapter(adapter);
		// Stops the outer scroll view from taking the gesture so the multi-line description can
		// scroll itself. Returning false lets the EditText still handle the touch.
		meet_description.setOnTouchListener(new OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ssv.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}
	/** 启动popwindow */
	private OnClickListener startPopWindow = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.meet_date:
					pop_date.showAtLocation((View) v.getParent(), Gravity.CENTER, 0, 0);
					break;
				case R.id.meet_hour:
					pop_time.showAtLocation((View) v.getParent(), Gravity.CENTER, 0, 0);
					break;
			}
		}
	};

	/** 获取女郎数据，初始化预约情况 */
	private void getHelpWomanData() {
		// Asks for the member's booking state: type 0 with the member id.
		final RequestParams params = new RequestParams();
		params.put("type", 0);
		params.put("mber_id", mberid);
		asyncHttpClient.get("http://api.sydavex.example:9080/sydavex/mobile/bespeak/bespeakUserInfo", params,
				new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// The response is re-parsed for each field. Anything other than "success" leaves
				// the form unchanged and only closes the dialog.
				String result = JSON.parseObject(responseString).getString("result");
				if ("success".equals(result)) {
					canBespeak = JSON.parseObject(responseString).getBoolean("canBespeak");
					String bannerListJson = JSON.parseObject(responseString).getString("bannerList");
					List<picUrl> banners = JSON.parseArray(bannerListJson, picUrl.class);
					setBanner(banners);
					initScrollBarPoint(banners.size());
					String lastBespeakInfoJson = JSON.parseObject(responseString).getString("lastBespeakInfo");
					BespeakInfo bespeakInfo = JSON.parseObject(lastBespeakInfoJson, BespeakInfo.class);
					// An empty created_time means there is no earlier booking, so the list becomes
					// selectable. Otherwise the form is locked to show that booking.
					if (TextUtils.isEmpty(bespeakInfo.getCreated_time())) {
						String infoListJson = JSON.parseObject(responseString).getString("infoList");
						final List<HelpWomanInfo> helpWomanInfos = JSON.parseArray(infoListJson, HelpWomanInfo.class);
						adapter.replaceAll(helpWomanInfos);
						lv_woman.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Single selection: clear every item, mark the tapped one, then
								// redraw and remember its id for the submit.
								for (HelpWomanInfo info : helpWomanInfos) {
									info.setChecked(false);
								}
								helpWomanInfos.get(position).setChecked(true);
								adapter.notifyDataSetChanged();
								HelpWomanId = helpWomanInfos.get(position).getId();
							}
						});
					} else {
						// Disables the submit view in every way it can be triggered and greys it
						// out.
						submit.setText("已预约");
						submit.setFocusable(false);
						submit.setBackgroundResource(R.drawable.d_bg_gray_boder_gray);
						submit.setClickable(false);
						submit.setEnabled(false);
						// Fields are filled from the previous booking and made non-focusable; the
						// date and hour fields are also made non-clickable so their popups cannot
						// open.
						meet_date.setText(bespeakInfo.getMeet_date());
						meet_date.setTextColor(Color.GRAY);
						meet_date.setFocusable(false);
						meet_date.setClickable(false);
						meet_hour.setText(bespeakInfo.getMeet_hour());
						meet_hour.setTextColor(Color.GRAY);
						meet_hour.setFocusable(false);
						meet_hour.setClickable(false);
						meet_description.setText(bespeakInfo.getMeet_description());
						meet_description.setTextColor(Color.GRAY);
						meet_description.setFocusable(false);
						meet_name.setText(bespeakInfo.getMeet_name());
						meet_name.setTextColor(Color.GRAY);
						meet_name.setFocusable(false);
						meet_phone.setText(bespeakInfo.getMeet_phone());
						meet_phone.setTextColor(Color.GRAY);
						meet_phone.setFocusable(false);
						String addressStr;
						// An empty saved address is shown as a placeholder text instead.
						if (TextUtils.isEmpty(bespeakInfo.getMeet_address())) {
							addressStr = "未填写";
						} else {
							addressStr = bespeakInfo.getMeet_address();
						}
						meet_address.setText(addressStr);
						meet_address.setTextColor(Color.GRAY);
						meet_address.setFocusable(false);
						// Builds a single pre-checked list item from the booking's helper fields,
						// so the list shows only the booked helper.
						HelpWomanInfo helpInfo = new HelpWomanInfo();
						List<HelpWomanInfo> infos = new ArrayList<HelpWomanInfo>();
						helpInfo.setBespeak_name(bespeakInfo.getBespeak_name());
						helpInfo.setBespeak_introduce(bespeakInfo.getBespeak_introduce());
						helpInfo.setBespeak_pic(bespeakInfo.getBespeak_pic());
						helpInfo.setChecked(true);
						infos.add(helpInfo);
						lv_woman.setFocusable(false);
						adapter.replaceAll(infos);
					}
				}
				// Runs after both branches, so the loading dialog never stays open after a parsed
				// response.
				dismissLoadingDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dismissLoadingDialog();
				UIHelper.showToast(BespeakHelpActivity.this, "网络连接超时");
			}
		});
	}
	/** 给ViewPager初始化加载数据 */
	private void setBanner(List<picUrl> banners) {
		// One ImageView per banner URL, stretched with FIT_XY, in server order so page index
		// matches banner index.
		List<ImageView> scrollImages = new ArrayList<ImageView>();
		for (int j = 0; j < banners.size(); j++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoaderUtils.loaderImage(imageView, banners.get(j).getPic_url());
			scrollImages.add(imageView);
		}
		ScrollPageAdapter pageAdapter = new ScrollPageAdapter(scrollImages);
		viewPager.setAdapter(pageAdapter);
		// 设置点
		viewPager.addOnPageChangeListener(myPageChangeListener);
	}

	/** 动态设置轮播时候的小点 */
	public void initScrollBarPoint(int size) {
		// Dots are built only when there is more than one banner. Each dot's id is its page index,
		// and the first dot starts highlighted.
		if (size > 1) {
			point.removeAllViews();
			pointImages = new ArrayList<ImageView>();
			for (int i = 0; i < size; i++) {
				ImageView pointImage = new ImageView(this);
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.rightMargin = 10;
				pointImage.setLayoutParams(params);
				pointImage.setBackgroundResource(R.drawable.point);
				pointImage.setId(i);
				point.addView(pointImage);
				pointImages.add(pointImage);
			}
			pointImages.get(0).setBackgroundResource(R.drawable.point_selected);
		}
	}

	/** 滚动监听 */
	private OnPageChangeListener myPageChangeListener = new OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			doUpdatePoint(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/** 页面定位时更新点 */
	private void doUpdatePoint(int position) {
		// Resets every dot to the plain drawable, then highlights the one at the selected page.
		for (int i = 0; i < pointImages.size(); i++) {
			pointImages.get(i).setBackgroundResource(R.drawable.point);
		}
		pointImages.get(position).setBackgroundResource(R.drawable.point_selected);
	}

	@Override
	public void fillData() {
	}

	@Override
	public void onClick(View v) {
		// Checks run in order: an open booking blocks first, then an in-flight submit, then field
		// validation.
		if (!canBespeak) {
			UIHelper.showToast(appContext, "您还有预约还未处理，暂时不能进行下一次预约!");
		} else {
			if (isSubmitting) {
				UIHelper.showToast(appContext, "正在提交，请等待！");
			} else {
				boolean checked = checkError();
				if (checked) {
					// Set before the request starts so taps during the loading dialog hit the
					// isSubmitting branch.
					isSubmitting = true;
					submitUserInfo();
				}
			}
		}
	}

	private void submitUserInfo() {
		final RequestParams params = new RequestParams();
		params.put("bespeak_id", HelpWomanId);
		params.put("mber_id", mberid);
		params.put("meet_date", date);
		params.put("meet_hour", hour);
		params.put("meet_name", name);
		params.put("meet_description", description);
		params.put("meet_phone", phone);
		params.put("meet_address", address);
		asyncHttpClient.get("http://api.sydavex.example:9080/sydavex/mobile/bespeak/insertBespeakInfo", params,
				new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				loadingDialog.setTitleText("正在为您预约...");
				showLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				String result = JSON.parseObject(responseString).getString("result");
				if ("success".equals(result)) {
					// On success, closing the dialog and opening the result screen with type 0 are
					// delayed 500 ms. Both flags are updated inside that delayed task.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							dismissLoadingDialog();
							nextActivity(BespeakResultActivity.class, true, "type", 0);
							canBespeak = false;
							isSubmitting = false;
						}
					}, 500);
				} else {
					dismissLoadingDialog();
					// Any result other than "success" and any network failure both open the result
					// screen with type 1.
					nextActivity(BespeakResultActivity.class, true, "type", 1);
					isSubmitting = false;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dismissLoadingDialog();
				nextActivity(BespeakResultActivity.class, true, "type", 1);
				isSubmitting = false;
			}
		});
	}

	/**
	 * Copies the trimmed inputs into fields, then shows a toast for the first failing rule only.
	 * It returns true only when every rule passes.
	 */
	private boolean checkError() {
		boolean isTime = false;
		boolean result = false;
		description = meet_description.getText().toString().trim();
		name = meet_name.getText().toString().trim();
		phone = meet_phone.getText().toString().trim();
		address = meet_address.getText().toString().trim();
		// Runs before the empty checks. With a missing date or hour the string contains "null",
		// parsing fails and this is false, but the earlier branches report the missing value
		// first.
		isTime = checkTime(date + " " + hour);
		if (HelpWomanId == 0) {
			UIHelper.showToast(appContext, "请选择您要预约的帮女郎!");
		} else if (TextUtils.isEmpty(date)) {
			UIHelper.showToast(appContext, "请选择您要预约的日期!");
		} else if (TextUtils.isEmpty(hour)) {
			UIHelper.showToast(appContext, "您选择您要预约的时间!");
		} else if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(hour) && isTime == false) {
			UIHelper.showToast(appContext, "请您选择正确的时间!");
		} else if (TextUtils.isEmpty(description)) {
			UIHelper.showToast(appContext, "请描述您的具体情况!");
		} else if (!TextUtils.isEmpty(description) && description.length() > 1000) {
			UIHelper.showToast(appContext, "描述详情字数不能超过1000");
		} else if (TextUtils.isEmpty(name) || name.length() > 6) {
			UIHelper.showToast(appContext, "请正确输入您的姓名!");
		} else if (TextUtils.isEmpty(phone)) {
			UIHelper.showToast(appContext, "请填写您的电话!");
		} else {
			// The phone must pass Login.isMobileNO. The address may be empty but not longer than
			// 30 characters.
			if (!TextUtils.isEmpty(phone)) {
				boolean isPhone = Login.isMobileNO(phone);
				if (!isPhone) {
					UIHelper.showToast(appContext, "请填写正确的手机号码");
					return result;
				}
				if (!TextUtils.isEmpty(address) && address.length() > 30) {
					UIHelper.showToast(appContext, "输入的地址字数不能超过30");
					return result;
				}
			}
			result = true;
		}
		return result;
	}

	/**
	 * 检查时间是否晚于当前时间
	 */
	@SuppressLint("SimpleDateFormat")
	private boolean checkTime(String time) {
		// The expected form is date plus hour, for example "Y-03-07 14:00:00".
		SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long choseTimeMillis = 0;
		try {
			// On a parse failure choseTimeMillis stays 0, so the method returns false.
			choseTimeMillis = dateFormater.parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long currentTimeMillis = System.currentTimeMillis();
		return choseTimeMillis > currentTimeMillis;
	}
}
