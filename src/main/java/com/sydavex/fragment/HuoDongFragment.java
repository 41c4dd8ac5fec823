/*
 * Shows a pull-to-refresh list of HuoDong items, with a radio pair that switches between the full
 * list and the user's own list. onCreateView labels the radio buttons and wires the back button.
 * onActivityCreated loads the full list and then attaches the tab listener, which also looks up
 * the list view. Choosing the right tab loads the user's list when logged in and opens Login
 * otherwise. onResume reloads it when the user comes back logged in with that tab still checked.
 * Each successful reply replaces data and builds a new adapter, and failures are ignored.
 */
package com.sydavex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sydavex.adapter.HuoDongAdapter;
import com.sydavex.bean.HuoDong;
import com.sydavex.bean.HuoDongList;
import com.sydavex.commons.RedirectUtils;
import com.sydavex.ui.Login;
import com.sydavex.ui.R;
import com.sydavex.ui.base.BaseFragment;

import java.util.ArrayList;

import org.apache.http.Header;

public class HuoDongFragment extends BaseFragment {

	private View view;
	private PullToRefreshListView mPullToRefreshListView;
	private RadioGroup gr_state;
	private RadioButton rb1, rb2;
	private ArrayList<HuoDong> data = null;
	private HuoDongAdapter mAdapter;
	private ImageButton btn_left, btn_right;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_huodong, container, false);
		// Must run after inflation, and before onResume reads rb2.
		initRadioButton();
		initnav();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 获取数据渲染
		getDataList();
		// Also assigns mPullToRefreshListView, which getDataList's success callback uses. The
		// reply arrives later on the main thread, after this call has run.
		changeRadioButton();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 去登录回来后获取我的活动
		if (rb2.isChecked() && RedirectUtils.isLogin()) {
			getMyHuoDong();
		}
	}

	public void initRadioButton() {
		rb1 = (RadioButton) view.findViewById(R.id.btn_left);
		rb2 = (RadioButton) view.findViewById(R.id.btn_right);
		rb1.setText("所有活动");
		rb2.setText("我的活动");
	}

	public void initnav() {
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
			}
		});
	}

	public void getDataList() {
		String url = "http://api.app.example/sydavex/mobile/activity/list";
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, new TextHttpResponseHandler() {

			// Failures are ignored, so the list keeps whatever it showed before.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				HuoDongList hdl = new HuoDongList();
				// data and the adapter are replaced wholesale rather than merged.
				data = hdl.parseJsonList(responseString);
				mAdapter = new HuoDongAdapter(mActivity, data);
				mPullToRefreshListView.setAdapter(mAdapter);
			}
		});
	}

	// 两个RadioButton切换
	public void changeRadioButton() {
		gr_state = (RadioGroup) view.findViewById(R.id.top_buttons);
		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.lv_huodong);
		gr_state
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Re-selecting the left tab always refetches the full list; nothing is
						// cached between tab switches.
						if (R.id.btn_left == checkedId) {
							getDataList();
						} else if (R.id.btn_right == checkedId) {
							if (RedirectUtils.isLogin()) {
								// 登录之后获取我的活动
								getMyHuoDong();
							} else {
								// 未登录去登录
								Intent intent = new Intent(mActivity,
										Login.class);
								startActivity(intent);
							}
						}
					}
				});
	}

	// 我的活动
	public void getMyHuoDong() {
		String url = "http://api.app.example/sydavex/mobile/activity/myActivityList";
		RequestParams params = new RequestParams();
		// Only reached when isLogin() returned true, so appContext.user is read only for a
		// logged-in user.
		params.put("user_id", mActivity.appContext.user
				.getId());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				HuoDongList hdl = new HuoDongList();
				// This reply is parsed with parseJsonListMy, not the parser used for the full
				// list.
				data = hdl.parseJsonListMy(responseString);
				mAdapter = new HuoDongAdapter(mActivity, data);
				mPullToRefreshListView.setAdapter(mAdapter);
			}
		});
	}

}
