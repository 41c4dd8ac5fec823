/*
 * Shows a two-pane video screen: programs on the left, the chosen program's videos in a
 * pull-to-refresh list on the right, and a collapsible summary panel drawn in a WebView. On create
 * the views are bound, the panel starts hidden and the program list is fetched. When that list
 * arrives, the first program is selected, its summary is shown and its videos are fetched;
 * clicking another program repeats those three steps. Clicking a video needs a login: it reports a
 * play to the server and opens the playback screen with a map of details. Each request runs in an
 * AsyncTask, and an AppException is posted to uiHandler, which shows it as a toast.
 */
package com.sydavex.ui;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sydavex.ui.adapter.VideoAdapter;
import com.sydavex.adapter.VideoProgramAdapter;
import com.sydavex.api.ApiClient;
import com.sydavex.app.AppException;
import com.sydavex.bean.Result;
import com.sydavex.bean.Video;
import com.sydavex.bean.VideoList;
import com.sydavex.bean.VideoProgram;
import com.sydavex.bean.VideoProgramList;
import com.sydavex.commons.RedirectUtils;
import com.sydavex.ui.base.BaseFloatActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 小拉TV
 * */
public class VideoActivity extends BaseFloatActivity 
{
	public static final String TAG = "VideoActivity";
	
	private static final int VIDEO_STATE_PROGRAM = 0; // 内容简介
	private static final int VIDEO_STATE_NEWS = 1; // 最新资讯
	/**
	 * Set only after a non-empty program list loads and null before that, which is why the left
	 * click handler checks it.
	 */
	private VideoProgramAdapter programAdapter;
	private ArrayList<VideoProgram> programs;
	/**
	 * Currently selected program; stays null until the first program list loads, so the right-hand
	 * retry does nothing before then.
	 */
	private VideoProgram program;
	/**
	 * Replaced on every video load and again after a successful play-count update.
	 */
	private VideoAdapter videoAdapter;
	private ArrayList<Video> videos;
	
	private TextView tvTitle;
	private ImageButton btLeft;
	private ListView backLeftListView;  // 节目分集
	private PullToRefreshListView backRightListView;  // 分集视频
	private TextView noLeftData;
	private TextView noRightData;
	
	/**
	 * Holds VIDEO_STATE_PROGRAM (summary panel hidden, down arrow) or VIDEO_STATE_NEWS (panel
	 * shown, up arrow); only setRadioGroupState writes it.
	 */
	private int status;
	private Drawable drawableUp;
	private Drawable drawableDown;
	private Button programIntroduction;
	/**
	 * One fill-parent layout shared by every WebView that showContent creates.
	 */
	private RelativeLayout.LayoutParams params;
	private WebView webView;
	private LinearLayout videoProgramLayout;
	private RelativeLayout webviewLayout;
	private TextView programName;
	
