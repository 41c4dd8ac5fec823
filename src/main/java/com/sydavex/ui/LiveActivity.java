/*
 * Plays a fixed live video stream at the top of the screen. Below it, one of two tabs is shown:
 * the program schedule, or the viewer discussion with a box for posting. Switching tabs calls
 * setRadioGroupState, which toggles list visibility and starts a background fetch only if that
 * tab's list has not been loaded yet. Each background task sleeps one second, calls ApiClient, and
 * passes any AppException to uiHandler for a toast; on the UI thread it then installs a fresh
 * adapter or shows the noData label. A repeating runnable on handler re-highlights the current
 * program every 30 seconds; onResume starts it and onPause stops it along with the video.
 */
package com.sydavex.ui;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sydavex.adapter.LiveDiscussAdapter;
import com.sydavex.ui.adapter.ProgramAdapter;
import com.sydavex.api.ApiClient;
import com.sydavex.app.AppContext;
import com.sydavex.app.AppException;
import com.sydavex.bean.LiveDiscuss;
import com.sydavex.bean.LiveDiscussList;
import com.sydavex.bean.Program;
import com.sydavex.bean.ProgramList;
import com.sydavex.bean.Video;
import com.sydavex.commons.FileUtils;
import com.sydavex.commons.Util;
import com.sydavex.ui.base.BaseFloatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class LiveActivity extends BaseFloatActivity {
	public static final String TAG = "LiveActivity";
	private AppContext appContext;
	private ImageButton btLeft;
	private ImageButton btRight;
	private RadioButton btn_left;
	private RadioButton btn_right;
	private ImageView scaleIV;
	private TextView tvTitle;
	private RadioGroup gr_state; // 新闻头导航
	/**
	 * These are the values of nowStatus; setRadioGroupState acts on these two and does nothing for
	 * any other value.
	 */
	private static final int LIVE_STATE_PROGRAM = 0; // 程序列表
	private static final int LIVE_STATE_COMMENT = 1; // 评论列表
	private Video video;
	private VideoView mVideoView;
	private FrameLayout llVideo;
	private ListView programList;
	private ArrayList<Program> programs;
	private ProgramAdapter programAdapter;
	private ArrayList<LiveDiscuss> discusss;
	private LiveDiscussAdapter discussAdapter;
	long position;
	private RelativeLayout discussLayout;
	private Button btnSubmit;
	private EditText discussEdit;
	private String discussStr;
	private PullToRefreshListView discussList;
	private TextView noData;
	/**
	 * Holds the tab last passed to setRadioGroupState, so a tap on noData retries the load for
	 * that same tab.
	 */
	private int nowStatus;
	private Calendar cal;
	private String curTime;
	private View.OnClickListener btNoDataOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// This reruns the fetch for the current tab, which only happens while that tab's list
			// is still null or empty.
			setRadioGroupState(nowStatus);
		}
	};
	/**
	 * The handler is created with the activity on the main thread, so the runnable below runs on
	 * the UI thread and may update the adapter directly.
	 */
	private final Handler handler = new Handler();

	// 每隔30秒检查一次列表
	private int sleepTime = 1000 * 30;
	/**
	 * curTime holds only hours and minutes, matching the "HH:mm" pattern passed to
	 * Util.DateCompare along with each program's play time.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

	/**
	 * Highlights the matching program, then posts itself again, so a single post keeps it running
	 * every sleepTime (30 000 ms) until removeCallbacks stops it.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			cal = Calendar.getInstance();
			curTime = sdf.format(cal.getTime());
			System.out.println("-curTime--" + curTime);
			if (programs != null) {
				// The loop ends at size()-1 so every index i has a successor i+1; with three
				// programs it checks the pairs (0,1) and (1,2), and the last program is never
				// chosen by this test.
				for (int i = 0; i < programs.size() - 1; i++) {
					try {
						int oneBeforeTime = Util.DateCompare(programs.get(i)
								.getPlay_time(), curTime, "HH:mm");
						int oneAfterTime = Util.DateCompare(programs.get(i + 1)
								.getPlay_time(), curTime, "HH:mm");

						// Row i is selected when Util.DateCompare returns -1 for its play time and
						// 1 for the next row's; if several pairs match, each calls playSelect in
						// turn.
						if (oneBeforeTime == -1 && oneAfterTime == 1) {
							if (programAdapter != null) {
								programAdapter.playSelect(i);
								programAdapter.notifyDataSetChanged();
							}
						}
					} catch (Exception e) {
						// A play time that fails to compare skips only that pair; the scan and the
						// rescheduling go on.
						e.printStackTrace();
					}
				}
			}

			// The runnable is rescheduled even while programs is still null, so it keeps polling
			// until ProgramTask fills the list.
			handler.postDelayed(this, sleepTime);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_tabs);
		appContext = (AppContext) getApplication();
		// initalView also selects the program tab and starts playback, so both begin as soon as
		// the layout exists.
		initalView();
	}

// 初始化控件
	private void initalView() {
		// btLeft btRight
		// init头部
		btLeft = (ImageButton) findViewById(R.id.left);
		btRight = (ImageButton) findViewById(R.id.right);
		tvTitle = (TextView) findViewById(R.id.title);

		tvTitle.setText(R.string.live_title);
		btLeft.setVisibility(View.VISIBLE);
		btRight.setVisibility(View.GONE);
		btLeft.setImageResource(R.drawable.arrow_back);
		btLeft.setOnClickListener(btLeftOnClick);
		// *init头部
		llVideo = (FrameLayout) findViewById(R.id.ll);
		scaleIV = (ImageView) findViewById(R.id.scaleIV);
		scaleIV.setOnClickListener(btScaleOnClick);
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		// The stream comes from Video.initalHubeiDS; doPlayer and the full-screen button both use
		// this one object, so it must be set before doPlayer runs at the end of this method.
		video = Video.initalHubeiDS();
		gr_state = (RadioGroup) findViewById(R.id.top_buttons);
		btn_left = (RadioButton) findViewById(R.id.btn_left);
		btn_right = (RadioButton) findViewById(R.id.btn_right);
		btn_left.setText(R.string.live_program);
		btn_right.setText(R.string.live_comment);
		gr_state.setOnCheckedChangeListener(checkedListener);

		programList = (ListView) findViewById(R.id.programList);
		discussList = (PullToRefreshListView) findViewById(R.id.discussList);
		discussLayout = (RelativeLayout) findViewById(R.id.discussLayout);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		discussEdit = (EditText) findViewById(R.id.discussEdit);

		btnSubmit.setOnClickListener(btSubmitOnClick);

		noData = (TextView) findViewById(R.id.noData);
		noData.setOnClickListener(btNoDataOnClick);
		// Starts on the program tab, which fetches the schedule because programs is still null at
		// this point.
		setRadioGroupState(LIVE_STATE_PROGRAM);
		doPlayer();
	}

	/**
	 * Shows the chosen tab's list and hides the other; the discussion input row is visible only on
	 * the comment tab. A fetch starts only when that tab's list is null or empty, so switching
	 * back and forth after a load reuses the data.
	 */
	private void setRadioGroupState(int groupState) {
		nowStatus = groupState;
		if (groupState == LIVE_STATE_PROGRAM) {

			programList.setVisibility(View.VISIBLE);
			discussList.setVisibility(View.INVISIBLE);
			discussLayout.setVisibility(View.INVISIBLE);
			if (programs == null || programs.size() == 0) {
				new ProgramTask().execute();
			}
		} else if (groupState == LIVE_STATE_COMMENT) {
			programList.setVisibility(View.INVISIBLE);
			discussList.setVisibility(View.VISIBLE);
			discussLayout.setVisibility(View.VISIBLE);
			if (discusss == null || discusss.size() == 0) {
				new DiscussTask().execute();
			}
		}
	}

	private OnClickListener btLeftOnClick = new OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	private OnClickListener btScaleOnClick = new OnClickListener() {
		public void onClick(View v) {
			// Opens Player through nextActivity, passing the current Video under the key "video".
			nextActivity(Player.class, "video", video);
		}
	};
	private OnClickListener btSubmitOnClick = new OnClickListener() {
		public void onClick(View v) {
			// Posting requires a user in appContext.user; otherwise only a toast is shown and
			// nothing is sent.
			if (appContext.user == null) {
				Toast.makeText(LiveActivity.this, "请登录后再提交！", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Kept in a field because SendDiscussTask reads discussStr on its worker thread
				// instead of taking it as a parameter.
				discussStr = discussEdit.getText().toString().trim();

				if (TextUtils.isEmpty(discussStr)) {
					Toast.makeText(LiveActivity.this, "请输入内容再提交！",
							Toast.LENGTH_SHORT).show();
				} else {
					// A false result from FileUtils.contrast blocks the post with a toast; only
					// true lets SendDiscussTask run.
					boolean noSensitiveWords = FileUtils.contrast(appContext, discussStr);
					if (!noSensitiveWords) {
						Toast.makeText(LiveActivity.this, "内容含有敏感词汇",
								Toast.LENGTH_SHORT).show();
					} else {
						new SendDiscussTask().execute();
					}
				}
			}
		}
	};

	private OnCheckedChangeListener checkedListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			// Checked ids other than the two tab buttons are ignored.
			switch (checkedId) {
			case R.id.btn_left:
				setRadioGroupState(LIVE_STATE_PROGRAM);
				break;
			case R.id.btn_right:
				setRadioGroupState(LIVE_STATE_COMMENT);
				break;
			default:
				break;
			}

		}
	};

	// 在界面线程中提示后台任务的异常
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The tasks send only code 0, with the AppException in obj; makeToast runs here on the
			// UI thread because doInBackground cannot show a toast.
			switch (msg.what) {
			case 0:
				AppException e = (AppException) msg.obj;
				e.makeToast(LiveActivity.this);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The stream URI is set here, but playback starts only in onPrepared, once the player reports
	 * it is ready; the start call in onResume covers returning to the screen.
	 */
	public void doPlayer() {

		Uri uri = Uri.parse(video.getUrl());
		mVideoView.setVideoURI(uri);

		mVideoView.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Removing first keeps a single chain of the runnable, since each run posts itself again;
		// the zero delay refreshes the highlight right away.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 0);
		if (mVideoView != null && !mVideoView.isPlaying()) {

			mVideoView.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the 30-second chain while the screen is hidden; onResume posts it again.
		handler.removeCallbacks(runnable);
		if (mVideoView != null && mVideoView.isPlaying()) {
			mVideoView.pause();
		}
	}

// 异步JOSN程序列表
	private class ProgramTask extends AsyncTask<Void, Void, ProgramList> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog covers the whole fetch, and noData stays hidden until
			// onPostExecute decides whether to show it.
			showLoadingDialog();
			noData.setVisibility(View.INVISIBLE);
		}

		@Override
		protected ProgramList doInBackground(Void... params) {
			ProgramList list = null;
			try {
				// Each task waits one second before its request; an interrupt is only logged and
				// the request still goes ahead.
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			try {
				list = ApiClient.getProgramList(appContext);
			} catch (AppException e) {
				// On failure the error goes to uiHandler and list stays null, which onPostExecute
				// shows as noData.
				Message msg = new Message();
				msg.obj = e;
				msg.what = 0;
				uiHandler.sendMessage(msg);
			}
			return list;
		}

		@Override
		protected void onPostExecute(ProgramList result) {

			dismissLoadingDialog();
			// An empty list is treated like a failure and shows noData, so programs stays null and
			// the next visit to the tab fetches again.
			if (result != null && programList != null
					&& result.programList.size() != 0) {
				noData.setVisibility(View.INVISIBLE);
				// The adapter wraps this same list, so playSelect calls from the runnable act on
				// the rows shown here.
				programs = (ArrayList) result.programList;
				programAdapter = new ProgramAdapter(LiveActivity.this, programs);
				programList.setAdapter(programAdapter);
				// Restarts the highlight check now that rows exist; the isFinishing test keeps it
				// from being posted for a screen that is closing.
				handler.removeCallbacks(runnable);
				if (!isFinishing())
					handler.postDelayed(runnable, 0);
			} else {
				noData.setVisibility(View.VISIBLE);
			}
		}
	}
// ***** 异步JOSN程序列表 

// 异步JSON获取评论列表
	private class DiscussTask extends AsyncTask<Void, Void, LiveDiscussList> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
			noData.setVisibility(View.INVISIBLE);
		}

		@Override
		protected LiveDiscussList doInBackground(Void... params) {
			LiveDiscussList list = null;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {

				e1.printStackTrace();
			}
			try {
				// Both extra arguments are passed as null.
				list = ApiClient.getDiscussList(appContext, null, null);
			} catch (AppException e) {
				Message msg = new Message();
				msg.obj = e;
				msg.what = 0;
				uiHandler.sendMessage(msg);
			}

			return list;
		}

		@Override
		protected void onPostExecute(LiveDiscussList result) {
			dismissLoadingDialog();
			// As with programs, an empty result leaves discusss unset, so the comment tab fetches
			// again next time.
			if (result != null && programList != null
					&& result.discussList.size() != 0) { // discussList
				noData.setVisibility(View.INVISIBLE);
				discusss = (ArrayList) result.discussList;
				discussAdapter = new LiveDiscussAdapter(LiveActivity.this,
						discusss);
				discussList.setAdapter(discussAdapter);
			} else {
				noData.setVisibility(View.VISIBLE);
			}
		}
	}

