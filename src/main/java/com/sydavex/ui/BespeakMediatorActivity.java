/*
 * Lets the user book a mediator through one screen. Each resume reads the user id and fetches, in
 * one response, the mediator list, the banner images and the user's last booking. If there is no
 * earlier booking, tapping a list row sets MediatorId; otherwise the form is filled read-only and
 * the submit button is locked. Two popups write `date` as "yyyy-MM-dd" and `hour` as "HH:00:00",
 * which checkTime later joins and parses. A submit tap passes the canBespeak and isSubmitting
 * guards, then checkError validates the form and copies it into fields, then submitUserInfo sends
 * those fields and opens BespeakResultActivity with type 0 on success or 1 otherwise.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.socialize.utils.Log;
import com.sydavex.app.AppConfig;
import com.sydavex.bean.BespeakInfo;
import com.sydavex.bean.HelpWomanInfo;
import com.sydavex.bean.picUrl;
import com.sydavex.commons.ImageLoaderUtils;
import com.sydavex.commons.UIHelper;
import com.sydavex.ui.adapter.HelpMediatorAdapter;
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
 * 预约调解员页面
 */
public class BespeakMediatorActivity extends BaseTitleActivity implements OnClickListener {

	private ListView lv_woman;
	private TextView meet_date;
	private TextView meet_hour;
	private EditText meet_description;
	private EditText meet_name;
	private EditText meet_address;
	private EditText meet_phone;
	/**
	 * One static client shared by every instance of this screen; both the data fetch and the
	 * submit go through it.
	 */
	private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	private TextView submit;
	private HelpMediatorAdapter adapter;
	private SpringScrollView ssv;
	private JazzyViewPager viewPager; // 焦点viewPager
	private LinearLayout point; // 存储焦点图片
	private List<ImageView> pointImages; // 焦点位置图片
	/**
	 * Zero means no mediator chosen; checkError rejects 0, and only the list item click listener
	 * sets a real id.
	 */
	private int MediatorId;
	/**
	 * Set only by the date popup's confirm button, as year-MM-dd with zero-padded month and day.
	 */
	private String date;
	/**
	 * Set only by the hour popup's confirm button, as the picked hour plus ":00:00".
	 */
	private String hour;
	private String description;
	private String name;
	private String phone;
	private String address;
	private long mberid;
	/**
	 * Comes from the server's canBespeak flag and is cleared after a successful submit; while
	 * false, onClick refuses to submit.
	 */
	private boolean canBespeak = true;
	/**
	 * Raised before the request is sent and lowered in every result callback, so a second tap
	 * during a request only shows a toast.
	 */
	private boolean isSubmitting = false;
	static Handler handler = new Handler();
	private PickerHourView minute_pv;
	/**
	 * Picker value used if the hour confirm is pressed before any onSelect callback, giving
	 * "14:00:00".
	 */
	private String hours="14";
	private Button confirm;
	private Button confirm1;
	private ImageView iv_left,iv_right;
	private TextView tv_date,tv_week;
	private MonthDateView monthDateView;
	private PopupWindow pop_time,pop_date;
	private TextView tv_today;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bespeak_mediator);
		initTop();
		init();
		// Builds the popups after init so the form views exist; startPopWindow only reads pop_date
		// and pop_time when tapped, so this order is enough.
		initPopWindow();
	}
	
	/**
	 * 初始化PopWindow
	 */
	private void initPopWindow(){
		View view_time=View.inflate(this, R.layout.popwindow_picker_hour, null);
		View view_date=View.inflate(this, R.layout.popwindow_date, null);
		// Both popups are focusable. A non-null background lets a PopupWindow close on an outside
		// touch or back press on older platform versions.
		pop_time=new PopupWindow(view_time, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);
		pop_date=new PopupWindow(view_date, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,true);
		pop_time.setBackgroundDrawable(new BitmapDrawable());
		pop_date.setBackgroundDrawable(new BitmapDrawable());
		pop_time.setAnimationStyle(R.style.PopupAnimation);
		pop_date.setAnimationStyle(R.style.PopupAnimation);
		
		minute_pv = (PickerHourView) view_time.findViewById(R.id.minute_pv);
		confirm1= (Button) view_time.findViewById(R.id.time_confirm);
		LinearLayout ll_hour=(LinearLayout) view_time.findViewById(R.id.ll_hour);
		LinearLayout ll_date=(LinearLayout) view_date.findViewById(R.id.ll_date);
		TextView minute_tv = (TextView) view_time.findViewById(R.id.minute_tv);
		confirm1.setBackground(getResources().getDrawable(R.drawable.d_bg_blue_boder_blue));
		ll_hour.setBackgroundResource(R.drawable.d_bg_whit_boder_blue);
		ll_date.setBackgroundResource(R.drawable.d_bg_whit_boder_blue);
		minute_tv.setTextColor(getResources().getColor(R.color.blue));

		List<String> data = new ArrayList<String>();
		// Offers hours 10 through 17 as strings; 18 is excluded by the strict bound.
		for (int i = 10; i < 18; i++) {
			data.add(String.valueOf(i));
		}
		minute_pv.setData(data);
		minute_pv.setOnSelectListener(new onSelectListener() {
			@Override
			public void onSelect(String text) {
				// Only records the picker value; meet_hour and `hour` stay unchanged until the
				// confirm button is pressed.
				hours=text;
			}
		});
		
		
		iv_left=(ImageView) view_date.findViewById(R.id.iv_left);
		iv_right=(ImageView) view_date.findViewById(R.id.iv_right);
		monthDateView=(MonthDateView) view_date.findViewById(R.id.monthDateView);
		tv_date=(TextView) view_date.findViewById(R.id.date_text);
		tv_week=(TextView) view_date.findViewById(R.id.week_text);
		tv_today=(TextView) view_date.findViewById(R.id.tv_today);
		confirm=(Button) view_date.findViewById(R.id.date_confirm);
		confirm.setBackground(getResources().getDrawable(R.drawable.d_bg_blue_boder_blue));
		// Hands the header text views to the calendar, so its month navigation can fill them.
		monthDateView.setTextView(tv_date, tv_week);
		setChoseDateListener();
	}
	
	/**
	 * 监听日期选择
	 */
	private void setChoseDateListener(){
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
		
		confirm1.setOnClickListener(new OnClickListener() {//时间选择的确定按钮
			
			@Override
			public void onClick(View v) {//添加“：00：00”
				// For example, a picked "15" stores "15:00:00" for the request and shows "15:00"
				// on screen.
				hour=hours+":00:00";
				meet_hour.setText(hours+":00");
				pop_time.dismiss();
			}
		});
		
		confirm.setOnClickListener(new OnClickListener() {//日期选择确定按钮
			
			// These fields belong to the anonymous listener and are overwritten on every confirm,
			// so no padded value carries over between picks.
			private String month="";
			private String day="";
			@Override
			public void onClick(View v) {
				pop_date.dismiss();
				// Pads single-digit values: month 3 and day 7 become "03" and "07", giving year +
				// "-03-07", which matches the "yyyy-MM-dd" part of checkTime's pattern.
				if(0<monthDateView.getmSelDay()&&monthDateView.getmSelDay()<10){
					day="0"+monthDateView.getmSelDay();
				}else{
					day=String.valueOf(monthDateView.getmSelDay());
				}
				if(0<monthDateView.getmSelMonth()&&monthDateView.getmSelMonth()<10){
					month="0"+monthDateView.getmSelMonth();
				}else{
					month=String.valueOf(monthDateView.getmSelMonth());
				}
				date=monthDateView.getmSelYear()+"-"+month+"-"+day;
				meet_date.setText(date);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reads the logged-in user's id on every resume, before the fetch that sends it as
		// mber_id.
		mberid = Long.parseLong(AppConfig.getUser(this).getId());
		// Refetches on every resume, so banners, list and booking state reflect the server each
		// time the screen returns.
		getHelpWomanData();
	}

	/**
	 * 初始化顶部Title控件
	 */
	private void initTop() {
		viewPager = (JazzyViewPager) findViewById(R.id.scrollbars);
		point = (LinearLayout) findViewById(R.id.point);
		btLeft = (ImageButton) findViewById(R.id.left);
		tvTitle = (TextView) findViewById(R.id.title);
		btLeft.setImageResource(R.drawable.ico_back);
		btLeft.setVisibility(View.VISIBLE);
		tvTitle.setText("预约调解员");
		btLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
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
		ssv = (SpringScrollView) findViewById(R.id.ssv_index);

		submit = (TextView) findViewById(R.id.confirm);
		submit.setOnClickListener(this);
		meet_hour.setOnClickListener(startPopWindow);
		meet_date.setOnClickListener(startPopWindow);
		adapter = new HelpMediatorAdapter(appContext, null);
		lv_woman.setAdapter(adapter);
		meet_description.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the scroll view from taking this touch, so the multi-line description can
				// scroll itself; returning false still lets the EditText handle the event.
				ssv.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}
	
	/**
	 * One listener for both form fields; it picks the popup by view id and centres it over the
	 * field's parent.
	 */
	private OnClickListener startPopWindow=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.meet_date:
				pop_date.showAtLocation((View)v.getParent(), Gravity.CENTER, 0, 0);
				break;
			case R.id.meet_hour:
				pop_time.showAtLocation((View)v.getParent(),Gravity.CENTER, 0, 0);
				break;
			}
		}
	};

	/**
	 * 获取调解员数据
	 */
	private void getHelpWomanData() {
		RequestParams params = new RequestParams();
		// Sends user type 1 with the current user id.
		params.put("type", 1);// 用户类型
		params.put("mber_id", mberid);// 用户id
		asyncHttpClient.get("http://appi.mediation.example:9080/sydavex/mobile/bespeak/bespeakUserInfo", params,
				new TextHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						// Works only when the JSON "result" is "success"; any other value leaves
						// the screen unchanged apart from closing the loading dialog.
						String result = JSON.parseObject(responseString)
								.getString("result");
						Log.i("test", responseString);
						if ("success".equals(result)) {
							// The server decides here whether a new booking is allowed; onClick
							// checks this flag first.
							canBespeak = JSON.parseObject(responseString)
									.getBoolean("canBespeak");
							// 处理banner
							String bannerListJson = JSON
									.parseObject(responseString).getString(
											"bannerList");
							List<picUrl> banners = JSON.parseArray(
									bannerListJson, picUrl.class);
							setBanner(banners);
							// Makes one indicator dot per banner, so the dot indexes match the
							// pager pages.
							initScrollBarPoint(banners.size());

							// 处理上次预约信息
							String lastBespeakInfoJson = JSON
									.parseObject(responseString).getString(
											"lastBespeakInfo");
							BespeakInfo bespeakInfo = JSON.parseObject(
									lastBespeakInfoJson, BespeakInfo.class);
							// An empty created_time on the last booking means there is none, so
							// the list becomes selectable.
							if (TextUtils.isEmpty(bespeakInfo.getCreated_time())) {
								// 如果上次预约的创建时间为空，则表示还没有预约单
								String infoListJson = JSON
										.parseObject(responseString)
										.getString("infoList");
								// Declared final so the click listener can index the same list
								// that was handed to the adapter.
								final List<HelpWomanInfo> helpWomanInfos = JSON
										.parseArray(infoListJson,
												HelpWomanInfo.class);
								adapter.replaceAll(helpWomanInfos);
								lv_woman.setOnItemClickListener(new OnItemClickListener() {
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// Keeps a single selection: clears every row, then checks
										// the tapped one. position indexes helpWomanInfos directly
										// because the adapter shows exactly this list.
										for (HelpWomanInfo info : helpWomanInfos) {
											info.setChecked(false);
										}
										helpWomanInfos.get(position).setChecked(
												true);
										adapter.notifyDataSetChanged();
										MediatorId = helpWomanInfos.get(
												position).getId();
									}
								});
							} else {
								// A booking already exists, so the submit button and every form
								// field are locked and filled in grey from the stored booking.
								submit.setText("已预约");
								submit.setFocusable(false);
								submit.setBackgroundResource(R.drawable.d_bg_gray_boder_gray);
								submit.setClickable(false);
								submit.setEnabled(false);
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
								// An empty stored address is shown as "未填写" rather than a blank
								// field.
								if(TextUtils.isEmpty(bespeakInfo.getMeet_address())){
									addressStr="未填写";
								}else{
									addressStr=bespeakInfo.getMeet_address();
								}
								meet_address.setText(addressStr);
								meet_address.setTextColor(Color.GRAY);
								meet_address.setFocusable(false);

								//如果有预约单的情况，ListView为不可点击状态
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
						// Closes the loading dialog on the success path, whatever the result
						// value.
						dismissLoadingDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						dismissLoadingDialog();
						// A network or HTTP failure only shows a toast; the form keeps its
						// previous state.
						UIHelper.showToast(BespeakMediatorActivity.this, "网络连接失败");
					}
				});
	}

	/**
	 * 设置Banner图片
	 * 
	 * @param banners
	 */
	private void setBanner(List<picUrl> banners) {
		// Makes one full-bleed ImageView per banner, in the server's order, each filled from its
		// pic_url.
		List<ImageView> scrollImages = new ArrayList<ImageView>();
		for (int j = 0; j < banners.size(); j++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ScaleType.FIT_XY);
			ImageLoaderUtils.loaderImage(imageView, banners.get(j)
					.getPic_url());
			scrollImages.add(imageView);
		}
		ScrollPageAdapter pageAdapter = new ScrollPageAdapter(scrollImages);
		viewPager.setAdapter(pageAdapter);
		// Page changes drive doUpdatePoint, which moves the highlighted dot.
		viewPager.addOnPageChangeListener(myPageChangeListener);
	}


	// 初始化焦点图下方的点点按钮
	public void initScrollBarPoint(int size) {
		// 如果只有一张图片，是不需要显示下面的点点按钮的
		if (size > 1) {
			// Clears old dots first, since this runs again on every resume fetch.
			point.removeAllViews();
			pointImages = new ArrayList<ImageView>();
			for (int i = 0; i < size; i++) {
				ImageView pointImage = new ImageView(this);
				LayoutParams params = new LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// Spaces the dots 10 pixels apart.
				params.rightMargin = 10;
				pointImage.setLayoutParams(params);
				pointImage.setBackgroundResource(R.drawable.point);
				// Each dot's view id equals its index.
				pointImage.setId(i);
				point.addView(pointImage);
				pointImages.add(pointImage);
			}
			// Highlights the first dot to match the pager's first page.
			pointImages.get(0).setBackgroundResource(R.drawable.point_selected);
		}
	}

	private OnPageChangeListener myPageChangeListener = new OnPageChangeListener() {
		@Override
		public void onPageSelected(int arg0) {
			doUpdatePoint(arg0);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * 更新点点按钮状态
	 */
	private void doUpdatePoint(int position) {
		// Resets every dot, then highlights the one at position, so exactly one is selected.
		for (int i = 0; i < pointImages.size(); i++) {
			pointImages.get(i).setBackgroundResource(R.drawable.point);
		}
		pointImages.get(position).setBackgroundResource(R.drawable.point_selected);
	}

	/**
	 * Empty override; this screen loads its data in onResume instead.
	 */
	@Override
	public void fillData() {
	}

	@Override
	public void onClick(View v) {
		// Checks run in order: server permission, then an in-flight request, then form validation.
		// Only a valid form raises isSubmitting and sends.
		if (!canBespeak) {
			UIHelper.showToast(appContext, "您还有预约还未处理，暂时不能进行下一次预约!");
			return;
		} else if (isSubmitting) {
			UIHelper.showToast(appContext, "正在提交，请等待！");
			return;
		} else {
			boolean checked = checkError();
			if (checked) {
				isSubmitting = true;
				submitUserInfo();
			}
		}
	}

	/**
	 * 提交预约单
	 */
	private void submitUserInfo() {

		RequestParams params = new RequestParams();
		// Every value comes from fields that checkError has just filled and validated.
		params.put("bespeak_id", MediatorId);
		params.put("mber_id", mberid);
		params.put("meet_date", date);
		params.put("meet_hour", hour);
		params.put("meet_name", name);
		params.put("meet_description", description);
		params.put("meet_phone", phone);
		params.put("meet_address", address);
		// Sent as a GET, so all form values travel as query parameters.
		asyncHttpClient.get("http://appi.mediation.example:9080/sydavex/mobile/bespeak/insertBespeakInfo", params,
				new TextHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						loadingDialog.setTitleText("正在为您预约...");
						showLoadingDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						String result = JSON.parseObject(responseString)
								.getString("result");
						if ("success".equals(result)) {
							// On success, waits 500 ms before opening the result screen with type
							// 0 and closing this one, then blocks further bookings.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									nextActivity(BespeakResultActivity.class, true, "type", 0);
									dismissLoadingDialog();
									canBespeak = false;
									isSubmitting = false;
								}
							}, 500);
						} else {
							// A non-success result opens the result screen with type 1 and clears
							// isSubmitting.
							nextActivity(BespeakResultActivity.class, true, "type", 1);
							dismissLoadingDialog();
							isSubmitting = false;
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Network failure is handled the same as a server rejection: type 1, and
						// the submit guard is lowered.
						nextActivity(BespeakResultActivity.class, true, "type", 1);
						dismissLoadingDialog();
						isSubmitting = false;
					}
				});
	}

	/**
	 * Copies the trimmed form text into the fields used by submitUserInfo, then tests rules in
	 * order; the first failing rule shows its toast and the method returns false.
	 */
	private boolean checkError() {
		boolean result = false;
		description = meet_description.getText().toString().trim();
		name = meet_name.getText().toString().trim();
		phone = meet_phone.getText().toString().trim();
		address = meet_address.getText().toString().trim();
		// Computed before any checks. If date or hour is still null, the joined string fails to
		// parse and isTime is false, but the earlier empty checks report first.
		boolean isTime = checkTime(date + " " + hour);

		if (MediatorId==0) {
			UIHelper.showToast(appContext, "请选择您要预约的调解员!");
		} else if (TextUtils.isEmpty(date)) {
			UIHelper.showToast(appContext, "请选择您要预约的日期!");
		} else if (TextUtils.isEmpty(hour)) {
			UIHelper.showToast(appContext, "您选择您要预约的时间!");
		} else if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(hour)
				&& !isTime) {
			UIHelper.showToast(appContext, "请您选择正确的时间!");
		} else if (TextUtils.isEmpty(description)) {
			UIHelper.showToast(appContext, "请描述您的具体情况!");
		} else if (!TextUtils.isEmpty(description)&&description.length() > 1000) {
			UIHelper.showToast(appContext, "描述详情字数不能超过1000");
		} else if (TextUtils.isEmpty(name)||name.length() > 6) {
			UIHelper.showToast(appContext, "请正确输入您的姓名!");
		} else if (TextUtils.isEmpty(phone)) {
			UIHelper.showToast(appContext, "请填写您的电话!");
		} else if (!TextUtils.isEmpty(phone)) {
			// Any non-empty phone must pass Login.isMobileNO before the address is checked.
			boolean isPhone = Login.isMobileNO(phone);
			if (!isPhone) {
				UIHelper.showToast(appContext, "请填写正确的手机号码");
			} else if (!TextUtils.isEmpty(address)&&address.length() > 30) {
				UIHelper.showToast(appContext, "输入的地址字数不能超过30");
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 判断选择的时间是否大于当前时间
	 * 
	 * @param time
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	private boolean checkTime(String time) {
		// The pattern matches date + " " + hour, for example year + "-03-07 15:00:00".
		SimpleDateFormat dateFormater = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		long choseTimeMillis = 0;
		try {
			// If parsing fails, choseTimeMillis stays 0 and the method returns false.
			choseTimeMillis = dateFormater.parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long currentTimeMillis = System.currentTimeMillis();
		// The chosen time must be strictly later than the current time.
		return choseTimeMillis > currentTimeMillis;
	}

}
