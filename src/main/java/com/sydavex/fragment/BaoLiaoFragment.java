/*
 * Shows a pull-to-refresh grid of BaoLiao items with two tabs, where TABCURRENT decides which list
 * endpoint refresh and load-more call. Tab switches and the first load show a loading dialog, then
 * replace baoliaoList and build a new adapter; pull-down refresh does the same without the dialog.
 * Pull-up appends the next page, keyed by the id of the last loaded item. Tapping an item opens a
 * detail web page when the user is logged in and remembers that item in currentBaoLiao. A
 * broadcast later writes a new zan number into it and redraws the grid. onCreateView registers the
 * receiver and nav buttons; onActivityCreated then binds the grid and tabs, loads tab 0 and
 * installs the item click handler.
 */
package com.sydavex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.sydavex.adapter.BaoLiaoAdapter;
import com.sydavex.bean.BaoLiao;
import com.sydavex.bean.BaoLiaoList;
import com.sydavex.commons.RedirectUtils;
import com.sydavex.commons.UIHelper;
import com.sydavex.ui.EditBaoLiaoActivity;
import com.sydavex.ui.Login;
import com.sydavex.ui.R;
import com.sydavex.ui.WebVideo;
import com.sydavex.ui.base.BaseFragment;
import com.sydavex.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class BaoLiaoFragment extends BaseFragment {

	private View view;
	private PullToRefreshGridView mPullToRefreshGridView;
	private BaoLiaoAdapter mAdapter;
	/**
	 * Replaced by a fresh list on each full load and appended to on load-more. Item clicks index
	 * into it by grid position.
	 */
	public ArrayList<BaoLiao> baoliaoList = new ArrayList<BaoLiao>();
	private ImageButton btn_left, btn_right;
	private LoadingDialog ld;
	private RadioGroup rg_state;
	/**
	 * Written by the click handler and read by the receiver, so the zan update always targets the
	 * item most recently opened from this fragment.
	 */
	private BaoLiao currentBaoLiao = null;
	/**
	 * reFreshData and loadMoreData treat any value other than 0 as tab 1.
	 */
	private int TABCURRENT = 0;  //0新的爆料 1 热门爆料

	/**
	 * Updates the remembered item in place and calls notifyDataSetChanged, so the grid shows the
	 * new count without a new request.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.sydavex.ZAN_NUM_BAOLIAO_RECEIVED_ACTION".equals(intent
					.getAction())) {
				currentBaoLiao.setZan_number(intent.getStringExtra("zan_number"));
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_baoliao, container, false);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sydavex.ZAN_NUM_BAOLIAO_RECEIVED_ACTION");
		// Registered on the hosting activity, so it keeps receiving while this fragment exists. It
		// is unregistered in onDestroy.
		mActivity.registerReceiver(myReceiver, filter);

		ld = new LoadingDialog(mActivity);

		btn_left = (ImageButton) view.findViewById(R.id.left);
		btn_right = (ImageButton) view.findViewById(R.id.right);

		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});

		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						EditBaoLiaoActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
			}
		});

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
		// initWidget must run first because getNewData's success callback and clickItem both use
		// mPullToRefreshGridView, which initWidget looks up.
		initWidget();
		getNewData();
		clickItem();
	}

	public void initWidget() {
		mPullToRefreshGridView = (PullToRefreshGridView) view
				.findViewById(R.id.lv_baoliao);
		rg_state = (RadioGroup) view.findViewById(R.id.tabCategory);
		// Needs rg_state to be assigned just above before it attaches the listener.
		changeTabRadio();
		mPullToRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						reFreshData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						loadMoreData();
					}
				});
	}

	// 切换分类 最新 最热
	public void changeTabRadio() {
		// Each branch sets TABCURRENT before fetching, so later pull-down and pull-up requests hit
		// the same endpoint as the visible tab.
		rg_state.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.tabNew) {
					TABCURRENT = 0;
					getNewData();
				} else if (checkedId == R.id.tabHot) {
					TABCURRENT = 1;
					getHotData();
				}
			}
		});
	}
	// 获取最新爆料
	public void getNewData() {
		String url = "http://api.app.example/sydavex/mobile/baoliao/list";
		AsyncHttpClient client = new AsyncHttpClient();
		// Posts with no parameters, so this is the first page. onStart shows the dialog, and both
		// onFailure and onSuccess dismiss it.
		client.post(url, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				ld.setLoadText("正在加载...");
				ld.show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String response, Throwable throwable) {
				ld.dismiss();
				UIHelper.showToast(mActivity, "网络连接失败");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  String response) {
				BaoLiaoList bll = new BaoLiaoList();
				// A new adapter is built because baoliaoList now refers to a different list
				// object.
				baoliaoList = bll.parseJsonList(response);
				mAdapter = new BaoLiaoAdapter(mActivity, baoliaoList);
				mPullToRefreshGridView.setAdapter(mAdapter);
				ld.dismiss();
			}
		});
	}
	
	// 获取热门爆料
	public void getHotData() {
		String url = "http://api.app.example/sydavex/mobile/baoliao/hotBaoliaoList";
		AsyncHttpClient client = new AsyncHttpClient();

		client.post(url, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				ld.setLoadText("正在加载...");
				ld.show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String response, Throwable throwable) {
				ld.dismiss();
				UIHelper.showToast(mActivity, "网络连接失败");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  String response) {
				BaoLiaoList bll = new BaoLiaoList();
				baoliaoList = bll.parseJsonList(response);
				mAdapter = new BaoLiaoAdapter(mActivity, baoliaoList);
				mPullToRefreshGridView.setAdapter(mAdapter);
				// Only the tab 1 load installs PauseOnScrollListener, which pauses ImageLoader
				// during scrolls but not flings. Since the grid view is reused, the listener stays
				// after switching back to tab 0.
				mPullToRefreshGridView
						.setOnScrollListener(new PauseOnScrollListener(
								ImageLoader.getInstance(), true, false));
				ld.dismiss();
			}
		});
	}

	public void clickItem() {
		mPullToRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Login is checked before building the URL because the URL reads the current
				// user's id; users who are not logged in go to Login instead.
				if (RedirectUtils.isLogin()) {
					// 爆料详情
					Intent intent = new Intent(mActivity, WebVideo.class);
					currentBaoLiao = baoliaoList.get(position);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("title", "爆料详情");
					map.put("url",
							"http://api.app.example/sydavex/mobile/baoliao/baoliaoDetail?user_id="
									+ mActivity.appContext.user
											.getId() + "&baoliao_id="
									+ currentBaoLiao.getId());
					// 1就是爆料
					map.put("type", 1);
					// putExtra receives the HashMap as a Serializable, so the BaoLiao value is
					// serialized along with the title, url and type.
					map.put("baoliao", currentBaoLiao);
					intent.putExtra("map", map);
					startActivity(intent);
				} else {
					// 要求登录
					Intent intent = new Intent(mActivity, Login.class);
					startActivity(intent);
				}
			}
		});
	}
	
	/*
	 * 下载新数据
	 */
	public void reFreshData() {
		String url = "";
		// Picks the endpoint from TABCURRENT, using the same URLs as getNewData and getHotData.
		if (TABCURRENT == 0) {
			url = "http://api.app.example/sydavex/mobile/baoliao/list";
		} else {
			url = "http://api.app.example/sydavex/mobile/baoliao/hotBaoliaoList";
		}
		AsyncHttpClient client = new AsyncHttpClient();
		// No loading dialog here. Failure calls the one-argument animationHelper, and success
		// calls the two-argument form with the newly built adapter.
		client.post(url, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String response, Throwable throwable) {
				UIHelper.animationHelper(mPullToRefreshGridView);
				UIHelper.showToast(mActivity, "网络连接失败");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  String response) {
				BaoLiaoList bll = new BaoLiaoList();
				baoliaoList = bll.parseJsonList(response);
				mAdapter = new BaoLiaoAdapter(mActivity, baoliaoList);
				mPullToRefreshGridView.setAdapter(mAdapter);
				UIHelper.animationHelper(mPullToRefreshGridView, mAdapter);
			}
		});
	}

	/*
	 * 加载更多数据
	 */
	public void loadMoreData() {
		// With no items there is no last id to page from, so no request is sent.
		if (baoliaoList.size() != 0) {
			String url = "";
			if (TABCURRENT == 0) {
				url = "http://api.app.example/sydavex/mobile/baoliao/list";
			} else {
				url = "http://api.app.example/sydavex/mobile/baoliao/hotBaoliaoList";
			}
			// The paging cursor is the id of the last loaded item. For example, with 10 items the
			// id at index 9 is sent together with up_or_down=up.
			String baoliao_id = baoliaoList.get(baoliaoList.size() - 1).getId();
			RequestParams params = new RequestParams();
			params.put("up_or_down", "up");
			params.put("baoliao_id", baoliao_id);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(url, params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
									  String response, Throwable throwable) {
					UIHelper.animationHelper(mPullToRefreshGridView);
					UIHelper.showToast(mActivity, "网络连接失败");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
									  String response) {
					BaoLiaoList bll = new BaoLiaoList();
					// Appends to baoliaoList in place and keeps the existing mAdapter, unlike
					// refresh, which replaces both.
					baoliaoList.addAll(bll.parseJsonList(response));
					UIHelper.animationHelper(mPullToRefreshGridView, mAdapter);
				}
			});
		} else {
			UIHelper.animationHelper(mPullToRefreshGridView, mAdapter);
		}
	}
}
