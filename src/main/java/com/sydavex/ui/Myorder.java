/*
 * Displays the signed-in user's order pages inside a WebView beneath the shared title bar.
 * onCreate binds the nav bar first, then configures the WebView with JavaScript enabled, clears
 * its cache and history, and loads a login page that carries the current user's id. A
 * WebViewClient retitles the bar from each URL the page navigates to, and a WebChromeClient closes
 * the loading dialog, opened just before the first load, once progress reaches 100.
 */
package com.sydavex.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sydavex.ui.base.BaseTitleActivity;

public class Myorder extends BaseTitleActivity {

	private ImageButton left;
	private TextView title;
	private WebView wView; 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fragment_seckill);
		// initnav has to run first, because initalView writes to title, which stays null until
		// initnav binds it.
		initnav();
		initalView();
	}

	@Override
	public void fillData() {

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initalView() {
		title.setText("我的订单");
		wView = (WebView) findViewById(R.id.webview);
		WebSettings wSet = wView.getSettings();
		wSet.setJavaScriptEnabled(true);
	    wSet.setPluginState(WebSettings.PluginState.ON);
	    wView.clearCache(true);
		wView.clearHistory();
		wView.loadUrl("http://app.example/jc-ec-web/login?userid="+appContext.user.getId()+"&oldpage=http://app.example/jc-ec-web/site/mobile/Orderlist_JCEC");
		showLoadingDialog();
		wView.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The checks run in order and the first match wins; a URL that matches none of
				// them keeps whatever title is showing.
				if(url.endsWith("mobile")){
					title.setText(R.string.str_xlsc);
				}
				else if(url.contains("banglvlang")){
					title.setText(R.string.str_bvltj);
				}
				else if(url.contains("Orderlist_JCEC")){
					title.setText(R.string.str_wddd);
				}
				else if(url.contains("ticketList_JCEC")){
					title.setText(R.string.str_wdyhq);
				}
				wView.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}
			
		});
		wView.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int progress) {
				// Only a report of exactly 100 closes the dialog.
				if(progress==100){
					dismissLoadingDialog();
				}
			}
		});
		
		
	}
	
	
	public void initnav(){
		left=(ImageButton) findViewById(R.id.left);
		left.setVisibility(View.INVISIBLE);
		title=(TextView) findViewById(R.id.title);
		title.setText(R.string.tab_seckill_text);
	}

}
