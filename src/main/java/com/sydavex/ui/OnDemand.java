/*
 * Presents on-demand categories as swipeable pages under a tab strip, with a slide-in WebView
 * panel that shows a category's HTML summary. fillData starts a background fetch of the category
 * list. On success, the pager and tab strip are bound to an adapter over the list and the first
 * category's summary is rendered into the WebView. On failure, the exception goes to uiHandler and
 * is shown as a toast. The left button, the category icons and the back key all go through
 * showCategorySumary, which swaps between the pager and the summary panel.
 */
package com.sydavex.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydavex.api.ApiClient;
import com.sydavex.app.AppException;
import com.sydavex.bean.OnDemandCategory;
import com.sydavex.bean.OnDemandCategoryList;
import com.sydavex.ui.adapter.OnDemandCategoryAdapter;
import com.sydavex.ui.base.BaseTitleActivity;
import com.sydavex.widget.CategoryTabStrip;

import java.util.List;

public class OnDemand extends BaseTitleActivity implements View.OnClickListener {
	private CategoryTabStrip tabs;
	private ViewPager pager;
	private OnDemandCategoryAdapter adapter;
	/**
	 * Set only when a non-empty list arrives; setCategorySumary reads it, so it must not be called
	 * before then.
	 */
	private List<OnDemandCategory> categorys;
	private ImageView icon_category;
	private ImageView icon_category_close;
	private RelativeLayout webviewLayout;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_ondemand);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupView() {
		super.setupView();
		btLeft = (ImageButton) findViewById(R.id.left);
		btRight = (ImageButton) findViewById(R.id.right);
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.ondemand_title));
		btLeft.setVisibility(View.VISIBLE);
		btRight.setVisibility(View.GONE);
		btLeft.setImageResource(R.drawable.ico_back);
		tabs = (CategoryTabStrip) findViewById(R.id.category_strip);
		pager = (ViewPager) findViewById(R.id.view_pager);
		icon_category = (ImageView) findViewById(R.id.icon_category);
		icon_category_close = (ImageView) findViewById(R.id.icon_category_close);
		webviewLayout = (RelativeLayout) findViewById(R.id.webviewLayout);
	}

	@Override
	public void setListener() {
		super.setListener();
		btLeft.setOnClickListener(this);
		icon_category.setOnClickListener(this);
		icon_category_close.setOnClickListener(this);
	}

	@Override
	public void fillData() {
		ondemanCategoryAsync();
	}

	private void ondemanCategoryAsync() {
		new AsyncTask<Void, Void, OnDemandCategoryList>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog();
			}

			@Override
			protected OnDemandCategoryList doInBackground(Void... params) {
				OnDemandCategoryList categoryList = null;
				try {
					// Waits a fixed one second on the worker thread before the request, so the
					// loading dialog stays up at least that long.
					Thread.currentThread().sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				try {
					categoryList = ApiClient
							.getOndemandCategoryList(appContext);
				} catch (AppException e) {
					// Views cannot be touched on this worker thread, so the exception is sent to
					// uiHandler under what 0 and categoryList stays null.
					Message msg = new Message();
					msg.obj = e;
					msg.what = 0;
					uiHandler.sendMessage(msg);
				}
				return categoryList;
			}

			@Override
			protected void onPostExecute(OnDemandCategoryList result) {
				dismissLoadingDialog();
				// A null result or an empty list only closes the dialog, leaving the pager without
				// an adapter and the summary panel empty.
				if (result != null && result.categorys.size() != 0) {
					categorys = result.categorys;
					adapter = new OnDemandCategoryAdapter(mFragmentManager,
							categorys);
					pager.setAdapter(adapter);
					tabs.setViewPager(pager);
					setCategorySumary(0);
				}
			}
		}.execute();
	}

	private void showContent(String summary) {
		webView = (WebView) findViewById(R.id.webview);



		webView.getSettings().setSupportZoom(true);



		webView.setBackgroundColor(0);
		webView.clearCache(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		WebSettings webSettings = webView.getSettings();
		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});
		// Summaries containing this path are loaded unchanged. All others have every src="
		// prefixed with a fixed server base, so paths resolve against that server rather than the
		// about:blank base; for example, src="/img/a.png" becomes that base followed by
		// /img/a.png.
		if (summary.contains("/sydavex/mobile")) {
			webView.loadDataWithBaseURL("about:blank", summary, "text/html",
					"utf-8", null);
		} else {
			webView.loadDataWithBaseURL("about:blank",
					summary.replace("src=\"", "src=\"http://api.example:9080"), "text/html",
					"utf-8", null);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left:
			// While the summary panel is open, the left button closes it back to the pager;
			// otherwise it leaves the screen.
			if (webviewLayout.getVisibility() == View.VISIBLE) {
				showCategorySumary();
			} else {
				finish();
			}
			break;
		case R.id.icon_category:
			showCategorySumary();
			break;
		case R.id.icon_category_close:
			showCategorySumary();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key-down is handled, and returning true keeps the default back handling
		// from also finishing the activity when the panel is only being closed.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (webviewLayout.getVisibility() == View.VISIBLE) {
				showCategorySumary();
			} else {
				finish();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Toggles rather than only showing: GONE and INVISIBLE both count as hidden. The panel and
	 * pager always get opposite visibility, and each change starts its slide animation first.
	 */
	private void showCategorySumary() {
		if (webviewLayout.getVisibility() == View.GONE
				|| webviewLayout.getVisibility() == View.INVISIBLE) {
			Animation slideInLeft = AnimationUtils.loadAnimation(this,
					R.anim.push_right_in);
			webviewLayout.startAnimation(slideInLeft);
			webviewLayout.setVisibility(View.VISIBLE);
			pager.setVisibility(View.GONE);
		} else {
			Animation slideInLeft = AnimationUtils.loadAnimation(this,
					R.anim.push_right_out);
			webviewLayout.startAnimation(slideInLeft);
			webviewLayout.setVisibility(View.GONE);
			pager.setVisibility(View.VISIBLE);
		}
	}

	private Handler uiHandler = new Handler() {
		// Created as a field on the main thread, so messages sent from the worker thread are
		// handled there; what 0 must carry an AppException in obj.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				((AppException) msg.obj).makeToast(OnDemand.this);
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void setCategorySumary(int position) {
		// Expects position within categorys. A null summary becomes an empty string because
		// showContent calls contains on it.
		OnDemandCategory category = categorys.get(position);
		if (category.getSummary() != null) {
			showContent(category.getSummary());
		} else {
			showContent("");
		}
	}
}
