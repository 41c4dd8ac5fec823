/*
 * Hosts a WebView page with zoom and JavaScript enabled, and shows a loading dialog until the
 * first page reports 100% progress. onActivityCreated first hides the right nav button and sets
 * the title, then configures the WebView, starts the load and attaches the clients that keep links
 * in-app and dismiss the dialog.
 */
package com.sydavex.fragment;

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
import com.sydavex.ui.Web;
import com.sydavex.ui.base.BaseFragment;
import com.sydavex.widget.LoadingDialog;

import java.lang.reflect.Method;

public class MiaoShaFragment extends BaseFragment {

	private View view;
	private TextView title;
	private ImageButton right;
	private WebView wView;
	private LoadingDialog loadingDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_miaosha, container, false);
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initnav();
		initalView();

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initalView() {
		wView = (WebView) view.findViewById(R.id.webview);
		WebSettings wSet = wView.getSettings();
		wSet.setSupportZoom(true);
		wSet.setBuiltInZoomControls(true);
		wSet.setJavaScriptEnabled(true);
		try {
			// Looks up setFindIsUp on Web by reflection and invokes it on wView. Any Throwable is
			// caught and only printed, so the page still loads whether or not the call succeeds.
			Method method = Web.class.getMethod("setFindIsUp",
					Boolean.TYPE);
			method.invoke(wView, true);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		wView.loadUrl("http://api.app.example:8181/ec-web/channel/miaosha");
		// The dialog is created and shown after loadUrl, but before any progress callback can
		// arrive: both clients are set later in this same main-thread call.
		loadingDialog = new LoadingDialog(mActivity);
		loadingDialog.setLoadText("正在加载...");
		loadingDialog.show();
		wView.setWebViewClient(new WebViewClient() {
			// Loads the tapped link in this same WebView, so navigation stays inside the fragment
			// instead of leaving the app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				wView.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		wView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Progress reaches 100 once per page load. Later loads don't show the dialog
				// again, because show() is only called once.
				if (progress == 100) {
					loadingDialog.dismiss();
				}
			}
		});
	}

	public void initnav() {
		right = (ImageButton) view.findViewById(R.id.right);
		// INVISIBLE hides the button but keeps its space in the nav layout, unlike GONE.
		right.setVisibility(ImageButton.INVISIBLE);
		title = (TextView) view.findViewById(R.id.title);
		title.setText(R.string.miaosha_title);
	}

}
