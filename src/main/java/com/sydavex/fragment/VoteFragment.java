/*
 * Loads the survey list from the server once the host activity is created, parses it with VoteList
 * and shows it in a pull-to-refresh list. Tapping a row opens VoteDetailActivity with that Vote
 * when the user is signed in, or Login otherwise. The list view, adapter and click handler are all
 * set up inside the success callback, so nothing is bound until a reply arrives.
 */
package com.sydavex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sydavex.adapter.VoteAdapter;
import com.sydavex.bean.Vote;
import com.sydavex.bean.VoteList;
import com.sydavex.commons.RedirectUtils;
import com.sydavex.commons.UIHelper;
import com.sydavex.ui.Login;
import com.sydavex.ui.R;
import com.sydavex.ui.VoteDetailActivity;
import com.sydavex.ui.base.BaseFragment;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 调查问卷列表页
 * 
 * */
public class VoteFragment extends BaseFragment {
	private View view;
	private PullToRefreshListView mPullToRefreshListView;
	private VoteAdapter mAdapter;
	/**
	 * Stays null until a reply is parsed; the item click handler reads it by index.
	 */
	private ArrayList<Vote> data = null;
	private ImageButton btn_left, btn_right;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_vote, container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initnav();
		getDataList();
	}

	public void initnav() {
		btn_left = (ImageButton) view.findViewById(R.id.left);
		btn_right = (ImageButton) view.findViewById(R.id.right);
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the whole host activity, not just this fragment.
				mActivity.finish();
			}
		});
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * getDataList(获取数据)
	 * 
	 * @return void
	 */
	public void getDataList() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("http://api.example/app/mobile/tpquestion/list",
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						VoteList vl = new VoteList();
						// Any message VoteList reports while parsing is shown as a toast, but the
						// list is still built from whatever data it returned.
						data = vl.parseJsonList(responseString);
						if (vl.msg != null)
							UIHelper.showToast(mActivity, vl.msg);
						mPullToRefreshListView = (PullToRefreshListView) view
								.findViewById(R.id.lv_vote);
						// Each successful load builds a new adapter over the newly parsed list
						// rather than updating an existing one.
						mAdapter = new VoteAdapter(mActivity, data);
						mPullToRefreshListView.setAdapter(mAdapter);
						mPullToRefreshListView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										if (RedirectUtils.isLogin()) {
											Intent intent = new Intent(
													mActivity,
													VoteDetailActivity.class);
											Bundle bundle = new Bundle();
											bundle.putSerializable("vote",
													data.get(position - 1));
											intent.putExtras(bundle);
											mActivity.startActivity(intent);
										} else {
											Intent intent = new Intent(
													mActivity, Login.class);
											startActivity(intent);
										}
									}
								});

					}
				});

	}
}
