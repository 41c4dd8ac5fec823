/*
 * Shows the shop site for the logged-in user in a WebView, with a title bar whose text follows the
 * URL being loaded. onActivityCreated binds the title bar and builds the WebView when a user is
 * present. onHiddenChanged rebuilds it when the fragment is shown with no WebView yet or for a
 * different user id. The loading dialog stays up until onProgressChanged reports 100.
 */
package com.sydavex.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sydavex.ui.R;
import com.sydavex.ui.base.BaseFragment;

public class SeckillFragment extends BaseFragment {
	
	public WebView wView;
	private View view;
	private ImageButton left;
	private TextView title;
	/**
	 * Last progress value from the WebChromeClient; a value below 100 when the fragment is shown
	 * again brings back the loading dialog.
	 */
	int progress;
	/** The user whose shop the web view was opened for. */
	private String userid;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_seckill, container, false);
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			if(mActivity.appContext.user != null && (wView == null
					|| !mActivity.appContext.user.getId().equals(userid)))
				initalView();
			if(wView != null && progress != 100)
				mActivity.showLoadingDialog();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initnav must run before initalView, because the WebViewClient writes to title.
		initnav();
		if(mActivity.appContext.user != null&&!mActivity.appContext.user.getId().equals("")){
			initalView();
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initalView(){
		wView = (WebView) view.findViewById(R.id.webview);
		// Stored so onHiddenChanged can tell when the logged-in user has changed.
		userid = mActivity.appContext.user.getId();
		
		WebSettings wSet = wView.getSettings();
		wSet.setJavaScriptEnabled(true);
		wSet.setPluginState(WebSettings.PluginState.ON);
		// Cache and history are cleared, so pages from the previous load aren't reused or
		// reachable with back.
		wView.clearCache(true);
		wView.clearHistory();
		wView.loadUrl("http://shop.example/ec-web/login?userid="+mActivity.appContext.user.getId());
        //设置Web视图
		wView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Checks run in order and the first match sets the title; for example, a URL
				// containing both "seckill" and "sku" gets the seckill title.
				if(url.endsWith("mobile")){
					title.setText(R.string.str_xlsc);
				}else if(url.contains("banglvlang")){
					
					title.setText(R.string.str_bvltj);
				}else if(url.contains("Orderlist_JCEC")){
					
					title.setText(R.string.str_wddd);
				}else if(url.contains("ticketList_JCEC")){
					
					title.setText(R.string.str_wdyhq);
				}else if(url.contains("seckill")){
					
					title.setText(R.string.str_xxms);
				}else if(url.contains("sku")){
					
					title.setText(R.string.str_spxq);
				}
				else if(url.contains("alipay")){
					
					title.setText(R.string.str_spzf);
				}
				wView.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}
		
		} );   
        
        wView.setWebChromeClient(new WebChromeClient(){
        	@Override
        	public void onProgressChanged(WebView view, int newProgress) {
        		progress = newProgress;
        		if(newProgress == 100){
        			mActivity.dismissLoadingDialog();
            		
        		}
        	}
        }); 
	}
	
	public void initnav(){
		left = (ImageButton) view.findViewById(R.id.left);
		left.setVisibility(View.INVISIBLE);
		title = (TextView) view.findViewById(R.id.title);
		title.setText(R.string.tab_seckill_text);
	}

	public void scrollToTop() {

	}
}
