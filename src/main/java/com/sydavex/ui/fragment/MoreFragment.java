/*
 * Shows the signed-in user's avatar, nick name and a count fetched from the server, plus a list of
 * entries that open other screens, most of them behind a login check. onCreateView inflates the
 * layout and registers a receiver for the ACCOUT action. onActivityCreated then looks up the
 * widgets and routes every click to onClick, so the view fields are only ready after that step.
 * Each onResume refreshes the header from mActivity.appContext.user, the shared user state, and
 * calls getXiaoDian when a user exists. Both the receiver and the HTTP callback write the count
 * into smailCount from that same user object.
 */
package com.sydavex.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sydavex.commons.DataCleanManage;
import com.sydavex.commons.ImageLoaderUtils;
import com.sydavex.commons.RedirectUtils;
import com.sydavex.ui.About;
import com.sydavex.ui.Login;
import com.sydavex.ui.Message;
import com.sydavex.ui.MyCollection;
import com.sydavex.ui.MyReport;
import com.sydavex.ui.Myorder;
import com.sydavex.ui.R;
import com.sydavex.ui.Setting;
import com.sydavex.ui.base.BaseFragment;
import com.sydavex.widget.CircleImageView;
import com.sydavex.widget.SettingButton;
import com.sydavex.widget.Wave;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreFragment extends BaseFragment implements OnClickListener{
	/**
	 * Action string the receiver listens for; a broadcast with it makes the fragment reprint the
	 * count from the user's stored xiaodian value, without a network request.
	 */
	public final static String ACCOUT = "com.sydavex.ACCOUT_RECEIVED_ACTION";
	private CircleImageView userIcon;
	private SettingButton sbMessage,sbReport,sbCollection,sbOrder,sbClear,sbWifiPicture,sbAbout;
	private TextView nickName,smailCount;
	private Button settingBtn;
	private View view;
	private RelativeLayout topLayout;
	
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if(MoreFragment.ACCOUT.equals(intent.getAction())){
				Log.i("test", mActivity.appContext.user.getXiaodian() + "");
				// The value comes from the shared user, not from intent extras, so the sender must
				// update appContext.user before broadcasting.
				smailCount.setText(mActivity.getResources().getString(R.string.more_mail,mActivity.appContext.user.getXiaodian()));
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept in a field because initView, which runs later from onActivityCreated, looks up
		// every child through it.
		view = inflater.inflate(R.layout.fragment_more, container, false);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACCOUT);
		// Registered on the activity, not the fragment, so the matching unregister in onDestroy
		// also goes through mActivity.
		mActivity.registerReceiver(myReceiver, filter);
		
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivity.unregisterReceiver(myReceiver);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs before onResume, which writes into nickName, userIcon and smailCount and needs them
		// already looked up.
		initView();
	}

	public void scrollToTop() {
		
	}
	@Override
	public void onResume(){
		super.onResume();
		// A null user means logged out; the else branch shows placeholder text and the login image
		// instead of fetching anything.
		if(mActivity.appContext.user != null){
			nickName.setText(mActivity.appContext.user.getNick_name());
			if((!mActivity.appContext.user.getUser_portrait_uri().contains("http://")) && (!mActivity.appContext.user.getUser_portrait_uri().contains("https://"))){
				ImageLoaderUtils.loaderImage(userIcon, "http://api.video-host.example:9080/sydavex" + mActivity.appContext.user.getUser_portrait_uri());
			}else{
				ImageLoaderUtils.loaderImage(userIcon, mActivity.appContext.user.getUser_portrait_uri());
			}
			// Runs on every resume, so coming back from another screen shows the server's latest
			// count.
			getXiaoDian();
		}else{
			userIcon.setImageResource(R.drawable.login_no);
			nickName.setText(mActivity.getResources().getString(R.string.more_login_rightnow));
			smailCount.setText(mActivity.getResources().getString(R.string.more_smail_no));
		}
	}
	/**
	 *初始化View
	 */
	public void initView(){
		userIcon = (CircleImageView) view.findViewById(R.id.user_icon);
		nickName = (TextView) view.findViewById(R.id.nick_name);
		smailCount = (TextView) view.findViewById(R.id.smail_count);
		
		topLayout = (RelativeLayout) view.findViewById(R.id.topLayout);
		// The wave view is built in code and added to topLayout. Its layout params exist only
		// after addView, which is why getLayoutParams is read afterwards and cast to the
		// RelativeLayout type.
		Wave mWave = new Wave(mActivity,null);
		mWave.initializeWaveSize(2, 2, 2);
		mWave.setAboveWaveColor(Color.RED);
		mWave.setBlowWaveColor(Color.BLUE);
		mWave.initializePainters(); 
		topLayout.addView(mWave);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWave.getLayoutParams();
		// Pins the wave to the bottom edge of the header.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mWave.setLayoutParams(params);
		
		sbMessage = (SettingButton) view.findViewById(R.id.sbMessage);
		sbReport = (SettingButton) view.findViewById(R.id.sbReport);
		sbCollection = (SettingButton) view.findViewById(R.id.sbCollection);
		sbOrder = (SettingButton) view.findViewById(R.id.sbOrder);
		settingBtn = (Button) view.findViewById(R.id.settingBtn);
		sbClear = (SettingButton) view.findViewById(R.id.sbClear);
		sbWifiPicture = (SettingButton) view.findViewById(R.id.sbWifiPicture);
		sbAbout = (SettingButton) view.findViewById(R.id.sbAbout);
		// Must follow the sbClear lookup because it writes into that button.
		setCacheSize();
		// Every clickable view shares this one listener, and onClick dispatches on the view id.
		userIcon.setOnClickListener(this);
		nickName.setOnClickListener(this);
		smailCount.setOnClickListener(this);
		sbMessage.setOnClickListener(this);
		sbReport.setOnClickListener(this);
		sbCollection.setOnClickListener(this);
		sbOrder.setOnClickListener(this);
		settingBtn.setOnClickListener(this);
		sbClear.setOnClickListener(this);
		sbWifiPicture.setOnClickListener(this);
		sbAbout.setOnClickListener(this);
	}
	/**
	 * 设置缓存大小
	 */
	private void setCacheSize(){
		try {
			// Any failure while measuring the cache is only printed, and the button keeps its
			// previous text.
			sbClear.setContentText(DataCleanManage.getTotalCacheSize(mActivity));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 点击事件统一处理
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// The avatar, nick name and settings button all go through setting(), which opens Login or
		// Setting depending on whether a user is present.
		case R.id.user_icon:
			setting();
			break;
		case R.id.nick_name:
			setting();
			break;
		case R.id.smail_count:
			// When a user exists, tapping the count does nothing.
			if(mActivity.appContext.user == null){
				mActivity.nextActivity(Login.class, true);
			}
			break;
		case R.id.settingBtn:
			setting();
			break;
		case R.id.sbMessage:
			// These entries decide through RedirectUtils.isLogin rather than the user field, and
			// open Login when it returns false.
			if(RedirectUtils.isLogin()){
				mActivity.nextActivity(Message.class, true);
			}else{
				mActivity.nextActivity(Login.class, true);
			}
			break;
		case R.id.sbReport:
			if(RedirectUtils.isLogin()){
				mActivity.nextActivity(MyReport.class, true);
			}else{
				mActivity.nextActivity(Login.class, true);
			}
			break;
		case R.id.sbCollection:
			if(RedirectUtils.isLogin()){
				mActivity.nextActivity(MyCollection.class, true);
			}else{
				mActivity.nextActivity(Login.class, true);
			}
			break;
		case R.id.sbOrder:
				if(RedirectUtils.isLogin()){
					mActivity.nextActivity(Myorder.class, true);
				}else{
					mActivity.nextActivity(Login.class, true);
				}
			break;
		case R.id.sbClear:
			// The size is recomputed straight after clearing so the button shows the new total.
			DataCleanManage.clearAllCache(mActivity);
			setCacheSize();
			break;
		case R.id.sbWifiPicture:
			System.out.println("sbWifiPicture");
			break;
		case R.id.sbAbout:
			mActivity.nextActivity(About.class, true);
			break;
		default:
			break;
		}
	}
	/**
	 * 设置
	 */
	private void setting(){
		if(mActivity.appContext.user == null){
			mActivity.nextActivity(Login.class, true);
		}else{
			mActivity.nextActivity(Setting.class, true);
		}
	}
	/**
	 * 请求并显示xiaodian
	 */
	public void getXiaoDian(){
		RequestParams params = new RequestParams();
		// Only called when appContext.user is non-null, because the id is read here without a
		// check.
		params.put("userid", mActivity.appContext.user.getId());
		final String url = "http://api.video-host.example:9080/sydavex/mobile/user/xiaodian";
		final AsyncHttpClient client = new AsyncHttpClient();
		client.post(url,  params, new TextHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject datas = new JSONObject(responseString);
					// a refused re-login at start may have cleared the user meanwhile
					if(datas.getString("result").equals("success") && mActivity.appContext.user != null){
						String xiaodian = datas.getString("xiaodian");
						// Stored back on the shared user so the ACCOUT receiver and later screens
						// read the same value.
						mActivity.appContext.user.setXiaodian(xiaodian);
						smailCount.setText(mActivity.getResources().getString(R.string.more_mail,xiaodian));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
				
			}
		});
	}
}
