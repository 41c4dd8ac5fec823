/*
 * Lets the user add to an existing question: a text description plus up to five photos, one video
 * and one voice clip, all sent to the server as one multipart POST. The question id, title, time
 * and view count come from the launching intent, and the user id is read on every resume. Each
 * media kind keeps two index-aligned lists: ImageFiles thumbnails shown through the shared
 * UpLoadFileAdapter, and the Files that get uploaded. The adapter calls back through
 * ChoseUploadFile (takePhoto, deleteFile, playVoice). A long press on the record button starts
 * MediaRecorder under a wake lock with a 60 s limit, and releasing the button or reaching the
 * limit saves the clip. On a "success" reply all lists are cleared, RESULT_OK is set and the
 * screen closes after a delay.
 */
package com.sydavex.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sydavex.app.AppConfig;
import com.sydavex.bean.ChoseUploadFile;
import com.sydavex.bean.ImageFiles;
import com.sydavex.commons.GetPathFromUri4kitkat;
import com.sydavex.commons.UIHelper;
import com.sydavex.ui.adapter.UpLoadFileAdapter;
import com.sydavex.ui.base.BaseTitleActivity;
import com.sydavex.widget.BitmapCompress;
import com.sydavex.widget.MeasureGridView;
import com.sydavex.widget.SpringScrollView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Works as the ChoseUploadFile callback target for its own adapter, so the grid's add, delete and
 * play actions land in takePhoto, deleteFile and playVoice here.
 */
public class AddAskActivity extends BaseTitleActivity implements ChoseUploadFile {

	private LinearLayout ico_record;
	private ImageButton recording;
	private UpLoadFileAdapter adapter;
	private SpringScrollView ssv;
	private FrameLayout fl_bg_photo;
	private FrameLayout fl_bg_voice;
	private FrameLayout fl_bg_video;
	private TextView photo_num;
	private TextView voice_num;
	private TextView video_num;
	private TextView count_down;

	/**
	 * A new recorder is created for each recording and released and set to null in
	 * recordStopMethod's finally block, so it is null whenever nothing is being recorded.
	 */
	private MediaRecorder mediarecorder;
	private PowerManager powerManager = null;
	/**
	 * Set to non-reference-counted in onCreate, so a single release() undoes any number of
	 * acquire() calls.
	 */
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * One player is shared by every preview. It is reset before each new source, and onDestroy
	 * releases it and sets it to null.
	 */
	private MediaPlayer player = new MediaPlayer();
	/**
	 * Points at the most recent recording and is never cleared, so recordStopMethod's null check
	 * only skips work before the first recording.
	 */
	private File recordFile = null;// 录音文件
	private boolean isRecording = false;// 是否正在录音
	/**
	 * True while idle. playVoice sets it to false when playback starts, and it returns to true on
	 * completion, on a manual stop, or when another media action stops playback.
	 */
	private boolean canPlay = true;// 是否可以开始播放
	/**
	 * Copied from isRecording right after a start attempt, so a failed start leaves it false and a
	 * later ACTION_UP does not try to stop a recorder that never started.
	 */
	private boolean isLongPress = false;// 是否处于长按录音状态

	private long startTime, endTime;// 开始录音时间和结束录音时间
	/**
	 * Text shown under the voice thumbnail. recordStopMethod formats it from the measured
	 * duration, or timer60 sets it to "60" when the time limit ends the recording.
	 */
	private String time;// 录音时长
	/**
	 * Always toggled together with is_show by the check-box listener. is_show is the value that
	 * gets uploaded.
	 */
	private boolean ischecked = true;// 是否公开
	private int is_show = 1;// 是否公开，1为公开，0为不公开
	/**
	 * timer60 enforces the hard limit. timer50 fires at 49 s and creates timer10, which shows the
	 * final countdown. timer10 stays null until then.
	 */
	private CountDownTimer timer60;
	private CountDownTimer timer50;
	private CountDownTimer timer10;
	private AnimationDrawable animationDrawable;

	private EditText new_description;
	private String description;

