/*
 * A general web-page screen. readPage fills title and url, and initalView sets the back button,
 * hides the right button, and loads the url in a WebView with JavaScript, DOM storage and zoom on.
 * readPage runs before initalView, so subclasses can override it to build the page address. The
 * back key steps through page history before closing.
 */
package com.sydavex.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sydavex.ui.base.BaseActivity;

import java.util.HashMap;

/**
 * 普通网页（商城、游戏、订单、礼品卡等）。extra "map"：title、url
 */
public class Web extends BaseActivity {
	/** 为true时网页不显示缩放按钮（仍可手势缩放） */
	private static boolean findIsUp;

	/**
	 * Protected so that a subclass's readPage can set them.
	 */
	protected String title;
	protected String url;
	private WebView wView;

	public static void setFindIsUp(boolean isUp) {
		findIsUp = isUp;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		readPage();
		initalView();
	}

	/** 读取要显示的标题和网址 */
	protected void readPage() {
		// The "map" extra is required; without it map is null and the get calls throw.
		HashMap<String, String> map = (HashMap<String, String>) getIntent().getSerializableExtra("map");
		title = map.get("title");
		url = map.get("url");
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initalView() {
		ImageButton btLeft = (ImageButton) findViewById(R.id.left);
		btLeft.setVisibility(View.VISIBLE);
		btLeft.setImageResource(R.drawable.arrow_back);
		btLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title)).setText(title);

		wView = (WebView) findViewById(R.id.webview);
		WebSettings wSet = wView.getSettings();
		wSet.setJavaScriptEnabled(true);
		wSet.setDomStorageEnabled(true);
		wSet.setSupportZoom(true);
		wSet.setBuiltInZoomControls(true);
		// Built-in zoom stays on; this only shows or hides the on-screen buttons.
		wSet.setDisplayZoomControls(!findIsUp);
		wView.loadUrl(url);
		// Dismissed by the chrome client once progress reaches 100.
		showLoadingDialog();
		wView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links load inside this WebView instead of going to another app.
				view.loadUrl(url);
				return true;
			}
		});
		wView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					dismissLoadingDialog();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && wView.canGoBack()) {
			wView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
