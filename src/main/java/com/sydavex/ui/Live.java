/*
 * Shows a live video stream with either a schedule list or a comment list below it. Each list is
 * fetched in the background the first time it is shown while still null or empty. onCreate builds
 * the views, selects the schedule and sets the stream path. onResume starts playback and a
 * repeating check that marks a schedule row by comparing neighbouring play times with the current
 * HH:mm time, and onPause stops both. Three AsyncTasks load the schedule, load comments and post a
 * comment, reporting any AppException through uiHandler, which also hides the tap-to-show control
 * overlay when its Timer fires.
 */
package com.sydavex.ui;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import com.sydavex.ui.adapter.LiveDiscussAdapter;
import com.sydavex.ui.adapter.ProgramAdapter;
import com.sydavex.ui.base.BaseActivity;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("SimpleDateFormat")
public class Live extends BaseActivity
{

	public static final String TAG = "LiveActivity";

	private ImageButton btLeft;
	private ImageButton btRight;
	private TextView tvTitle;

	private TextView noData;

	private VideoView mVideoView;
	private Video video;
	private ImageView ppIV;
	private ImageView scaleIV;

	private ProgramAdapter programAdapter;
	private ArrayList<Program> programs;
	private ArrayList<LiveDiscuss> discusss;

	private AppContext appContext;

	private ListView programList;
	private PullToRefreshListView discussList;

	private FrameLayout llVideo;

	private LiveDiscussAdapter discussAdapter;

	private RelativeLayout discussLayout;
	private RelativeLayout controlLayout;

	private String discussStr;
	private Button btnSubmit;
	private EditText discussEdit;
	/**
	 * Which list is shown: 0 the schedule, 1 the comments; nowStatus keeps the last value passed
	 * to setRadioGroupState so the noData retry reloads the same list.
	 */
	private static final int LIVE_STATE_PROGRAM = 0;
	private static final int LIVE_STATE_COMMENT = 1;
	private int nowStatus;
	/**
	 * True while controlLayout is shown; flipped on each tap of the video frame and cleared when
	 * the timer message hides the layout.
	 */
	private boolean isControl = false;
	/**
	 * A new Timer is made each time the controls are shown, and the old one is cancelled on the
	 * next tap so its pending hide task cannot fire later.
	 */
	private Timer timer;

