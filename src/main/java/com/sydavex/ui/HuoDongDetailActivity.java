/*
 * Shows one activity's detail page in a WebView, with a bottom join bar that follows the activity
 * and the user's join state. onCreate reads the HuoDong extra and hides the bar for type 1 or
 * status "2". It then asks the server whether the user has joined, and that later reply can change
 * the bar. Tapping the bar opens HuoDongJoinActivity or Login. A join broadcast, received while
 * the activity lives, hides the bar, and the right button shares the page.
 */
package com.sydavex.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sydavex.bean.HuoDong;
import com.sydavex.bean.JsonBase;
import com.sydavex.commons.RedirectUtils;
import com.sydavex.commons.SharePlatform;
import com.sydavex.ui.base.BaseFloatActivity;

import org.apache.http.Header;

public class HuoDongDetailActivity extends BaseFloatActivity{
	private WebView wView;
	private ImageButton btn_left, btn_right;
	private RelativeLayout rl_bottom;
	private HuoDong huodong;
	private SharePlatform sharePlatform; 
	/**
	 * Last is_joined value from the status reply; it starts empty and is read only inside that
	 * reply.
	 */
	private String is_joined = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huodong_detail);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sydavex.HUODONG_JOIN_RECEIVED_ACTION");
		// myReceiver is a field initializer, so it already exists here; onDestroy unregisters it
		// to match this call.
		registerReceiver(myReceiver, filter);
		
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		
		// The caller must pass a HuoDong under "huodong" with a status set, since both are read at
		// once.
		huodong = (HuoDong) getIntent().getSerializableExtra("huodong");
		if(huodong.getHuodongType()==1 || huodong.getStatus().equals("2")){
			rl_bottom.setVisibility(View.GONE);
		}else{
			rl_bottom.setVisibility(View.VISIBLE);
		}
		getHuoDongStatus();
		
		initnav();
		initWebView();
		JoinHuoDong();
		
		//分享
		sharePlatform = new SharePlatform(this);
		sharePlatform.configPlatforms();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
	}
	
	/**
	 * 初始化页面中的导航
	 */
	public void initnav() {
		btn_left = (ImageButton) findViewById(R.id.left);
		btn_right = (ImageButton) findViewById(R.id.right);
		
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// sharePlatform is set at the end of onCreate, before any click can arrive; no
				// image is passed, only the detail page address.
				zhuanfa(null,"http://api.example/sydavex/mobile/activity/activityDetail?activity_id="+huodong.getId());
			}
		});
	}
	
	/**
	 * 加载活动详情页面的网页
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView(){
		wView = (WebView) findViewById(R.id.wv_huodong);
		// Clears cache and history so each opening loads the page fresh.
		wView.clearCache(true);
		wView.clearHistory();
		// 设置webView是否支持JavaScript脚本
		WebSettings wSet = wView.getSettings();
		wSet.setJavaScriptEnabled(true);
		String url = "http://api.example/sydavex/mobile/activity/activityDetail?activity_id="+huodong.getId();
		wView.loadUrl(url);
		showLoadingDialog();
		wView.setWebViewClient(new WebViewClient(){
			// Loads each followed link into this same view.
			public boolean shouldOverrideUrlLoading(WebView view,String url){
				wView.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
				
			}
		});
		//对webview视图进度条监听，如果进度为100，说明已经加载完毕
		wView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The dialog shown after loadUrl closes only when progress reaches 100.
				if(newProgress==100){
					dismissLoadingDialog();
				}
			}
		});
	}
	
	public void JoinHuoDong(){
		rl_bottom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//先判断用户是否已登录，如登录则进入报名页面
				if(RedirectUtils.isLogin()){
					Intent intent = new Intent(HuoDongDetailActivity.this, HuoDongJoinActivity.class);
					intent.putExtra("huodongId", huodong.getId());
					startActivity(intent);
				}else{
					nextActivity(Login.class);
				}
			}
		});
	}
	
	public void getHuoDongStatus(){
		// 未登录时无法查询报名状态
		if(appContext.user == null){
			return;
		}
		RequestParams params = new RequestParams();
		params.put("user_id", appContext.user.getId());
		params.put("activity_id", huodong.getId());
		AsyncHttpClient client = new AsyncHttpClient();
		// The reply can change the visibility set in onCreate. If status is not "2", is_joined "0"
		// shows the bar even for a type-1 activity, "1" hides it, and any other value leaves it
		// unchanged. A failed request changes nothing.
		client.post("http://api.example/sydavex/mobile/activity/userActivityValidate",
				params, new TextHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						if(!huodong.getStatus().equals("2")){
							is_joined = JsonBase.getJsonValue(responseString, "is_joined");
							if(is_joined.equals("0")){
								rl_bottom.setVisibility(View.VISIBLE);
							}else if(is_joined.equals("1")){
								rl_bottom.setVisibility(View.GONE);
							}
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
					}
					
				});
	}
	
	/**
	 * 广播监听用户报名之后，移除报名按钮
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // Receiving this action hides the bar without waiting for a new status reply.
            if("com.sydavex.HUODONG_JOIN_RECEIVED_ACTION".equals(intent.getAction())){
                rl_bottom.setVisibility(View.GONE);
            }
        }
		
	};
	
	/**
	 * 转发动作
	 * 
	 * @param imgUrl
	 * @param url
	 */
	public void zhuanfa(String imgUrl, String url) {
		// Adds the custom platforms, then sets a title and text built from the app name along with
		// the given image and page address.
		sharePlatform.addCustomPlatforms();
		sharePlatform.setShareContent("来自" + getResources().getString(R.string.app_name)
				+ "分享",
				getResources().getString(R.string.app_name) + "->活动" + "->转发",
				imgUrl, url);
				
	}
}
