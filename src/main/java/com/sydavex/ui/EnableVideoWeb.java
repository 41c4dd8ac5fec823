/*
 * Shows a web page whose title and URL come from the "map" extra, with a back arrow and a share
 * button in the title bar. Clicked links stay inside the view, the loading dialog closes when
 * progress reaches 100, and the hardware back key walks the page history before the activity
 * handles it. VideoEnabledWebChromeClient receives the normal and video layouts, and the share
 * button passes the title and start URL to the SharePlatform that onCreate configures.
 */
package com.sydavex.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydavex.commons.SharePlatform;
import com.sydavex.ui.base.BaseFloatActivity;
import com.sydavex.widget.VideoEnabledWebChromeClient;
import com.sydavex.widget.VideoEnabledWebView;

import java.util.HashMap;

public class EnableVideoWeb extends BaseFloatActivity {

	// Our handles to our View elements
	private RelativeLayout nonVideoLayout;
	private FrameLayout videoLayout;
	private VideoEnabledWebView wView;
	private HashMap<String, String> map;
	private ImageButton btLeft;
	private ImageButton btRight;
	private TextView tvTitle;
	private String title="";
	private String url="";
	private SharePlatform sharePlatform;    


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_video);
		map=(HashMap<String, String>) this.getIntent().getSerializableExtra("map");
		
		// Both keys must be present in the extra map, because a missing key throws at toString.
		title = map.get("title").toString();
		url = map.get("url").toString();
		initalView();
		
		sharePlatform = new SharePlatform(this);
		sharePlatform.configPlatforms();
	}


	@SuppressLint("SetJavaScriptEnabled")
	private void initalView() {

	
		btLeft = (ImageButton) findViewById(R.id.left);
		btRight = (ImageButton) findViewById(R.id.right);
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(title);

		btLeft.setVisibility(View.VISIBLE);
		// The share button is hidden only when the title is exactly 商城.
		if(title.equals("商城")){
			btRight.setVisibility(View.GONE);
		}else {
			btRight.setVisibility(View.VISIBLE);
		}
	
		btLeft.setImageResource(R.drawable.arrow_back);
		btLeft.setOnClickListener(btOnClick);
		btRight.setImageResource(R.drawable.forward30_white);
		btRight.setOnClickListener(btOnClick);

		// The non-video and video layouts, given to the VideoEnabledWebChromeClient
		nonVideoLayout = (RelativeLayout) findViewById(R.id.nonVideoLayout);
		videoLayout = (FrameLayout) findViewById(R.id.videoLayout);

		// Initialize the VideoEnabledWebView and set event handlers
		wView = (VideoEnabledWebView) findViewById(R.id.webView);
		// Cache and history are cleared before the first load, so back navigation starts from this
		// URL.
		wView.clearCache(true);
		wView.clearHistory();
		WebSettings wSet = wView.getSettings();
		wSet.setJavaScriptEnabled(true);
		wView.loadUrl(url);
		// The dialog shown here is dismissed only when onProgressChanged reports 100.
		showLoadingDialog();
		wView.setWebViewClient(new WebViewClient() {  
			@Override  
			public boolean shouldOverrideUrlLoading(WebView view, String url) { 
				// Each clicked link is loaded into the same view instead of an outside browser.
				wView.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}  
		});

		wView.setWebChromeClient(new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, null, wView)
		{
			// Hide the loading dialog once the page has finished loading
			@Override
			public void onProgressChanged(WebView view, int progress)
			{	
				if (progress == 100) {
					dismissLoadingDialog();
				}
			}
		});


		wView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result=false;
				// Only a BACK key-down is consumed, and only while history exists; otherwise false
				// lets the activity handle back and finish.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)) {

					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						if(wView.canGoBack()) {
							wView.goBack();
							result= true;
						}
						break;
					}
				}
				return result;
			}
		});


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// Main switch
	private View.OnClickListener btOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.left:
				finish();
				break;
			case R.id.right:
				// Shares the initial url field, not the page currently shown, and no image.
				zhuanfa(null, url);
				break;
			
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// The WebView is paused and resumed together with the activity, so page processing pauses
		// while the activity is not in front.
		wView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		wView.onResume();
	}

	public void zhuanfa(String imgUrl,String url){
		// Custom platforms are added on each share before the text is set from the app name and
		// the page title.
		sharePlatform.addCustomPlatforms();
		sharePlatform.setShareContent("来自"+getResources().getString(R.string.app_name)+"分享", getResources().getString(R.string.app_name)+"->"+title+"->"+"转发", imgUrl, url);
	}

}