	private View.OnTouchListener onTouchListener = new View.OnTouchListener()
	{
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent event)
		{
			// Returning true at the end consumes the touch, which is what lets this listener
			// receive MOVE, UP and CANCEL after DOWN. On the image views DOWN calls
			// Util.changeLight with -80 and CANCEL with 0; the frame R.id.ll is skipped because it
			// is a FrameLayout and the ImageView cast would throw.
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					if (v.getId() != R.id.ll)
						Util.changeLight((ImageView) v, -80);
				}
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
				{
					// Actions fire when the finger lifts, not on press; ppIV has no case here, so
					// lifting on it does nothing further.
					switch (v.getId())
					{
						case R.id.ll:
							if (timer != null)
							{
								timer.cancel();
							}
							if (isControl)
							{
								controlLayout.setVisibility(View.INVISIBLE);
								isControl = false;
							} else
							{
								controlLayout.setVisibility(View.VISIBLE);
								isControl = true;
								// The TimerTask runs on the Timer's own thread and cannot touch
								// views, so it posts what = 1 to uiHandler, which hides the layout
								// on the main thread.
								timer = new Timer();
								// hide the controls again after 3 seconds
								timer.schedule(new TimerTask()
								{
									@Override
									public void run()
									{
										Message msg = new Message();
										msg.what = 1;
										uiHandler.sendMessage(msg);
									}
								}, 3000);
							}
							break;
						case R.id.scaleIV:
							// Opens Player with the same Video object under the key "video".
							nextActivity(Player.class, "video", video);
							break;
					}
				}
					break;
				case MotionEvent.ACTION_CANCEL:
				{
					if (v.getId() != R.id.ll)
						Util.changeLight((ImageView) v, 0);
				}
					break;
			}
			return true;
		}
	};

	private View.OnClickListener btNoDataOnClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Retry after an empty or failed load: reapplying the current state refetches that
			// list because its data is still null or empty.
			setRadioGroupState(nowStatus);
		}
	};

	private final Handler handler = new Handler();

	/**
	 * Delay in milliseconds between runs of runnable.
	 */
	private int sleepTime = 30000;
	/**
	 * curTime is formatted with this pattern, e.g. "14:05", and the same pattern is passed to
	 * Util.DateCompare so both times are read alike.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	private Calendar cal;
	private String curTime;

	// periodically highlights the program currently on air
	private Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			cal = Calendar.getInstance();
			curTime = sdf.format(cal.getTime());
			System.out.println("-curTime--" + curTime);
			if (programs != null)
			{
				// Compares each row with the next, so with 3 programs i takes 0 and 1 and the last
				// row serves only as the upper neighbour. Row i is selected when its play time
				// compares as -1 and row i+1's as 1 against curTime; an exception only skips that
				// pair.
				for (int i = 0; i < programs.size() - 1; i++)
				{
					try
					{
						int compare1 = Util.DateCompare(programs.get(i).getPlay_time(), curTime, "HH:mm");
						int compare2 = Util.DateCompare(programs.get(i + 1).getPlay_time(), curTime, "HH:mm");
						if (compare1 == -1 && compare2 == 1 && programAdapter != null)
						{
							programAdapter.playSelect(i);
							programAdapter.notifyDataSetChanged();
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			// Reschedules itself every sleepTime ms (30 s) until onPause removes it.
			handler.postDelayed(this, sleepTime);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live);

		Vitamio.isInitialized(this);

		appContext = (AppContext) getApplication();

		// This Video supplies the title bar text and the stream URL, and is handed to Player when
		// scaleIV is tapped.
		video = Video.initalHubeiDS();

		initalView();
	}

	private void initalView()
	{

		btLeft = (ImageButton) findViewById(R.id.left);
		btRight = (ImageButton) findViewById(R.id.right);
		tvTitle = (TextView) findViewById(R.id.title);

		tvTitle.setText(video.getTitle());
		btLeft.setVisibility(View.VISIBLE);
		btRight.setVisibility(View.GONE);

		btLeft.setImageResource(R.drawable.ico_back);
		btLeft.setOnClickListener(btLeftOnClick);

		llVideo = (FrameLayout) findViewById(R.id.ll);
		controlLayout = (RelativeLayout) findViewById(R.id.controlLayout);
		llVideo.setOnTouchListener(onTouchListener);
		ppIV = (ImageView) findViewById(R.id.ppIV);
		scaleIV = (ImageView) findViewById(R.id.scaleIV);
		ppIV.setOnTouchListener(onTouchListener);
		scaleIV.setOnTouchListener(onTouchListener);
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		programList = (ListView) findViewById(R.id.programList);
		discussList = (PullToRefreshListView) findViewById(R.id.discussList);
		discussLayout = (RelativeLayout) findViewById(R.id.discussLayout);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		discussEdit = (EditText) findViewById(R.id.discussEdit);
		btnSubmit.setOnClickListener(btSubmitOnClick);
		noData = (TextView) findViewById(R.id.noData);
		noData.setOnClickListener(btNoDataOnClick);
		// Shows the schedule first, which starts ProgramTask since programs is still null here.
		setRadioGroupState(LIVE_STATE_PROGRAM);

		doPlayer();
	}

	/**
	 * Toggles the two lists and the comment input; a list is fetched only when its data is null or
	 * empty, so switching back reuses loaded data without a new request.
	 */
	private void setRadioGroupState(int groupState)
	{
		nowStatus = groupState;
		if (groupState == LIVE_STATE_PROGRAM)
		{
			programList.setVisibility(View.VISIBLE);
			discussList.setVisibility(View.INVISIBLE);
			discussLayout.setVisibility(View.INVISIBLE);
			if (programs == null || programs.size() == 0)
				new ProgramTask().execute();
		} else if (groupState == LIVE_STATE_COMMENT)
		{
			programList.setVisibility(View.INVISIBLE);
			discussList.setVisibility(View.VISIBLE);
			discussLayout.setVisibility(View.VISIBLE);
			if (discusss == null || discusss.size() == 0)
				new DiscussTask().execute();
		}
	}

	private void doPlayer()
	{
		// Only sets the source; playback begins in onResume, which runs after onCreate.
		mVideoView.setVideoPath(video.getUrl());
		mVideoView.requestFocus();
		mVideoView.setVideoQuality(-16);

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				mp.setPlaybackSpeed(1.0f);
			}
		});
	}

	/**
	 * 返回事件监听
	 */
	private View.OnClickListener btLeftOnClick = new View.OnClickListener()
	{

		public void onClick(View v)
		{
			finish();
		}
	};

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs the highlight check at once, then every 30 s until onPause.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 0);
		mVideoView.start();
	}

	@Override
	protected void onPause()
	{
		// Playback is stopped, not paused, and the highlight check removed; onResume starts both again.
		handler.removeCallbacks(runnable);
		mVideoView.stopPlayback();
		super.onPause();
	}

	private class DiscussTask extends AsyncTask<Void, Void, LiveDiscussList>
	{
		protected void onPreExecute()
		{
			super.onPreExecute();
			showLoadingDialog();
			noData.setVisibility(View.INVISIBLE);
		}

		@Override
		protected LiveDiscussList doInBackground(Void... params)
		{
			LiveDiscussList liveDiscuss = null;
			try
			{
				try
				{
					// Waits one second before the request; an interrupt is only logged and the
					// request still goes ahead.
					Thread.sleep(1000L);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				liveDiscuss = ApiClient.getDiscussList(appContext, null, null);
			} catch (AppException e)
			{
				// On AppException liveDiscuss stays null, so onPostExecute shows noData while
				// uiHandler shows the error toast.
				Message msg = new Message();
				msg.obj = e;
				msg.what = 0;
				uiHandler.sendMessage(msg);
			}
			return liveDiscuss;
		}

		@Override
		protected void onPostExecute(LiveDiscussList result)
		{
			dismissLoadingDialog();
			// The list is replaced only for a non-null, non-empty result; otherwise discusss keeps
			// its old value and noData is shown for a tap-to-retry.
			if (result != null && programList != null && result.discussList.size() != 0)
			{
				noData.setVisibility(View.INVISIBLE);
				discusss = (ArrayList<LiveDiscuss>) result.discussList;
				discussAdapter = new LiveDiscussAdapter(Live.this, discusss);
				discussList.setAdapter(discussAdapter);
			} else
			{
				noData.setVisibility(View.VISIBLE);
			}
		}
	}

	private class ProgramTask extends AsyncTask<Void, Void, ProgramList>
	{
		protected void onPreExecute()
		{
			super.onPreExecute();
			showLoadingDialog();
			noData.setVisibility(View.INVISIBLE);
		}

		@Override
		protected ProgramList doInBackground(Void... params)
		{
			ProgramList programResult = null;
			try
			{
				try
				{
					Thread.sleep(1000L);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				programResult = ApiClient.getProgramList(appContext);
			} catch (AppException e)
			{
				Message msg = new Message();
				msg.obj = e;
				msg.what = 0;
				uiHandler.sendMessage(msg);
			}
			return programResult;
		}

		@Override
		protected void onPostExecute(ProgramList result)
		{
			dismissLoadingDialog();
			// A null or empty schedule leaves programs unchanged and shows noData.
			if (result != null && programList != null && result.programList.size() != 0)
			{
				noData.setVisibility(View.INVISIBLE);
				programs = (ArrayList<Program>) result.programList;
				programAdapter = new ProgramAdapter(Live.this, programs);
				programList.setAdapter(programAdapter);
				// Restarts the highlight check at once so the new rows are marked without waiting
				// up to 30 s; the isFinishing check keeps it from being rescheduled after
				// finish().
				handler.removeCallbacks(runnable);
				if (!isFinishing())
					handler.postDelayed(runnable, 0);
			} else
			{
				noData.setVisibility(View.VISIBLE);
			}
		}
	}

	private class SendDiscussTask extends AsyncTask<Void, Void, LiveDiscussList>
	{

		protected void onPreExecute()
		{
			super.onPreExecute();
			showLoadingDialog();
			noData.setVisibility(View.INVISIBLE);
		}

		@Override
		protected LiveDiscussList doInBackground(Void... params)
		{
			LiveDiscussList sendResult = null;
			try
			{
				try
				{
					Thread.sleep(1000L);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				// Sends discussStr as set by btSubmitOnClick on the main thread before execute;
				// the returned comment list becomes the new adapter data.
				sendResult = ApiClient.sendDiscussList(appContext, discussStr);
			} catch (AppException e)
			{
				Message msg = new Message();
				msg.obj = e;
				msg.what = 0;
				uiHandler.sendMessage(msg);
			}
			return sendResult;
		}

		@Override
		protected void onPostExecute(LiveDiscussList result)
		{
			dismissLoadingDialog();
			if (result != null)
			{
				noData.setVisibility(View.INVISIBLE);
				// The input is cleared only after a non-null result, so a failed post keeps the
				// text for another try.
				discussEdit.setText("");
				discusss = new ArrayList<LiveDiscuss>();
				discusss = (ArrayList<LiveDiscuss>) result.discussList;
				discussAdapter = new LiveDiscussAdapter(Live.this, discusss);
				discussList.setAdapter(discussAdapter);
			} else
			{
				noData.setVisibility(View.VISIBLE);
			}
		}
	}

	private View.OnClickListener btSubmitOnClick = new View.OnClickListener()
	{

		public void onClick(View v)
		{
			// Checks run in order: a logged-in user, non-empty trimmed text, then
			// FileUtils.contrast, whose false result is reported as sensitive words; only when all
			// pass is the comment posted.
			if (appContext.user == null)
			{
				Toast.makeText(Live.this, "请登录后再提交！", Toast.LENGTH_SHORT).show();
			} else
			{
				// Kept in a field because SendDiscussTask reads it from its background thread.
				discussStr = discussEdit.getText().toString().trim();
				if (TextUtils.isEmpty(discussStr))
				{
					Toast.makeText(Live.this, "请输入内容再提交！", Toast.LENGTH_SHORT).show();
				} else if (!FileUtils.contrast(appContext, discussStr))
				{
					Toast.makeText(Live.this, "内容含有敏感词汇", Toast.LENGTH_SHORT).show();
				} else
				{
					new SendDiscussTask().execute();
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					// Hides the controls and cancels the timer; cancelling a Timer that was
					// already cancelled has no further effect.
					controlLayout.setVisibility(View.INVISIBLE);
					isControl = false;
					if (timer != null)
					{
						timer.cancel();
					}
					break;
				case 0:// 异常信息提示
					// The background tasks put the AppException in obj; makeToast shows it in this
					// activity.
					AppException e = (AppException) msg.obj;
					e.makeToast(Live.this);
					break;
			}
			super.handleMessage(msg);
		}
	};
}
