/*
 * Shows a web page in a WebView with zoom and JavaScript enabled, under a header whose right
 * button is hidden. A loading dialog appears as the page starts loading and is closed by the
 * chrome client when progress reaches 100. Links are loaded inside the same WebView.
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

import com.sydavex.ui.base.BaseFloatActivity;
import com.sydavex.widget.LoadingDialog;

import java.lang.reflect.Method;

@SuppressLint("SetJavaScriptEnabled")
public class MiaoShaActivity extends BaseFloatActivity {
	private ImageButton right;
	private TextView title;
	private WebView webView;
	private LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_miaosha);
		// initnav runs before initalView, and both depend on the layout set just above.
		initnav();
		initalView();
	}
	
	private void initalView() {
		webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();  
	      
        webSettings.setSupportZoom(true);               //支持缩放
         
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
		// The reflective setFindIsUp call is wrapped in a catch of Throwable, so if the method
		// cannot be found or invoked, only a stack trace is printed and setup continues.
		try {
	        Method method = Web.class.getMethod("setFindIsUp", Boolean.TYPE);
	        
	        method.invoke(webView, true);
		} catch (Throwable e) {
		     e.printStackTrace();
		}
      
        webView.loadUrl("http://api.shop.example:8181/ec-web/channel/miaosha");
        loadingDialog = new LoadingDialog(this);
		loadingDialog.setLoadText("正在加载...");
		loadingDialog.show();
        webView.setWebViewClient(new WebViewClient() {
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		webView.loadUrl(url);
        		return super.shouldOverrideUrlLoading(view, url);
        	}
        	
        	
		});
        webView.setWebChromeClient(new WebChromeClient() {
        	@Override
        	public void onProgressChanged(WebView view, int newProgress) {
        		// Progress is reported several times during a load; the dialog closes only at 100.
        		if (newProgress == 100) {
        			loadingDialog.dismiss();
        		}
        	}
        	
        	
		});
       
        
	}
	
	public void initnav() {
		right = (ImageButton) findViewById(R.id.right);
		right.setVisibility(View.INVISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.miaosha_title);
	}
	
	


}