	// 空数据点击事件
	private OnClickListener btNoDataOnClick = new OnClickListener() 
	{
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
				case R.id.noLeftData:
					videoProgramAsync(); // 更新节目分集
					break;
					
				case R.id.noRightData:
					if (program != null)
					{
						// Retries the video list for the selected program only; the program list
						// is not reloaded.
						videoAsync(program.getId(), null, null); // 节目ID+ null+ null
					}
					break;
					
				default:
					break;
			}
		}
	};

	/**
	 * listView 左边的点击事件
	 * */
	private OnItemClickListener onLeftItemClickListener = new OnItemClickListener() 
	{
		public void onItemClick(AdapterView<?> parent, View view, 
				int position,long id) 
		{
			if (programAdapter != null)
			{
				program = programAdapter.getItem(position);
				programName.setText(program.getName());
				showContent(program.getSummary()); // 更新“内容简介”内容
				
				// Null type and video id ask for all videos of the program; the right list is
				// rebuilt with a new adapter when they arrive.
				videoAsync(program.getId(), null, null); // 节目ID+ null+ null
			}
		}
	};

	/**
	 * listView 右边的点击事件
	 * */
	private OnItemClickListener onRightItemClickListener = new OnItemClickListener() 
	{
		public void onItemClick(AdapterView<?> parent, View view, 
				int position,long id) 
		{	
			// Without a login, no play is counted and the Login screen opens instead.
			if (RedirectUtils.isLogin()) // 如果已经登录上
			{
				if (videoAdapter != null) 
				{
					// 列表区域“视频列表”点击事件
					Video video = videoAdapter.getItem(position - 1);
					// The click position is shifted down by one before indexing, so a click at
					// position 3 reads video 2 and passes 2 as the index to update.
					playVideoAsync(video, position-1);

					// 设置视频播放页的地址，交给WebVideo打开
					String videoID = video.getId();
					// Overwrites the video's own url with the playback page built from its id,
					// before the url is copied into the map.
					video.setUrl("http://video-host.example/sydavex/mobile/program/toProgramVideoJsp?program_video_id="+ videoID);

					HashMap<String,Object> map = new HashMap<String,Object>();
					map.put("title", video.getTitle());
					map.put("url", video.getUrl());
					// The type is fixed to 0 for every video opened from this screen.
					map.put("type", 0);
					// Safe to read user here only because isLogin passed above.
					map.put("user_id", appContext.user.getId());
					// The thumbnail path is joined to the host prefix the same way, so it must
					// start with a slash.
					map.put("img", "http://video-host.example/sydavex"+video.getThumbnailUri());
					nextActivity(WebVideo.class, "map", map); // 跳转 视频播放
				}
			}
			else // 未登录，显示“登录界面”
				nextActivity(Login.class);
		}
	};

	/**
	 * 更新“内容简介”内容
	 * @param param 节目的简介
	 * */
	private void showContent(String param) 
	{
		// Drops the previous WebView so webviewLayout holds exactly one at a time.
		webviewLayout.removeAllViews();
		webView = new WebView(VideoActivity.this);
		webView.setLayoutParams(params);
		webView.getSettings().setSupportZoom(true);
		webView.setBackgroundColor(0);
		// Together with LOAD_NO_CACHE below, each summary is rendered fresh rather than from the
		// WebView cache.
		webView.clearCache(true);
		
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		
		WebSettings webSeting = webView.getSettings();
		// Single-column layout fits the summary's HTML to the panel width.
		webSeting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress) 
			{
				
			}
		});
		
		// Summaries that already contain the server path are loaded unchanged; others get the host
		// prefixed to every src attribute, so src="/img/a.png" gains the host in front of
		// /img/a.png.
		if (param.contains("/sydavex/mobile")) 
		{
			// The base URL is about:blank, so relative links would not reach the server; this is
			// why the else branch rewrites them first.
			webView.loadDataWithBaseURL("about:blank", param, "text/html", "utf-8", null);
		} 
		else
		{
			// 相对路径的图片补全服务器地址
			param = param.replace("src=\"", "src=\""+ "http://video-host.example");
			webView.loadDataWithBaseURL("about:blank", param, "text/html", "utf-8", null);
		}
		
		webviewLayout.addView(webView);
	}


	/**
	 * “返回键”点击事件
	 * */
	private OnClickListener btLeftOnClick = new OnClickListener() 
	{
		public void onClick(View v) 
		{
			finish();
		}
	};
	
	/**
	 * “内容简介”点击事件
	 * */
	private OnClickListener btProgramOnClick = new OnClickListener() 
	{
		public void onClick(View v) 
		{
			// Toggles between the two states, opening or closing the summary panel on each click.
			if (status == VIDEO_STATE_NEWS) 
			{
				setRadioGroupState(VIDEO_STATE_PROGRAM);
			} 
			else if (status == VIDEO_STATE_PROGRAM) 
			{
				setRadioGroupState(VIDEO_STATE_NEWS);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		initalView();
	}

	@SuppressWarnings("deprecation")
	private void initalView() 
	{
		btLeft = (ImageButton) findViewById(R.id.left);
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(R.string.video_title);
		btLeft.setVisibility(View.VISIBLE);
		btLeft.setImageResource(R.drawable.arrow_back);
		btLeft.setOnClickListener(btLeftOnClick);

		backLeftListView = (ListView) findViewById(R.id.backLeftListView);
		backRightListView = (PullToRefreshListView) findViewById(R.id.backRightListView);
		backLeftListView.setOnItemClickListener(onLeftItemClickListener);
		backRightListView.setOnItemClickListener(onRightItemClickListener);

		// 内容简介 按钮 的显示
		drawableUp = getResources().getDrawable(R.drawable.video_up);
		drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());
		drawableDown = getResources().getDrawable(R.drawable.video_down);
		drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(), drawableDown.getMinimumHeight());
		programIntroduction = (Button) findViewById(R.id.programIntroduction); 
		programIntroduction.setOnClickListener(btProgramOnClick); // “内容简介”点击事件
		
		videoProgramLayout = (LinearLayout) findViewById(R.id.introductionLayout);
		programName = (TextView) findViewById(R.id.programName);
		webviewLayout = (RelativeLayout) findViewById(R.id.webviewLayout);
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT); //(宽度，高度)

		// 空数据按钮的显示
		noLeftData = (TextView) findViewById(R.id.noLeftData);
		noRightData = (TextView) findViewById(R.id.noRightData);
		noLeftData.setOnClickListener(btNoDataOnClick);
		noRightData.setOnClickListener(btNoDataOnClick);

		// 1.切换到VIDEO_STATE_PROGRAM状态
		setRadioGroupState(VIDEO_STATE_PROGRAM);

		// 2.加载节目分集
		videoProgramAsync();
	}
	

	/**
	 * 更新“内容简介”的箭头方向
	 * @param groupState VIDEO_STATE_PROGRAM或VIDEO_STATE_NEWS
	 * */
	private void setRadioGroupState(int groupState) 
	{
		if (groupState == VIDEO_STATE_PROGRAM) 
		{
			status = VIDEO_STATE_PROGRAM;
			videoProgramLayout.setVisibility(View.INVISIBLE);
			programIntroduction.setCompoundDrawables(null, null, drawableDown, null);
		} 
		else if (groupState == VIDEO_STATE_NEWS) 
		{
			status = VIDEO_STATE_NEWS;
			videoProgramLayout.setVisibility(View.VISIBLE);
			programIntroduction.setCompoundDrawables(null, null, drawableUp, null);
		}
	}
	
	// 异步加载“节目分集”
	private void videoProgramAsync() 
	{
		// Shows the loading dialog and hides the retry label before the request, then either fills
		// the left list or shows the retry label.
		new AsyncTask<Void, Void, VideoProgramList>() 
		{
			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				showLoadingDialog();
				noLeftData.setVisibility(View.INVISIBLE);
			}

			@Override
			protected VideoProgramList doInBackground(Void... params) 
			{
				try 
				{
					try 
					{
						// Waits one second before the request; an interrupt is only printed and
						// the request still runs.
						Thread.currentThread().sleep(1000);
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
					return ApiClient.getVideoProgramList(appContext);
				}
				catch (AppException e) 
				{
					// Message what 0 makes uiHandler toast the exception on the UI thread;
					// doInBackground cannot touch views itself.
					Message msg = new Message();
					msg.obj = e;
					msg.what = 0;
					uiHandler.sendMessage(msg); // 发送msg到uiHandler
				}
				// A null result sends onPostExecute into the empty-state branch.
				return null;
			}

			@Override
			protected void onPostExecute(VideoProgramList result) 
			{
				dismissLoadingDialog();
				// A failed request, a missing list view or an empty list all fall through to the
				// retry label.
				if (result != null && backLeftListView != null && result.programList.size() != 0) 
				{
					noLeftData.setVisibility(View.INVISIBLE);
					programs = (ArrayList<VideoProgram>) result.programList;
					programAdapter = new VideoProgramAdapter(VideoActivity.this,programs);
					backLeftListView.setAdapter(programAdapter);

					// The first program is selected automatically, which also triggers its video
					// load.
					program = programs.get(0);
					programName.setText(program.getName());
					showContent(program.getSummary());
					videoAsync(program.getId(), null, null);
				}
				else 
				{
					programName.setText(R.string.no_data_sign);
					// An empty string clears the summary panel to a blank page.
					showContent("");
					noLeftData.setVisibility(View.VISIBLE);
				}
			}
		}
		.execute();
	};

	// 异步加载“节目“内容”
	private void videoAsync(final String programId, final String type, final String programVideoId) 
	{
		// Same flow as videoProgramAsync, but the result fills the right-hand list instead.
		new AsyncTask<Void, Void, VideoList>() 
		{
			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				showLoadingDialog();
				noRightData.setVisibility(View.INVISIBLE);
			}

			@Override
			protected VideoList doInBackground(Void... params) 
			{
				try 
				{
					try 
					{
						Thread.currentThread().sleep(1000);
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
					return ApiClient.getVideoList(appContext, programId, type, programVideoId);
				} 
				catch (AppException e) 
				{
					Message msg = new Message();
					msg.obj = e;
					msg.what = 0;
					uiHandler.sendMessage(msg);
				}
				return null;
			}

			@Override
			protected void onPostExecute(VideoList result) 
			{
				dismissLoadingDialog();
				if (result != null && backRightListView != null && result.videoList.size() != 0) 
				{
					backRightListView.setVisibility(View.VISIBLE);
					noRightData.setVisibility(View.INVISIBLE);
					videos = (ArrayList<Video>) result.videoList;
					videoAdapter = new VideoAdapter(VideoActivity.this, videos);
					backRightListView.setAdapter(videoAdapter);
				} 
				else 
				{
					// The list is hidden, not just emptied, so the retry label shows in its place.
					backRightListView.setVisibility(View.INVISIBLE);
					noRightData.setVisibility(View.VISIBLE);
				}
			}
		}
		.execute();
	}

	@Override
	protected void onPause() 
	{
		super.onPause(); 
	}
	
	/**
	 * 异步向服务器通知增加一次点击次数
	 *
	 * @param video Video对象
	 * @param position listview position
	 * */
	private void playVideoAsync(final Video video, final int position) 
	{
		// Runs without a loading dialog, so the playback screen opens while the count is being
		// sent.
		new AsyncTask<Void, Void, Result>() 
		{
			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute(); 
			}

			@Override
			protected Result doInBackground(Void... params) 
			{
				try
				{
					try 
					{
						Thread.currentThread().sleep(1000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					return ApiClient.playVideoCount(appContext, video.getId());
				} 
				catch (AppException e)
				{
					Message msg = new Message();
					msg.obj = e;
					msg.what = 0;
					uiHandler.sendMessage(msg);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Result result) 
			{
				// Only a successful server reply changes the local count; a failure leaves it as
				// it was.
				if (result != null && result.isSucces)
				{
					ArrayList<Video> videoList = new ArrayList<Video>();
					// The count is stored as a string, so "12" is parsed, incremented and stored
					// back as "13".
					video.setPlayCount(String.valueOf(Integer.parseInt(video.getPlayCount()) + 1));
					// Builds a new list that holds the updated video at its index and every other
					// video unchanged.
					for (int i = 0; i < videos.size(); i++) 
					{
						if (position == i) 
						{
							videoList.add(video);
						} 
						else 
						{
							videoList.add(videos.get(i));
						}
					}
					videos = videoList;
					// Redraws the rows so the new play count shows.
					videoAdapter.notifyDataSetChanged();
				}
			}
		}
		.execute();
	}

	/**
	 * 显示消息框
	 * */
	private Handler uiHandler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			// Only what 0 is handled; any other message passes straight to the superclass.
			switch (msg.what) 
			{
				case 0:
					((AppException) msg.obj).makeToast(VideoActivity.this);
					break;
			}
			super.handleMessage(msg);
		}
	};
}
