/*
 * Plays one video full screen with the Vitamio VideoView, taking a serialized Video from the
 * "video" intent extra for its path and title. onCreate binds the views and calls doPlayer, which
 * opens the loading dialog and starts playback once the player is prepared. Pausing the activity
 * mid-video stops playback and sets stopped, and onResume then prepares the video again through
 * doPlayer. Taps on the player toggle a control overlay that hides itself after three seconds via
 * a Timer and uiHandler, and the back key returns the current position to the caller.
 */
package com.sydavex.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydavex.app.AppException;
import com.sydavex.bean.Video;
import com.sydavex.commons.Util;
import com.sydavex.ui.base.BaseActivity;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

public class Player extends BaseActivity {

	private Intent intent;
	private Timer timer;
	private ImageView backIV;
	private Video video;
	private boolean isControl = false;
	private TextView channelName;
	private RelativeLayout playerLayout ,controlLayout;
	private ImageView ppIV,scaleIV;
	private VideoView mVideoView;
	long position;
	/**
	 * Set in onPause when playback was stopped early; onResume reads it to decide whether to
	 * restart.
	 */
	private boolean stopped;
	public static final String TAG = "Player";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.activity_player);
		super.onCreate(savedInstanceState);
		tintManager.setStatusBarTintEnabled(false);
		Vitamio.isInitialized(this);
		Serializable obj = getIntent().getSerializableExtra("video");
		// Without the extra, video stays null, so no title is set and no path is given to the
		// view.
		if (obj != null) {
				video = (Video)obj;
		}
		initalView();
	}

	private void initalView() {
		playerLayout=(RelativeLayout) findViewById(R.id.playerLayout);
		controlLayout= (RelativeLayout) findViewById(R.id.controlLayout);
		backIV		= (ImageView) findViewById(R.id.backIV);
		channelName	= (TextView) findViewById(R.id.channelName);
		ppIV 		= (ImageView) findViewById(R.id.ppIV);
		scaleIV 	= (ImageView) findViewById(R.id.scaleIV);
		mVideoView 	= (VideoView) findViewById(R.id.surface_view);
		playerLayout.setOnTouchListener(onTouchListener);
		backIV.setOnTouchListener(onTouchListener);
		ppIV.setOnTouchListener(onTouchListener);
		scaleIV.setOnTouchListener(onTouchListener);
		if(video != null)
			channelName.setText(video.getTitle());
		doPlayer();
	}
	
	public void doPlayer() {
		showLoadingDialog();
		if (video != null) {
			 mVideoView.setVideoPath(video.getUrl());
		}
		mVideoView.requestFocus();
	    mVideoView.setVideoQuality(-16);
    	// The dialog opened at the start of doPlayer closes only when preparation completes;
    	// playback then starts at normal speed.
    	mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				mediaPlayer.setPlaybackSpeed(1.0f);
				mediaPlayer.start();
				dismissLoadingDialog();
			}
		});
	}
	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (mVideoView != null && mVideoView.isPlaying()) {
				final long currentPosition = mVideoView.getCurrentPosition();
				final long totalPosition = mVideoView.getDuration();
				// Playback is stopped only when it is running and not already at its end.
				// onPreExecute runs on the main thread as soon as execute is called, so the stop
				// happens right away.
				if (currentPosition < totalPosition) {
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected void onPreExecute() {
							mVideoView.stopPlayback();
							stopped = true;
						}
						@Override
						protected Void doInBackground(Void... params) {
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
						}
					}.execute();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		if (stopped) {
			stopped = false;
			doPlayer();
		}
	}
	@Override
	protected void onDestroy() {
		mVideoView.stopPlayback();
		super.onDestroy();
	}
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Image buttons are dimmed on touch-down and restored on cancel; the player layout
				// is not an image and is skipped.
				if(v.getId() != R.id.playerLayout)
					Util.changeLight((ImageView)v,-80);
				break;
			case MotionEvent.ACTION_UP:
				switch (v.getId()) {
				case R.id.scaleIV:
					finish();
					break;
				case R.id.playerLayout:
						// Any pending hide timer is cancelled first, so an older timer cannot hide
						// controls that this tap showed.
						if(timer != null)
							timer.cancel();
						if(isControl){
							controlLayout.setVisibility(View.INVISIBLE);
							isControl = false;
						}else{
							controlLayout.setVisibility(View.VISIBLE);
							isControl = true;
							timer = new Timer();
							// The timer runs on its own thread, so it posts what 1 to uiHandler
							// instead of touching views; the overlay hides 3000 ms after being
							// shown.
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									Message msg = new Message();
									msg.what = 1;
									uiHandler.sendMessage(msg);
								}
								
							}, 3000);
						}
					break;
				case R.id.backIV:
					finish();
					break;
				default:
					break;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if(v.getId() != R.id.playerLayout)
					Util.changeLight((ImageView)v,0);
				break;
			}
			// Returning true consumes every event, so the view keeps receiving the up and cancel
			// events of the gesture.
			return true;
		}
	};
	
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				((AppException) msg.obj).makeToast(Player.this);
				break;
			case 1:
				controlLayout.setVisibility(View.INVISIBLE);
				isControl = false;
				if(timer != null)
					timer.cancel();
				break; 
			}
			super.handleMessage(msg);
		}
	};
	
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			intent = new Intent();
			// The current playback position is returned under "position" with RESULT_OK. The
			// key-down is consumed, so the default back handling does not run as well.
			intent.putExtra("position", mVideoView.getCurrentPosition());
			setResult(RESULT_OK, intent);
			finish();
			result = true;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}



}