	/**
	 * Type codes passed to adapter.replaceAllWithType and received back in deleteFile to choose
	 * which pair of lists to edit.
	 */
	private static final int PHOTO = 0;
	private static final int VIDEO = 1;
	private static final int VOICE = 2;

	private File imageFile = null;
	private File videoFile = null;
	private File voiceFile = null;

	/**
	 * The thumbnail lists (imgs, videos, voices) and the file lists (image_files, video_files,
	 * voice_files) must grow and shrink together, because deleteFile removes the same position
	 * from both.
	 */
	private ArrayList<ImageFiles> imgs = new ArrayList<ImageFiles>();
	private ArrayList<ImageFiles> videos = new ArrayList<ImageFiles>();
	private ArrayList<ImageFiles> voices = new ArrayList<ImageFiles>();
	private ArrayList<File> image_files = new ArrayList<File>();
	private ArrayList<File> video_files = new ArrayList<File>();
	private ArrayList<File> voice_files = new ArrayList<File>();

	// 刷新录音列表
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Only the message sent from the record button's ACTION_UP is handled. It redraws the
			// grid with the voice list so a just-saved recording appears.
			if (272 == msg.what) {
				adapter.replaceAllWithType(voices, VOICE);
			}
		};
	};

	/**
	 * Passed as the adapter type when no media kind is selected: at startup, and after a
	 * successful upload empties everything.
	 */
	private static final int DEFAULT = -1;

	private static final int IMAGE_TAKE_RESULT = 0;
	private static final int SELECT_FROM_GALLERY = 1;
	private static final int SELECT_FROM_VIDEO = 2;
	private static final int SELECT_FROM_VOICE = 4;
	private static final int REQUEST_CAPTURE_VIDEO = 3;

	private Uri outputFileUri;
	/**
	 * Static, so every instance of this screen shares one client and its headers.
	 */
	private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	private MeasureGridView gv_upload;

	/**
	 * Sent as ask_id. It is 0 when the intent carries no "id" extra.
	 */
	private long id;
	private long userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_ask);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Lock");  
        wakeLock.setReferenceCounted(false);  // 设为不可重入  
		initTop();
		initdata();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Long.parseLong throws if the stored id is not numeric. Reading it on every resume keeps
		// it matched to the currently stored user.
		userid = Long.parseLong(AppConfig.getUser(this).getId());
	}

	/**
	 * Fills the header from intent extras. A missing count shows as 0.
	 */
	private void initdata() {
		TextView title = (TextView) findViewById(R.id.talk_title);
		TextView click_count = (TextView) findViewById(R.id.click_count);
		TextView created_time = (TextView) findViewById(R.id.created_time);

		String lTitle = getIntent().getStringExtra("title");
		String cTime = getIntent().getStringExtra("time");
		int lCount = getIntent().getIntExtra("count", 0);

		title.setText(lTitle);
		created_time.setText("发布时间 " + cTime);
		click_count.setText(lCount + "人浏览");
		id = getIntent().getLongExtra("id", 0);
	}

	private void initView() {
		LinearLayout add_photo = (LinearLayout) findViewById(R.id.add_photo);
		LinearLayout add_voice = (LinearLayout) findViewById(R.id.add_voice);
		LinearLayout add_video = (LinearLayout) findViewById(R.id.add_video);
		TextView check_box = (TextView) findViewById(R.id.check_if_open);
		TextView ask_lawyer = (TextView) findViewById(R.id.ask_lawyer);
		new_description = (EditText) findViewById(R.id.ask_new_description);

		photo_num = (TextView) findViewById(R.id.tv_add_photo);
		voice_num = (TextView) findViewById(R.id.tv_add_voice);
		video_num = (TextView) findViewById(R.id.tv_add_video);
		count_down = (TextView) findViewById(R.id.count_down);
		fl_bg_photo = (FrameLayout) findViewById(R.id.fl_add_photo);
		fl_bg_voice = (FrameLayout) findViewById(R.id.fl_add_voice);
		fl_bg_video = (FrameLayout) findViewById(R.id.fl_add_video);

		ico_record = (LinearLayout) findViewById(R.id.ico_record);
		recording = (ImageButton) findViewById(R.id.recording);
		gv_upload = (MeasureGridView) findViewById(R.id.gv_upload);
		ssv = (SpringScrollView) findViewById(R.id.ssv_index);

		// The grid starts empty under the DEFAULT type. Later calls swap in one media list at a
		// time.
		adapter = new UpLoadFileAdapter(this, DEFAULT, true, null);
		gv_upload.setAdapter(adapter);

		// The touch listener always returns false, so the view still detects the long press that
		// starts recording, while the touch listener handles the release.
		recording.setOnTouchListener(onTouchRecording);
		recording.setOnLongClickListener(onLongClickRecording);

		add_photo.setOnClickListener(uploadFile);
		add_voice.setOnClickListener(uploadFile);
		add_video.setOnClickListener(uploadFile);

		// Each click flips both the icon and is_show. The first click goes from public (1) to
		// private (0).
		check_box.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Drawable open = getResources().getDrawable(R.drawable.check_open);
				Drawable close = getResources().getDrawable(R.drawable.check_close);
				open.setBounds(0, 0, open.getMinimumWidth(), open.getMinimumHeight());
				close.setBounds(0, 0, close.getMinimumWidth(), close.getMinimumHeight());
				if (!ischecked) {
					((TextView) v).setCompoundDrawables(open, null, null, null);
					ischecked = true;
					is_show = 1;
				} else {
					((TextView) v).setCompoundDrawables(close, null, null, null);
					ischecked = false;
					is_show = 0;
				}
			}
		});

		// Stops the scroll view from taking over drags that start in the description box, so the
		// text field can scroll its own content. Returning false lets the field handle the touch
		// as usual.
		new_description.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ssv.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});


		ask_lawyer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// checkNull returns true when the input is invalid, and it also stores the trimmed
				// text that uploadData sends, so it must run first.
				boolean isNull = checkNull();
				if (!isNull) {
					uploadData();
				}
			}
		});

		// Resets canPlay so the next playVoice call starts playback instead of trying to stop a
		// clip that has already finished.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				canPlay = true;
				UIHelper.showToast(AddAskActivity.this, "播放完成");
			}
		});
	}

	@Override
	public void fillData() {
	}

	/**
	 * tvTitle and btLeft are fields of the base class. Back simply finishes, so the caller gets no
	 * RESULT_OK.
	 */
	private void initTop() {
		tvTitle = (TextView) findViewById(R.id.title);
		btLeft = (ImageButton) findViewById(R.id.left);
		tvTitle.setText("追加咨询");
		btLeft.setImageResource(R.drawable.ico_back);
		btLeft.setVisibility(View.VISIBLE);
		btLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Lengths are counted after trimming. For example, 9 characters are rejected, 10 and 1000 are
	 * accepted, and 1001 is rejected.
	 */
	protected boolean checkNull() {
		description = new_description.getText().toString().trim();

		if (TextUtils.isEmpty(description)) {
			UIHelper.showToast(AddAskActivity.this, "请补充您问题的详细描述！");
			return true;
		} else if (description.length() < 10 || description.length() > 1000) {
			UIHelper.showToast(AddAskActivity.this, "您的详细描述字数应该在10-1000之间！");
			return true;
		} else
			return false;
	}

	private View.OnLongClickListener onLongClickRecording = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			if (voice_files.size() >= 1) {
				UIHelper.showToast(AddAskActivity.this, "您只能上传一个录音！");
			} else {
				if (isLongPress == true) {
					immediateStopRecord();
					isLongPress = false;
				} else {
					recording.setImageResource(R.drawable.voice_record_anim);
					animationDrawable = (AnimationDrawable) recording.getDrawable();
					animationDrawable.start();
					recordStartMethod();
					// If recordStartMethod failed, isRecording is false, so this stays false too.
					isLongPress = isRecording;
				}
			}
			return true;
		}
	};

	private View.OnTouchListener onTouchRecording = new View.OnTouchListener() {

		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN :
					break;
				// Stops only a recording started by a long press. The refresh message is sent on
				// every release, because recordStopMethod adds the clip to voices without
				// redrawing the grid.
				case MotionEvent.ACTION_UP :
					if (isLongPress) {
						immediateStopRecord();
					}
					if (voices != null) {
						handler.sendEmptyMessage(272);
					}
					break;
				// A cancelled gesture, such as a parent taking the touch, saves the recording the
				// same way a release does.
				case MotionEvent.ACTION_CANCEL :
					if (isLongPress) {
						immediateStopRecord();
					}
					isLongPress = false;
					break;
				case MotionEvent.ACTION_SCROLL :
					break;
				case MotionEvent.ACTION_MOVE :
					// Keeps the scroll view from stealing the gesture while the finger is held on
					// the record button.
					ssv.requestDisallowInterceptTouchEvent(true);
					break;

			}
			return false;
		}
	};

	/**
	 * False only after timer60 ends a recording, so recordStopMethod keeps time at "60" instead of
	 * measuring it. immediateStopRecord sets it back to true.
	 */
	private boolean normalStop = true;// 正常录音停止

	/**
	 * Cancels the timers before stopping, so timer60 cannot later call recordStopMethod a second
	 * time on a released recorder. Timer failures, such as when none were started, are caught so
	 * the stop still goes ahead.
	 */
	private void immediateStopRecord() {// 立即停止录音
		try {
			count_down.setVisibility(View.GONE);
			stopCountDown();
		} catch (Exception e) {
			e.printStackTrace();
		}
		normalStop = true;
		recording.setImageResource(R.drawable.voice_default);
		animationDrawable.stop();
		UIHelper.showToast(AddAskActivity.this, "录音结束！");
		recordStopMethod();
		isLongPress = false;
	}

	private void stopCountDown() {
		timer60.cancel();
		timer50.cancel();
		// timer10 exists only once timer50 has finished, 49 s into a recording.
		if (timer10 != null) {
			timer10.cancel();
		}
	}

	/**
	 * Any of the three add buttons hides the recording panel. Photo only shows the photo list, and
	 * the picker opens later through the adapter's takePhoto. Voice and video each allow one file.
	 */
	private View.OnClickListener uploadFile = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (ico_record.getVisibility() != View.GONE) {
				ico_record.setVisibility(View.GONE);
			}
			switch (v.getId()) {
				case R.id.add_photo :

					// Switching to photos or videos stops any preview and any recording in
					// progress. The voice button leaves both alone.
					if (!canPlay) {
						stopVoice();
						canPlay = true;
					}
					if (isRecording) {
						immediateStopRecord();
					}

					adapter.replaceAllWithType(imgs, PHOTO);
					break;
				case R.id.add_voice :

					adapter.replaceAllWithType(voices, VOICE);
					if (voice_files.size() >= 1) {
						UIHelper.showToast(AddAskActivity.this, "您只能上传一个录音！");
					} else {
						pickVoice();
					}
					break;
				case R.id.add_video :

					if (!canPlay) {
						stopVoice();
						canPlay = true;
					}
					if (isRecording) {
						immediateStopRecord();
					}

					adapter.replaceAllWithType(videos, VIDEO);
					if (video_files.size() >= 1) {
						UIHelper.showToast(AddAskActivity.this, "您只能上传一个视频！");
					} else {
						pickVideo();
					}
					break;

				default :
					break;
			}

		}
	};

	/**
	 * The dialog items map to 0 gallery, 1 camera, 2 cancel. The camera writes to a timestamped
	 * file in the upload cache directory, and its result branch reads that path back from
	 * outputFileUri instead of from the returned intent.
	 */
	private void pickPhoto() {

		final CharSequence[] items = { "相册", "拍照", "取消" };
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle("选择图片来源").setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {

				if (item == 0) {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);

					startActivityForResult(intent, SELECT_FROM_GALLERY);
				} else if (item == 2) {
					dialog.dismiss();
				} else {
					File imageFile = new File(AppConfig.CACHE_UPLOAD_IMAGES_DIR, System.currentTimeMillis() + "_small.jpg");

					outputFileUri = Uri.fromFile(imageFile);
					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

					startActivityForResult(takePictureIntent, IMAGE_TAKE_RESULT);
				}
			}

		}).create();

		dlg.show();
	}

	/**
	 * Item 1 does not record. It only shows the panel with the record button, and recording then
	 * starts with a long press.
	 */
	private void pickVoice() {

		final CharSequence[] items = { "本地录音", "录音", "取消" };
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle("选择音频来源").setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {

				if (item == 0) {
					Intent intent = new Intent();
					intent.setType("audio/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);

					startActivityForResult(intent, SELECT_FROM_VOICE);

				} else if (item == 2) {
					dialog.dismiss();
				} else {
					ico_record.setVisibility(View.VISIBLE);
				}
			}

		}).create();

		dlg.show();
	}

	/**
	 * EXTRA_VIDEO_QUALITY 0 asks the capture app for low quality, which helps keep clips under the
	 * 20M size check.
	 */
	private void pickVideo() {

		final CharSequence[] items = { "本地视频", "录制", "取消" };
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle("选择视频来源").setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {

				if (item == 0) {
					Intent intent = new Intent();
					intent.setType("video/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);

					startActivityForResult(intent, SELECT_FROM_VIDEO);

				} else if (item == 2) {
					dialog.dismiss();
				} else {
					Intent intent = new Intent();
					intent.setAction("android.media.action.VIDEO_CAPTURE");
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
					startActivityForResult(intent, REQUEST_CAPTURE_VIDEO);
				}
			}

		}).create();

		dlg.show();
	}

	/**
	 * Calls must follow MediaRecorder's required order: source, format, encoder, output file,
	 * prepare, start. isRecording is set just before start(). The timers and startTime follow a
	 * successful start, so the measured duration counts from when recording began. On an
	 * IOException the recorder and wake lock are released and the icon reset, and isRecording
	 * stays false.
	 */
	private void recordStartMethod() {// 开始录音方法

		try {
			wakeLock.acquire();
			recordFile = new File(AppConfig.VOICE_DIR, System.currentTimeMillis() + ".amr");
			mediarecorder = new MediaRecorder();
			mediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mediarecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			mediarecorder.setOutputFile(recordFile.getAbsolutePath());
			mediarecorder.prepare();
			isRecording = true;
			mediarecorder.start();
			startTimeCountDown();
			startTime = System.currentTimeMillis();
			UIHelper.showToast(this, "开始录音...");
		} catch (IOException e) {
			e.printStackTrace();
			mediarecorder.release();
			mediarecorder = null;
			wakeLock.release();
			animationDrawable.stop();
			recording.setImageResource(R.drawable.voice_default);
			UIHelper.showToast(this, "录音失败！");
		}
	}

	/**
	 * timer60 runs 60000 ms. timer50 runs 49000 ms and then starts timer10 for 11000 ms, so
	 * timer10 ends at the same 60 s mark. CountDownTimer ticks once at start, so timer10 shows
	 * (11000-300)/1000 = 10, then about (9990-300)/1000 = 9, and so on. The 300 ms offset keeps
	 * late ticks from landing on the next whole second.
	 */
	protected void startTimeCountDown() {// 60秒倒计时监听

		timer60 = new CountDownTimer(60 * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				// Set before recordStopMethod so the label reads 60 and the measured duration is
				// skipped. timer10's own finish hides the countdown at the same moment.
				time = "60";
				normalStop = false;

				isLongPress = false;
				animationDrawable.stop();
				recording.setImageResource(R.drawable.voice_default);
				UIHelper.showToast(AddAskActivity.this, "录音结束，录音时长最多60s");

				recordStopMethod();
			}
		}.start();

		timer50 = new CountDownTimer(50 * 1000 - 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				timer10 = new CountDownTimer(10 * 1000 + 1000, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						count_down.setVisibility(View.VISIBLE);
						count_down.setText("" + (millisUntilFinished - 300) / 1000);
					}

					@Override
					public void onFinish() {
						count_down.setVisibility(View.GONE);
					}
				}.start();
			}
		}.start();
	}

	/**
	 * A stop() failure skips adding the clip, while the finally block always releases the recorder
	 * and wake lock. With normalStop true, 12300 ms formats with "#.0" as "12.3", and 400 ms gives
	 * ".4", which gets a leading zero to become "0.4". The grid is not redrawn here; the ACTION_UP
	 * message does that.
	 */
	private void recordStopMethod() {// 录音停止方法

		try {
			if (recordFile != null) {
				mediarecorder.stop();
				isRecording = false;
				if (normalStop) {// 正常录音停止
					endTime = System.currentTimeMillis();
					double seconds = (endTime - startTime) / 1000.0;
					DecimalFormat df = new DecimalFormat("#.0");
					time = df.format(seconds);
					if (time.startsWith(".")) {
						time = "0" + time;
					}
				}
				voice_files.add(recordFile);
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ask_voice);
				ImageFiles img = new ImageFiles("voice", time + "秒", bitmap);
				fl_bg_voice.setVisibility(View.VISIBLE);
				voice_num.setText("" + voice_files.size());
				voices.add(img);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mediarecorder != null) {
				mediarecorder.release();
				mediarecorder = null;
			}
			isRecording = false;
			wakeLock.release();
		}
	}

	/**
	 * Resolves a content or document Uri to a file-system path through GetPathFromUri4kitkat.
	 * Every picker branch in onActivityResult relies on this.
	 */
	public String getRealPath(Uri uri) {
		return GetPathFromUri4kitkat.getPath(AddAskActivity.this, uri);
	}

	@Override
	public void takePhoto() {
		if (imgs.size() >= 5) {
			UIHelper.showToast(AddAskActivity.this, "您选择的图片不能超过5张！");
		} else {
			pickPhoto();
		}
	}

	@Override
	public void deleteFile(int type, int position) {
		switch (type) {
			case PHOTO :

				imgs.remove(position);
				image_files.remove(position);
				if (imgs.size() > 0) {
					fl_bg_photo.setVisibility(View.VISIBLE);
					photo_num.setText("" + image_files.size());
				} else if (imgs.size() == 0) {
					fl_bg_photo.setVisibility(View.INVISIBLE);
				}
				adapter.replaceAllWithType(imgs, PHOTO);
				break;
			case VIDEO :

				videos.remove(position);
				video_files.remove(position);
				if (videos.size() > 0) {
					fl_bg_voice.setVisibility(View.VISIBLE);
					video_num.setText("" + video_files.size());
				} else if (videos.size() == 0) {
					fl_bg_video.setVisibility(View.INVISIBLE);
				}
				adapter.replaceAllWithType(videos, VIDEO);
				break;
			case VOICE :

				voices.remove(position);
				voice_files.remove(position);
				if (!canPlay) {
					stopVoice();
					canPlay = true;
				}
				if (voices.size() > 0) {
					fl_bg_voice.setVisibility(View.VISIBLE);
					voice_num.setText("" + voice_files.size());
				} else if (voices.size() == 0) {
					fl_bg_voice.setVisibility(View.INVISIBLE);
				}
				adapter.replaceAllWithType(voices, VOICE);
				break;

			default :
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if ((resultCode == RESULT_OK) && (requestCode == SELECT_FROM_GALLERY)) {

			Uri uri = data.getData();
			try {
				// The picked image is decoded at reduced size and written out as a new file. That
				// compressed file is what is checked against 2097152 bytes (2 × 1024 × 1024) and
				// uploaded.
				String imagePath = getRealPath(uri);

				Bitmap bmp = BitmapCompress.getSmallBitmap(imagePath);

				imageFile = BitmapCompress.changeBitmap2File(bmp);
				if (imageFile.length() > 2097152) {
					UIHelper.showToast(this, "您选择的图片大小不能超过2M！");
					return;
				}
				image_files.add(imageFile);
				ImageFiles img = new ImageFiles("image", "", bmp);
				fl_bg_photo.setVisibility(View.VISIBLE);
				photo_num.setText("" + image_files.size());
				imgs.add(img);
				adapter.replaceAllWithType(imgs, PHOTO);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ((resultCode == RESULT_OK) && (requestCode == SELECT_FROM_VIDEO)) {
			Uri uri = data.getData();
			String videoPath = getRealPath(uri);

			videoFile = new File(videoPath);
			// The raw video is checked against 20 × 1024 × 1024 = 20971520 bytes without
			// re-encoding. The thumbnail is a micro frame center-cropped to 100×100, with the
			// intermediate bitmap recycled.
			if (videoFile.length() > 1024 * 1024 * 20) {
				UIHelper.showToast(AddAskActivity.this, "您选择的视频大小超过了20M");
				return;
			}
			video_files.add(videoFile);

			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, 100, 100, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

			ImageFiles img = new ImageFiles("video", "", bitmap);
			fl_bg_video.setVisibility(View.VISIBLE);
			video_num.setText("" + video_files.size());
			videos.add(img);
			adapter.replaceAllWithType(videos, VIDEO);
		} else if ((resultCode == RESULT_OK) && (requestCode == SELECT_FROM_VOICE)) {
			Uri uri = data.getData();
			String voicePath = getRealPath(uri);

			// A short-lived local player is used only to read the duration and is released right
			// away. It leaves the shared preview player untouched. A null return means the file
			// could not be opened.
			MediaPlayer player = MediaPlayer.create(AddAskActivity.this, Uri.parse(voicePath));
			if (player == null) {
				UIHelper.showToast(this, "无法读取您选择的录音");
				return;
			}
			double seconds = player.getDuration() / 1000.0;
			player.release();
			// Exactly 60.0 s is accepted. 60.1 s is rejected, matching the recording limit.
			if (seconds > 60) {
				UIHelper.showToast(this, "您选择的录音不能超过60s");
				return;
			}

			DecimalFormat df = new DecimalFormat("#.0");
			String time = df.format(seconds);
			if (time.startsWith(".")) {
				time = "0" + time;
			}
			voiceFile = new File(voicePath);
			voice_files.add(voiceFile);
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ask_voice);
			ImageFiles img = new ImageFiles("voice", time + "秒", bitmap);
			fl_bg_voice.setVisibility(View.VISIBLE);
			voice_num.setText("" + voice_files.size());
			voices.add(img);
			adapter.replaceAllWithType(voices, VOICE);

		} else if ((resultCode == RESULT_OK) && (requestCode == IMAGE_TAKE_RESULT)) {

			// The captured photo is read from the file named in pickPhoto, then compressed and
			// checked like a gallery image.
			Bitmap bmp = BitmapCompress.getSmallBitmap(outputFileUri.getPath());

			imageFile = BitmapCompress.changeBitmap2File(bmp);
			if (imageFile.length() > 2097152) {
				UIHelper.showToast(this, "您选择的图片大小不能超过2M！");
				return;
			}
			image_files.add(imageFile);
			ImageFiles img = new ImageFiles("image", "", bmp);
			fl_bg_photo.setVisibility(View.VISIBLE);
			photo_num.setText("" + image_files.size());
			imgs.add(img);
			adapter.replaceAllWithType(imgs, PHOTO);
		} else if ((resultCode == RESULT_OK) && (requestCode == REQUEST_CAPTURE_VIDEO)) {
			Uri uri = data.getData();
			String videoPath = getRealPath(uri);

			videoFile = new File(videoPath);
			if (videoFile.length() > 1024 * 1024 * 20) {
				UIHelper.showToast(AddAskActivity.this, "您拍摄的视频大小超过了20M");
				return;
			}
			video_files.add(videoFile);

			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, 100, 100, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

			ImageFiles img = new ImageFiles("video", "", bitmap);
			fl_bg_video.setVisibility(View.VISIBLE);
			video_num.setText("" + video_files.size());
			videos.add(img);
			adapter.replaceAllWithType(videos, VIDEO);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends type 1 with the question id, description, user id, an empty title and is_show. When no
	 * media was attached, the app icon is turned into a file and sent as image0, so the request
	 * always carries at least one file. Part names are numbered per kind (image0, image1, video0,
	 * audio0), and a file that cannot be opened is skipped.
	 */
	protected void uploadData() {

		RequestParams params = new RequestParams();

		params.put("type", 1);
		params.put("ask_id", id);// 用户问题咨询id
		params.put("description", description);
		params.put("userid", userid);// 用户id
		params.put("title", "");
		params.put("is_show", is_show);// 是否公开

		if (image_files.isEmpty() && video_files.isEmpty() && voice_files.isEmpty()) {// 当没有文件时，添加app图标
			File default_file = BitmapCompress.changeDraweable2File(this, R.drawable.app_icon);
			image_files.add(default_file);
		}

		for (int i = 0; i < image_files.size(); i++) {
			try {
				params.put("image" + i, image_files.get(i));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < video_files.size(); i++) {
			try {
				params.put("video" + i, video_files.get(i));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < voice_files.size(); i++) {
			try {
				params.put("audio" + i, voice_files.get(i));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		asyncHttpClient.addHeader("enctype", "multipart/form-data");

		asyncHttpClient.post("http://api.lawapp.example:9080/sydavex/mobile/lawyerask/addOrAppendLawyerAskInfo", params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog();// 显示访问服务器的loading框
			}

			// Success is decided by the "result" string in the JSON body, not by the HTTP status.
			// On success the form and lists are cleared at once. The loading dialog closes after
			// 500 ms, RESULT_OK is set, and the screen finishes 2500 ms later.
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				JSONObject data = JSON.parseObject(arg2);
				final String result = data.getString("result");
				if ("success".equals(result)) {
					new_description.setText("");
					imgs.clear();
					videos.clear();
					voices.clear();
					image_files.clear();
					voice_files.clear();
					video_files.clear();
					fl_bg_photo.setVisibility(View.INVISIBLE);
					fl_bg_voice.setVisibility(View.INVISIBLE);
					fl_bg_video.setVisibility(View.INVISIBLE);
					adapter.replaceAllWithType(new ArrayList<ImageFiles>(), DEFAULT);
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							dismissLoadingDialog();// 隐藏访问服务器的loading框
							AddAskActivity.this.setResult(RESULT_OK);
							UIHelper.showToast(AddAskActivity.this, "上传成功，2秒后跳转历史咨询页面！");
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									finish();
								}
							}, 2500);
						}
					}, 500);

				} else {
					dismissLoadingDialog();// 隐藏访问服务器的loading框
					UIHelper.showToast(AddAskActivity.this, "上传服务器失败！");
				}

				// The compressed-image cache is removed on a worker thread after every reply,
				// whatever the outcome, keeping file deletion off the UI thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						BitmapCompress.deleteFolderFile();
					}
				}).start();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				dismissLoadingDialog();// 隐藏访问服务器的loading框
				UIHelper.showToast(AddAskActivity.this, "网络连接失败,请检查网络");

				new Thread(new Runnable() {

					@Override
					public void run() {
						BitmapCompress.deleteFolderFile();
					}
				}).start();
			}

		});
	}

	/**
	 * reset() returns the shared player to its idle state so a new data source can be set even
	 * after an earlier clip. prepare() is synchronous before start().
	 */
	public void startVoice(String path) {
		try {
			player.reset();// 当有其他文件播放时，可以重置取得新的资源
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void stopVoice() {
		if (player.isPlaying()) {
			player.stop();
		}
	}

	@Override
	public void playVoice() {
		if (canPlay) {
			startVoice(voice_files.get(0).getAbsolutePath());
			UIHelper.showToast(AddAskActivity.this, "开始播放...");
			canPlay = false;
		} else {
			stopVoice();
			UIHelper.showToast(AddAskActivity.this, "停止播放");
			canPlay = true;
		}
	}
	
	@Override
	public void passData(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void onDestroy () {
		super.onDestroy();
		if (isRecording) {
			stopCountDown();
			recordStopMethod();
		}
		player.release();  
		player = null;  
	}
}
