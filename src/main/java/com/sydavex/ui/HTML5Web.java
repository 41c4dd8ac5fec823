/*
 * Shows a web page in a VideoEnabledWebView that can play HTML5 video full screen. It has a back
 * button, a share button only for type "1", and back-key navigation through page history. Title,
 * url and optional img come from the "map" extra, and sharing sends them through SharePlatform.
 * The WebView's pause and resume follow the activity's.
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
import com.sydavex.ui.base.BaseActivity;
import com.sydavex.widget.VideoEnabledWebChromeClient;
import com.sydavex.widget.VideoEnabledWebView;

import java.util.HashMap;

/**
 * 网页（支持HTML5视频全屏）。extra "map"：title、url，可选 type（"1"内容页可分享，"2"普通页）、img
 */
public class HTML5Web extends BaseActivity {
	/**
	 * Only a type equal to this string shows the share button; any other value, including null,
	 * hides it.
	 */
	private static final String TYPE_SHARE = "1";

	private VideoEnabledWebView wView;
	private String title;
	private String url;
	private String img;
	private SharePlatform sharePlatform;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_video);
		HashMap<String, ?> map = (HashMap<String, ?>) getIntent().getSerializableExtra("map");
		// String.valueOf turns a missing key into the text "null", not into null.
		title = String.valueOf(map.get("title"));
		url = String.valueOf(map.get("url"));
		// Kept as a real null when absent, so sharing gets no image.
		img = map.get("img") == null ? null : String.valueOf(map.get("img"));
		initalView(TYPE_SHARE.equals(map.get("type")));
		sharePlatform = new SharePlatform(this);
		sharePlatform.configPlatforms();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initalView(boolean canShare) {
		ImageButton btLeft = (ImageButton) findViewById(R.id.left);
		ImageButton btRight = (ImageButton) findViewById(R.id.right);
		((TextView) findViewById(R.id.title)).setText(title);
		btLeft.setVisibility(View.VISIBLE);
		btLeft.setImageResource(R.drawable.arrow_back);
		btLeft.setOnClickListener(btOnClick);
		btRight.setVisibility(canShare ? View.VISIBLE : View.GONE);
		btRight.setImageResource(R.drawable.forward30_white);
		btRight.setOnClickListener(btOnClick);

		wView = (VideoEnabledWebView) findViewById(R.id.webView);
		WebSettings wSet = wView.getSettings();
		wSet.setJavaScriptEnabled(true);
		wSet.setDomStorageEnabled(true);
		wView.loadUrl(url);
		// The dialog is dismissed when the chrome client reports progress 100.
		showLoadingDialog();
		wView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link loads inside this WebView instead of going to another app.
				view.loadUrl(url);
				return true;
			}
		});
		wView.setWebChromeClient(new VideoEnabledWebChromeClient(
				(RelativeLayout) findViewById(R.id.nonVideoLayout),
				(FrameLayout) findViewById(R.id.videoLayout), null, wView) {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					dismissLoadingDialog();
				}
			}
		});
	}

	private View.OnClickListener btOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left:
				finish();
				break;
			case R.id.right:
				// Custom platforms are added on every tap, before the share content is set.
				sharePlatform.addCustomPlatforms();
				sharePlatform.setShareContent("来自" + getString(R.string.app_name) + "分享",
						getString(R.string.app_name) + "->" + title + "->转发", img, url);
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through page history first; only when there is none does it fall through and
		// close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && wView.canGoBack()) {
			wView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		wView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		wView.onResume();
	}
}
