/*
 * Shows one on-demand category's videos in a grid inside a pull-to-refresh scroll view, and opens
 * a web player page when a video is tapped. newInstance stores the category in the arguments and
 * onCreate reads it back. onCreateView connects the grid and refresh listeners, and
 * onActivityCreated starts the first load by setting the scroll view refreshing after a delay.
 * Pull-down reloads the whole list, while pull-up pages on from the last loaded video id and
 * appends to videos, the list the adapter also holds. Background AppExceptions go to uiHandler,
 * which shows them as toasts on the main thread.
 */
package com.sydavex.ui.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.sydavex.api.ApiClient;
import com.sydavex.app.AppException;
import com.sydavex.bean.OnDemandCategory;
import com.sydavex.bean.Result;
import com.sydavex.bean.Video;
import com.sydavex.bean.VideoList;
import com.sydavex.commons.RedirectUtils;
import com.sydavex.commons.UIHelper;
import com.sydavex.ui.HTML5Web;
import com.sydavex.ui.Login;
import com.sydavex.ui.R;
import com.sydavex.ui.adapter.VideoAdapter;
import com.sydavex.ui.base.BaseFragment;
import com.sydavex.widget.MeasureGridView;

import java.util.HashMap;
import java.util.List;

@SuppressLint("HandlerLeak")
public class OnDemandFragment extends BaseFragment {
	/**
	 * Bundle key; newInstance and onCreate must use the same one.
	 */
	private static final String ARG_CATEGORY = "category";
	/**
	 * Type sent when paging. A null type means a full reload, and onPostExecute relies on that to
	 * choose between replacing and appending.
	 */
	private static final String TYPE_UP = "up";
	private OnDemandCategory category;
	private View view;
	private VideoAdapter videoAdapter;
	private MeasureGridView videosView;
	private PullToRefreshScrollView videoScrollView;
	private List<Video> videos;

	/**
	 * Keeping the category in the arguments bundle lets it survive when the system re-creates the
	 * fragment.
	 */
	public static OnDemandFragment newInstance(OnDemandCategory category) {
		OnDemandFragment f = new OnDemandFragment();
		Bundle b = new Bundle();
		b.putSerializable(ARG_CATEGORY, category);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the fragment was built through newInstance; otherwise there are no arguments to
		// read.
		category = (OnDemandCategory) getArguments().getSerializable(
				ARG_CATEGORY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_ondemand, container, false);
		initalView();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		fillData();
	}

	private void initalView() {
		videosView = (MeasureGridView) view.findViewById(R.id.videosView);
		videosView.setOnItemClickListener(onGridViewItemClickListener);
		videoScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.videoScrollView);
		videoScrollView.setOnRefreshListener(onRefreshListener);
	}

	private OnItemClickListener onGridViewItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Both the play-count request and the player page start only for logged-in users, and
			// the map reads the user id directly.
			if(RedirectUtils.isLogin()){
				if (videoAdapter != null) {
					Video video = videoAdapter.getItem(position);
					// The play count is reported in the background, and navigation does not wait
					// for its outcome.
					playVideoAsync(video, position);
					String videoID = video.getId();
					// Overwrites the video's url with the player page for its id; the userid
					// parameter is added only to the copy placed in the map.
					video.setUrl("http://api.video-host.example:9080/sydavex/mobile/program/toProgramVideoJsp?program_video_id=" + videoID);
					HashMap<String , String> map = new HashMap<String, String>();
					map.put("title", video.getTitle());
					map.put("url", video.getUrl()+"&userid="+mActivity.appContext.user.getId());
					map.put("type", String.valueOf(1));
					map.put("userid",mActivity.appContext.user.getId());
					map.put("img", "http://api.video-host.example:9080/sydavex" + video.getThumbnailUri());
					// HTML5Web receives the map under the key "map"; type is always "1" here.
					mActivity.nextActivity(HTML5Web.class, "map",map);
				}
			} else {
				mActivity.nextActivity(Login.class, true);
			}
		}
	};

	private PullToRefreshBase.OnRefreshListener2<ScrollView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ScrollView> refreshView) {
			// A null type and a null id request the first page and replace the list.
			videoAsync(category.getId(), null, null);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// Does nothing until a first page has loaded. The last video's id is the paging
			// cursor: with ids a, b, c loaded, the request sends c.
			if (videos != null && videos.size() != 0) {
				videoAsync(category.getId(), TYPE_UP, videos.get(
						videos.size() - 1).getId());
			}
		}
	};

	private void fillData() {
		// Setting the view refreshing calls onPullDownToRefresh, so the first load starts one
		// second after onActivityCreated.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				videoScrollView.setRefreshing();
			}
		}, 1000);
	}

	private void videoAsync(final String programId, final String type,
			final String programVideoId) {
		new AsyncTask<Void, Void, VideoList>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected VideoList doInBackground(Void... params) {
				try {
					Thread.currentThread().sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				VideoList videoList = null;
				try {
					videoList = ApiClient.getVideoList(
							mActivity.appContext, programId, type,
							programVideoId);
				} catch (AppException e) {
					// On AppException videoList stays null. The error goes to uiHandler, and
					// onPostExecute then also shows its empty-result toast.
					Message msg = new Message();
					msg.obj = e;
					msg.what = 0;
					uiHandler.sendMessage(msg);
				}
				return videoList;
			}

			@Override
			protected void onPostExecute(VideoList result) {
				// Ends the refresh spinner whether or not the load returned data.
				videoScrollView.onRefreshComplete();
				// An empty or failed result keeps the current list and only shows a toast, worded
				// by whether this was a reload or a page.
				if (result == null || result.videoList.size() == 0) {
					if (type == null) {
						UIHelper.showToast(mActivity, "没有找到视频");
					} else {
						UIHelper.showToast(mActivity, "没有更多视频了……");
					}
				} else {
					if (type == null) {
						// The new adapter wraps this same List, so later addAll calls on videos
						// show up after notifyDataSetChanged.
						videos = result.videoList;
						videoAdapter = new VideoAdapter(mActivity, videos);
						videosView.setAdapter(videoAdapter);
					} else {
						videos.addAll(result.videoList);
						videoAdapter.notifyDataSetChanged();
					}
				}
			}
		}.execute();
	}

	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				AppException exception = (AppException) msg.obj;
				exception.makeToast(mActivity);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 统计视频播放次数
	 * 
	 * @param video
	 * @param position
	 */
	private void playVideoAsync(final Video video, final int position) {
		new AsyncTask<Void, Void, Result>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Result doInBackground(Void... params) {
				Result result = null;
				try {
					Thread.currentThread().sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				try {
					// Reports one play for the video; errors take the same uiHandler path as the
					// list load.
					result = ApiClient.playVideoCount(mActivity.appContext, video.getId());
				} catch (AppException e) {
					Message msg = new Message();
					msg.obj = e;
					msg.what = 0;
					uiHandler.sendMessage(msg);
				}
				return result;
			}

			@Override
			protected void onPostExecute(Result result) {
				if (result != null) {
					boolean isSucces = result.isSucces;
				}
			}

		}.execute();
	}
}