// 异步JSON提交评论
	private class SendDiscussTask extends
			AsyncTask<Void, Void, LiveDiscussList> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
			noData.setVisibility(View.INVISIBLE);
		}

		@Override
		protected LiveDiscussList doInBackground(Void... params) {
			LiveDiscussList list = null;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			try {
				// Sends the text saved by the submit click; the discussion list in the response
				// replaces the one shown.
				list = ApiClient.sendDiscussList(appContext, discussStr);
			} catch (AppException e) {
				Message msg = new Message();
				msg.obj = e;
				msg.what = 0;
				uiHandler.sendMessage(msg);
			}
			return list;
		}

		@Override
		protected void onPostExecute(LiveDiscussList result) {
			dismissLoadingDialog();
			// Unlike DiscussTask, any non-null result is accepted even if its list is empty; the
			// input box is cleared only here, so a failed post keeps the typed text.
			if (result != null) { // discussList
				noData.setVisibility(View.INVISIBLE);
				discussEdit.setText("");
				discusss = new ArrayList<LiveDiscuss>();
				discusss = (ArrayList<LiveDiscuss>) result.discussList;
				discussAdapter = new LiveDiscussAdapter(LiveActivity.this,
						discusss);
				discussList.setAdapter(discussAdapter);
			} else {
				noData.setVisibility(View.VISIBLE);
			}
		}
	}

}
