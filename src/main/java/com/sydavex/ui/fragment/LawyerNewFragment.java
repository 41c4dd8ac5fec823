/*
 * Shows a pull-to-refresh list of the newest law question entries, paged by the id of the last
 * entry received instead of by an offset. Each onResume calls getData, which resets last_id to 0,
 * replaces the adapter contents with the first page and records that page's last id. Pulling up
 * calls getMoreData, which sends that id, appends the returned page and advances last_id. A
 * loading dialog covers only the first request in the fragment's life. Tapping a row opens the
 * detail screen for a result.
 */
package com.sydavex.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sydavex.app.AppConfig;
import com.sydavex.bean.LawyerInfo;
import com.sydavex.commons.RedirectUtils;
import com.sydavex.commons.UIHelper;
import com.sydavex.ui.LawyerAskDetailActivity;
import com.sydavex.ui.R;
import com.sydavex.ui.adapter.LawyerMainAdapter;
import com.sydavex.ui.base.BaseFragment;

import java.util.List;

import org.apache.http.Header;

/**
 * 法律最新资讯界面
 */
public class LawyerNewFragment extends BaseFragment
{
	/**
	 * Request code passed to startActivityForResult when a row opens the detail screen.
	 */
	private static final int REQUEST_DETAIL = 0;
	private View view;
	private PullToRefreshListView lawyerListview;
	/**
	 * Id of the last entry in the list; if the first page holds ids 40, 39, 38, 37, 36 it becomes
	 * 36, which the next pull-up sends as last_id.
	 */
	private long last_id;
	private static Handler handler = new Handler();
	private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	private LawyerMainAdapter adapter;
	/**
	 * True until the first request starts; that request's onStart clears it, so later reloads run
	 * without the loading dialog.
	 */
	private boolean isFirst = true;
	private boolean isSelf = false;
	private int limit_num = 5;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_lawyer_main, container, false);
		return view;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reloads from last_id 0 on every resume, so returning from the detail screen also resets
		// the list to its first page.
		getData();// 网络获取资讯
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView()
	{
		lawyerListview = (PullToRefreshListView) view.findViewById(R.id.pull_to_refresh_lawyer);
		adapter = new LawyerMainAdapter(mActivity, null);
		lawyerListview.setAdapter(adapter);
		lawyerListview.setMode(PullToRefreshBase.Mode.BOTH);
		lawyerListview.setOnRefreshListener(onRefreshListener);
		lawyerListview.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * PullToRefreshListView监听—刷新功能
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>()
	{
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			// Reloads only an empty list; otherwise the spinner just stops after 1500 ms.
			if (adapter.getCount() == 0)
			{
				getData();
			}
			else
			{
				handler.postDelayed(new Runnable()
				{
					public void run()
					{
						lawyerListview.onRefreshComplete();
					}
				}, 1500);
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			getMoreData();
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Intent intent = new Intent(mActivity, LawyerAskDetailActivity.class);
			LawyerInfo data = (LawyerInfo) parent.getItemAtPosition(position);
			if (RedirectUtils.isLogin())
			{
				// Long.parseLong throws NumberFormatException if the stored user id is not a
				// decimal number.
				if (data.getMber_id() == Long.parseLong(AppConfig.getUser(mActivity).getId()))
				{
					isSelf = true;
				}
				else
				{
					isSelf = false;
				}
			}
			intent.putExtra("isSelf", isSelf);
			intent.putExtra("title", data.getTitle());
			intent.putExtra("count", data.getClick_count());
			intent.putExtra("time", data.getCreated_time());
			intent.putExtra("id", data.getId());
			// Opens the detail screen for a result under REQUEST_DETAIL.
			startActivityForResult(intent, REQUEST_DETAIL);
		}
	};

	/**
	 * 第一次刷新获取数据
	 */
	private void getData()
	{
		// An anchor of 0 is sent for the first page.
		last_id = 0;
		RequestParams params = new RequestParams();
		params.put("ask_id", 0);
		params.put("mber_id", 0);
		params.put("last_id", last_id);
		params.put("limit_num", limit_num);

		asyncHttpClient.get("http://server.example:9080/sydavex/mobile/lawyerask/getLawyerAskInfo", params, new TextHttpResponseHandler()
		{
			@Override
			public void onStart()
			{
				super.onStart();
				// Only the first request shows the dialog, and the flag is cleared at once so any
				// later onResume reload stays silent.
				if (isFirst)
				{
					mActivity.showLoadingDialog();
					isFirst = false;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString)
			{
				String result = JSON.parseObject(responseString).getString("result");
				if ("success".equals(result))
				{
					// The dialog closes here for a "success" result, in the else branch for any other
					// result, and in onFailure for errors.
					mActivity.dismissLoadingDialog();
					String data_str = JSON.parseObject(responseString).getString("newList");
					final List<LawyerInfo> data = JSON.parseArray(data_str, LawyerInfo.class);

					// Replaces everything, including pages appended by getMoreData.
					adapter.replaceAll(data);
					// getData also runs from onResume without any pull gesture, so the spinner is
					// only stopped when one is showing.
					if (lawyerListview.isRefreshing())
					{
						handler.postDelayed(new Runnable()
						{
							public void run()
							{
								lawyerListview.onRefreshComplete();
							}
						}, 1500);
					}
					// An empty first page leaves last_id at 0, so the next pull-up sends 0 again.
					if (data.size() > 0)
					{
						last_id = data.get(data.size() - 1).getId();
					}
				}
				else
				{
					mActivity.dismissLoadingDialog();
					if (lawyerListview.isRefreshing())
					{
						lawyerListview.onRefreshComplete();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				mActivity.dismissLoadingDialog();
				if (lawyerListview.isRefreshing())
				{
					lawyerListview.onRefreshComplete();
				}
				UIHelper.showToast(mActivity, "网络连接超时");
			}
		});
	}

	/**
	 * 获取更多数据 然后更新当前锚点
	 */
	protected void getMoreData()
	{
		RequestParams params = new RequestParams();
		params.put("ask_id", 0);
		params.put("mber_id", 0);
		// Sends the id recorded by the last successful load as the paging anchor.
		params.put("last_id", last_id);
		params.put("limit_num", limit_num);
		asyncHttpClient.get("http://server.example:9080/sydavex/mobile/lawyerask/getLawyerAskInfo", params, new TextHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString)
			{
				String result = JSON.parseObject(responseString).getString("result");
				if ("success".equals(result))
				{
					String data_str = JSON.parseObject(responseString).getString("newList");
					final List<LawyerInfo> data = JSON.parseArray(data_str, LawyerInfo.class);
					// The append, the anchor update and the spinner stop all wait 1500 ms.
					handler.postDelayed(new Runnable()
					{
						public void run()
						{
							if (data.size() != 0)
							{
								adapter.addAll(data);
								// The anchor moves to this page's last id, e.g. from 36 to 31 if
								// the page ends at 31.
								last_id = data.get(data.size() - 1).getId();
							}
							else
							{
								UIHelper.showToast(mActivity, "没有更多了！");
							}
							lawyerListview.onRefreshComplete();
						}
					}, 1500);

				}
				else
				{
					// A non-success result stops the spinner at once, with no toast and no change
					// to last_id.
					lawyerListview.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				lawyerListview.onRefreshComplete();
				UIHelper.showToast(mActivity, "网络连接超时");
			}
		});
	}

}
