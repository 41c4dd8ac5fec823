/*
 * Lists the signed-in member's past lawyer questions and opens a detail screen for the tapped one.
 * onActivityCreated reads the member id and sets up the list with an empty adapter. Every
 * onResume, including each time the fragment is un-hidden, requests the history for that id and
 * replaces the adapter's rows on success.
 */
package com.sydavex.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sydavex.app.AppConfig;
import com.sydavex.bean.LawyerInfo;
import com.sydavex.ui.LawyerAskDetailActivity;
import com.sydavex.ui.R;
import com.sydavex.ui.adapter.LawyerHistoryAdapter;
import com.sydavex.ui.base.BaseFragment;

import java.util.List;

import org.apache.http.Header;

/**
 * 律师咨询-历史记录
 * 
 */
public class LawyerHistoryFragment extends BaseFragment {

	/**
	 * The HTTP client is static, so every instance of this fragment shares it.
	 */
	private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    private ListView lv_history;
	private LawyerHistoryAdapter adapter;
	private View view;

	private long mberid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_lawyer_history, container, false);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		getNetData();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Showing a hidden fragment does not call onResume by itself, so it is called here to
			// reload the history.
			onResume();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}


	/**
	 * 初始化view
	 */
	private void init() {
		// The user id is stored as a string and parsed here. It is set before getNetData first
		// runs because onActivityCreated comes before onResume in the lifecycle.
		mberid = Long.parseLong(AppConfig.getUser(mActivity).getId());
		lv_history = (ListView)view.findViewById(R.id.lv_history);
		adapter = new LawyerHistoryAdapter(mActivity, null);
		  lv_history.setAdapter(adapter);
		  
		   lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(mActivity,LawyerAskDetailActivity.class);
					LawyerInfo item = (LawyerInfo) parent.getItemAtPosition(position);
					// isSelf is set to true for every row; the other extras copy the item's own
					// fields, including its refusal reason and update time.
					intent.putExtra("isSelf",true);
					intent.putExtra("title", item.getTitle());
					intent.putExtra("count", item.getClick_count());
					intent.putExtra("time", item.getCreated_time());
					intent.putExtra("id", item.getId());
					intent.putExtra("flag",item.getFlag());
					intent.putExtra("refuse",item.getRefuse_reason());
					intent.putExtra("refuse_time",item.getUpdate_time());
					startActivity(intent);
				}
			});
	}

	/**
	 * 获取网络数据
	 */
	private void getNetData(){
		RequestParams params = new RequestParams();
		params.put("mber_id", mberid);
		params.put("ask_id",0);
		asyncHttpClient.get("http://api.example:9080/app/mobile/lawyerask/getLawyerAskInfo",params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				String result = JSON.parseObject(responseString).getString("result");
				// Only a result of "success" updates the list; any other result, and any failed
				// request, leave the shown rows unchanged.
				if("success".equals(result)){
					//解析查看历史
					String historyAskListJson = JSON.parseObject(responseString).getString("historyAskList");
					List<LawyerInfo> historyAskList = JSON.parseArray(historyAskListJson, LawyerInfo.class);
						adapter.replaceAll(historyAskList);
				}			 	
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
			}
		});
	}
}
