/*
 * Shows a pull-to-refresh list of ArBean items under a title. Once the activity is created, it
 * sets up the title and the list, and a delayed task then starts a pull-down refresh whose
 * listener sends the list request. A successful response builds a new ArAdapter for the parsed
 * rows and sets it on the list.
 */
package com.sydavex.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sydavex.app.AppException;
import com.sydavex.bean.ArBean;
import com.sydavex.bean.Result;
import com.sydavex.commons.JsonParse;
import com.sydavex.commons.UIHelper;
import com.sydavex.ui.R;
import com.sydavex.ui.adapter.ArAdapter;
import com.sydavex.ui.base.BaseFragment;

import java.util.List;

import org.apache.http.Header;

public class FoundFragment extends BaseFragment {

	private TextView title;
	private View view;
	private PullToRefreshListView rv_list;
	private ArAdapter mAdapter;
	private List<ArBean> arBeans = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_found, container, false);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initnav();
		initalView();
		// Posting runs this after the current lifecycle step returns. A refresh already running is
		// completed first, so setRefreshing starts a new one. That in turn calls
		// onPullDownToRefresh, which sends the request.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (rv_list.isRefreshing()) {
					rv_list.onRefreshComplete();
				}
				rv_list.setRefreshing();
			}
		}, 100);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initalView() {
		rv_list = (PullToRefreshListView) view.findViewById(R.id.rv_list);
		// 设置下拉刷新模式
		rv_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// 设置刷新listener
		rv_list.setOnRefreshListener(onRefreshListener);
	}

	/**
	 * 刷新监听
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			initalData();
		}

		// The list mode only allows pulling from the start, so this callback is not used.
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		}
	};

	/**
	 * 网络请求参数数据
	 */
	private void initalData() {
		AsyncHttpClient client = new AsyncHttpClient();
		// The request is a POST with no parameters. A failure is printed and ends the refresh; the
		// current list stays as it is.
		client.post("http://api.example:9080/app/mobile/ar/getList",null, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				System.out.println("error=" + statusCode);
				UIHelper.animationHelper(rv_list);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// This is called before parsing, so it runs even when parsing throws AppException.
				UIHelper.animationHelper(rv_list);
				try {
					Result result = Result.parse(responseString);					
					if (result.isSucces) {
						// The rows come from the arList array of the same body. Each success
						// replaces arBeans and the adapter rather than adding to them.
						arBeans = JsonParse.parseRows(responseString,ArBean.class, "arList");
						mAdapter = new ArAdapter(mActivity, arBeans);
						rv_list.setAdapter(mAdapter); 
					}else {
						 // A response not marked as success shows its message, and the current
						 // list stays as it is.
						 UIHelper.showToast(mActivity,result.messge);
					}
				} catch (AppException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void initnav() {
		title = (TextView) view.findViewById(R.id.title);
		title.setText(R.string.tab_ar_text);
	}
}
