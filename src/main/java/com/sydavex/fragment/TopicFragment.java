/*
 * Topic list fragment. Once the activity is created, it wires the top-left button to close the
 * host activity and posts once to the topic-list endpoint. The parsed topics are bound to a
 * pull-to-refresh list only when that request succeeds. Tapping a topic opens its detail screen
 * for logged-in users, or Login otherwise, and remembers the tapped topic. A broadcast receiver,
 * registered when the view is created and unregistered in onDestroy, writes a new comment count
 * into that remembered topic and redraws the list.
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
import android.widget.ImageButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sydavex.adapter.TopicAdapter;
import com.sydavex.bean.Topic;
import com.sydavex.bean.TopicList;
import com.sydavex.commons.RedirectUtils;
import com.sydavex.ui.Login;
import com.sydavex.ui.R;
import com.sydavex.ui.TopicDetailActivity;
import com.sydavex.ui.base.BaseFragment;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 话题
 */
public class TopicFragment extends BaseFragment {

	private View view;
	// 左上角按钮
	private ImageButton btn_left;
	// 右上角按钮
	private ImageButton btn_right;
	private TopicAdapter mAdapter;
	private PullToRefreshListView mPullToRefreshListView;
	private ArrayList<Topic> data = null;
	/**
	 * Last topic opened from the list; the comment broadcast writes its new count into this object
	 * before the adapter redraws.
	 */
	private Topic currentTopic = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_topic, container, false);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sydavex.TOPIC_COMMENT_RECEIVED_ACTION");
		// The receiver is registered on the activity, so the matching unregister in onDestroy is
		// needed to avoid leaking it.
		mActivity.registerReceiver(myReceiver, filter);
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
		initnav();
		getDataList();
	}

	public void initnav() {
		this.btn_left = (ImageButton) this.view.findViewById(R.id.left);
		this.btn_right = (ImageButton) this.view.findViewById(R.id.right);

		this.btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});

		this.btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	public void getDataList() {
		AsyncHttpClient mClient = new AsyncHttpClient();

		// On failure nothing is set, which leaves the list view without an adapter.
		mClient.post("http://app.example/sydavex/mobile/topic/list", new TextHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				final TopicList tl = new TopicList();
				data= tl.parseJsonList(arg2);
				// The list view and adapter are set up only here, after data arrives; before that,
				// mAdapter is null.
				mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_topic);
				mAdapter=new TopicAdapter(mActivity,data);
				mPullToRefreshListView.setAdapter(mAdapter);
				mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = null;
						if (RedirectUtils.isLogin()) {
							intent = new Intent(getActivity(), TopicDetailActivity.class);
							Bundle bundle = new Bundle();
							// The pull-to-refresh list counts its header as position 0, so tapping
							// position 1 maps to data index 0.
							currentTopic = data.get(position - 1);
							bundle.putSerializable("topic", currentTopic);
							intent.putExtras(bundle);
						} else {
							intent = new Intent(mActivity, Login.class);
						}
						startActivity(intent);
					}
				});

			}
		});

	}
	
	private BroadcastReceiver myReceiver=new BroadcastReceiver(){  
		   
		
        @Override  
        public void onReceive(Context context, Intent intent) {  
        	// Assumes a topic was opened from this list first, since currentTopic and mAdapter are
        	// set only after a successful load and a tap.
        	if("com.sydavex.TOPIC_COMMENT_RECEIVED_ACTION".equals(intent.getAction())){
        		currentTopic.setComment_count(intent.getStringExtra("comment_count"));
        		mAdapter.notifyDataSetChanged();
            }
        }  
          
    };  
}
