/*
 * Runs a question form where the user enters a title and a description, attaches up to five
 * photos, one video and one voice clip, and posts everything as one multipart request. Each
 * attachment lives in two lists kept index-aligned: ImageFiles entries that feed the grid adapter
 * and File entries that get uploaded. Because of this, every add and delete must touch both lists.
 * Pickers are started on mActivity, and their results come back through passData, while the
 * ChoseUploadFile callbacks takePhoto, deleteFile and playVoice serve the grid. A voice clip is
 * recorded by long-pressing the record button, and recording stops on release, on cancel, or when
 * the 60-second timer ends; recordStopMethod then appends the clip.
 */
package com.sydavex.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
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
import com.sydavex.ui.NewAskActivity;
import com.sydavex.ui.R;
import com.sydavex.ui.adapter.UpLoadFileAdapter;
import com.sydavex.ui.base.BaseFragment;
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
 * 提问
 */
public class LawyerAskFragment extends BaseFragment implements
		ChoseUploadFile {
	/**
	 * Static, so one client and the headers added to it are shared by every instance of this
	 * fragment.
	 */
	private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	private EditText new_title;
	private EditText new_description;
	/**
	 * Refreshed from AppConfig on every resume and sent as the userid field of the upload.
	 */
	private long userid;
	private TextView photo_num;
	private TextView voice_num;
	private TextView video_num;
	private FrameLayout fl_bg_photo;
	private FrameLayout fl_bg_voice;
	private FrameLayout fl_bg_video;
	private String description;
	private String title;
	private View view;
	private SpringScrollView ssv;
	private ImageButton recording;
	/**
	 * Attachment type codes passed to adapter.replaceAllWithType and received back in deleteFile;
	 * they are a separate set of values from the request codes below.
	 */
	private static final int PHOTO = 0;
	private static final int VIDEO = 1;
	private static final int VOICE = 2;
	/**
	 * Request codes for startActivityForResult, each matched by one branch of passData; they are
	 * distinct from one another (0 to 4) even though some equal the type codes.
	 */
	private static final int SELECT_FROM_GALLERY = 1;
	private static final int SELECT_FROM_VIDEO = 2;
	private static final int SELECT_FROM_VOICE = 4;
	private static final int IMAGE_TAKE_RESULT = 0;
	private static final int REQUEST_CAPTURE_VIDEO = 3;
	/**
	 * Type passed to the adapter when it shows no attachment list: at start, and after a
	 * successful upload.
	 */
	private static final int DEFAULT = -1;
	private LinearLayout ico_record;
	private TextView count_down;
	private MediaRecorder mediarecorder;
	/**
	 * The wake lock is acquired when recording starts and released in the finally block of
	 * recordStopMethod.
	 */
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Single preview player, reset for every playback and released in onDetach.
	 */
	private MediaPlayer player = new MediaPlayer();
	private File recordFile = null;
	/**
	 * isRecording is true from just before MediaRecorder.start until the recorder is stopped;
	 * canPlay is false while a preview is playing; isLongPress is true while a long-press
	 * recording is running.
	 */
	private boolean isRecording = false;
	private boolean canPlay = true;
	private boolean isLongPress = false;
	private long startTime;
	private long endTime;
	private AnimationDrawable animationDrawable;
	private MeasureGridView gv_upload;
	private UpLoadFileAdapter adapter;
	/**
	 * ischecked and is_show are toggled together, and is_show (1 or 0) is the value sent to the
	 * server.
	 */
	private boolean ischecked = true;
	private int is_show=1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated root is kept so that initView can look up its children later, in
		// onActivityCreated.
		view = inflater.inflate(R.layout.fragment_lawyer_ask, container, false);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Requires the stored user id to be a decimal string, because Long.parseLong throws
		// otherwise.
		userid = Long.parseLong(AppConfig.getUser(mActivity).getId());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// If the fragment dies mid-recording, the timers are cancelled and the recorder is
		// stopped, so the wake lock is released and the clip is finalized.
		if (isRecording) {
			stopCountDown();
			recordStopMethod();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// ADJUST_RESIZE makes the soft keyboard shrink the window instead of covering the input
		// fields.
		mActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		powerManager = (PowerManager) mActivity
				.getSystemService(Context.POWER_SERVICE);
		// A screen-dim lock keeps the screen on while the microphone is recording.
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"My Lock");
		// Not reference counted, so the single release in recordStopMethod frees the lock whatever
		// number of acquires came before it.
		wakeLock.setReferenceCounted(false);
		initView();
	}

	private void initView() {
		LinearLayout add_photo = (LinearLayout) view
				.findViewById(R.id.add_photo);
		LinearLayout add_voice = (LinearLayout) view
				.findViewById(R.id.add_voice);
		LinearLayout add_video = (LinearLayout) view
				.findViewById(R.id.add_video);
		final TextView check_box = (TextView) view.findViewById(R.id.check_if_open);
		TextView ask_lawyer = (TextView) view.findViewById(R.id.ask_lawyer);
		new_title = (EditText) view.findViewById(R.id.ask_new_title);
		new_description = (EditText) view
				.findViewById(R.id.ask_new_description);
		photo_num = (TextView) view.findViewById(R.id.tv_add_photo);
		voice_num = (TextView) view.findViewById(R.id.tv_add_voice);
		video_num = (TextView) view.findViewById(R.id.tv_add_video);
		count_down = (TextView) view.findViewById(R.id.count_down);
		fl_bg_photo = (FrameLayout) view.findViewById(R.id.fl_add_photo);
		fl_bg_voice = (FrameLayout) view.findViewById(R.id.fl_add_voice);
		fl_bg_video = (FrameLayout) view.findViewById(R.id.fl_add_video);
		ico_record = (LinearLayout) view.findViewById(R.id.ico_record);
		ssv = (SpringScrollView) view.findViewById(R.id.ssv_index);
		recording = (ImageButton) view.findViewById(R.id.recording);
		gv_upload = (MeasureGridView) view.findViewById(R.id.gv_upload);
		// The adapter starts empty with the DEFAULT type until an attachment panel is chosen.
		adapter = new UpLoadFileAdapter(mActivity, DEFAULT, false, null);
		gv_upload.setAdapter(adapter);
		// Recording uses two listeners: the long click starts recording, and the touch listener
		// stops it when the finger lifts or the gesture is cancelled.
		recording.setOnTouchListener(onTouchRecording);
		recording.setOnLongClickListener(onLongClickRecording);
		add_photo.setOnClickListener(uploadFile);
		add_voice.setOnClickListener(uploadFile);
		add_video.setOnClickListener(uploadFile);
		check_box.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Drawable open=getResources().getDrawable(R.drawable.check_open);
				Drawable close=getResources().getDrawable(R.drawable.check_close);
				// setCompoundDrawables draws with the drawable's own bounds, so they must be set
				// first or the icon would not appear.
				open.setBounds(0, 0, open.getMinimumWidth(), open.getMinimumHeight());
				close.setBounds(0, 0, close.getMinimumWidth(), close.getMinimumHeight());
				// Each click flips between the open icon (is_show 1) and the close icon (is_show
				// 0).
				if(ischecked !=true){
					((TextView) v).setCompoundDrawables(open, null, null, null);
					ischecked=true;
					is_show=1;
				}else{
					((TextView) v).setCompoundDrawables(close, null, null, null);
					ischecked=false;
					is_show=0;
				}
			}
		});
		new_description.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the SpringScrollView from taking the drag, so the multi-line description
				// scrolls its own text; returning false lets the EditText still handle the event.
				ssv.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		ask_lawyer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkNull returns true when the input is invalid, so the upload runs only when
				// it returns false.
				boolean isNull = checkNull();
				if (!isNull) {
					uploadData();
				}
			}
		});
		player.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Resetting canPlay means the next playVoice call starts playback again instead of
				// trying to stop it.
				canPlay = true;
				UIHelper.showToast(mActivity, "播放完成");
			}
		});
	}

	/**
	 * 判断提交按钮能不能发帖
	 */
	protected boolean checkNull() {
		// Starts as blocked and is cleared only when every check passes. The checks run in this
		// order: title empty, title over 30 characters, description empty, description length
		// outside 10 to 1000. For example, a valid title with a 9-character description shows the
		// range toast and returns true. The trimmed values are stored in the title and description
		// fields, which uploadData sends.
		boolean flag = true;
		title = new_title.getText().toString().trim();
		description = new_description.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			UIHelper.showToast(mActivity, "请描述您的问题！");
		} else if (title.length() > 30) {
			UIHelper.showToast(mActivity, "标题字数应该不多于30字！");
		} else if (TextUtils.isEmpty(description)) {
			UIHelper.showToast(mActivity, "请补充您问题的详细描述！");
		} else if (description.length() < 10 || description.length() > 1000) {
			UIHelper.showToast(mActivity, "您的详细描述字数应该在10-1000之间！");
		} else {
			flag = false;
		}
		return flag;
	}

	@SuppressLint("ClickableViewAccessibility")
	private OnTouchListener onTouchRecording = new OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The long click fires after ACTION_DOWN, so DOWN needs no action. Returning false
			// leaves every event to the button, so its long-click detection still runs.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				// Keeps the scroll view from intercepting the drag, which would otherwise turn the
				// gesture into ACTION_CANCEL mid-recording.
				ssv.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
				// Lifting the finger after a long-press recording stops it, and recordStopMethod
				// adds the clip to voices.
				if (isLongPress) {
					immediateStopRecord();
				}
				// Posts the refresh through the handler, so the grid shows the voice list
				// including any clip just added.
				if (voices != null) {
					handler.sendEmptyMessage(0x110);
				}
				break;
			// On cancel the recording stops as well, but no grid refresh is posted.
			case MotionEvent.ACTION_CANCEL:
				if (isLongPress) {
					immediateStopRecord();
				}
				isLongPress = false;
				break;
			}
			return false;
		}
	};

	/**
	 * 长按录音键时事件处理方法
	 */
	private OnLongClickListener onLongClickRecording = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Only one voice clip is allowed, counting both recorded and picked clips.
			if (voice_files.size() >= 1) {
				UIHelper.showToast(mActivity, "您只能上传一个录音！");
			} else {
				// If a long-press recording is already running, a second long click stops it
				// instead.
				if (isLongPress) {
					immediateStopRecord();
					isLongPress = false;
				} else {
					recording.setImageResource(R.drawable.voice_record_anim);
					animationDrawable = (AnimationDrawable) recording
							.getDrawable();
					animationDrawable.start();
					recordStartMethod();
					// Copies isRecording, so if recordStartMethod failed, a later release does not
					// try to stop a recorder that never started.
					isLongPress = isRecording;
				}
			}
			return true;
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 0x110 is handled; it shows the voice list in the grid.
			if (0x110 == msg.what) {
				adapter.replaceAllWithType(voices, VOICE);
			}
		};
	};

	/**
	 * Stops recording and marks it a normal stop, so recordStopMethod labels the clip with its
	 * measured length. Any exception from hiding the countdown or cancelling the timers is caught,
	 * so the recorder is still stopped.
	 */
	private void immediateStopRecord() {
		// 结束录音前 隐藏倒计时窗口
		try {
			count_down.setVisibility(View.GONE);
			stopCountDown();
		} catch (Exception e) {
			e.printStackTrace();
		}
		normalStop = true;
		recording.setImageResource(R.drawable.voice_default);
		animationDrawable.stop();
		recordStopMethod();
		UIHelper.showToast(mActivity, "录音结束！");
		isLongPress = false;
	}

	private OnClickListener uploadFile = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Choosing any attachment panel hides the recording panel first.
			if (ico_record.getVisibility() != View.GONE) {
				ico_record.setVisibility(View.GONE);
			}
			switch (v.getId()) {
			case R.id.add_photo:
				// Switching to photos or video stops preview playback and any running recording
				// before the grid changes. Picking the photo itself starts in takePhoto.
				if (!canPlay) {
					stopVoice();
					canPlay = true;
				}
				if (isRecording) {
					immediateStopRecord();
				}
				adapter.replaceAllWithType(imgs, PHOTO);
				break;
			case R.id.add_video:
				if (!canPlay) {
					stopVoice();
					canPlay = true;
				}
				if (isRecording) {
					immediateStopRecord();
				}
				adapter.replaceAllWithType(videos, VIDEO);
				// The video list is shown first, and a picker opens only while no video is
				// attached.
				if (video_files.size() >= 1) {
					UIHelper.showToast(mActivity, "您只能上传一个视频！");
				} else {
					pickVideo();
				}
				break;
			case R.id.add_voice:
				// Unlike the photo and video branches, this one leaves playback and recording
				// untouched.
				adapter.replaceAllWithType(voices, VOICE);
				if (voice_files.size() >= 1) {
					UIHelper.showToast(mActivity, "您只能上传一个录音！");
				} else {
					pickVoice();
				}
				break;
			}
		}
	};

	private void pickPhoto() {
		// The dialog item index decides the action: 0 opens the gallery, 1 opens the camera, 2
		// cancels.
		CharSequence[] items = { "相册", "拍照", "取消" };
		new AlertDialog.Builder(mActivity).setTitle("选择图片来源")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent();
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);
							mActivity.startActivityForResult(intent,
									SELECT_FROM_GALLERY);
						} else if (which == 2) {
							dialog.dismiss();
						} else {
							// The camera writes its image to this timestamped cache file. The URI
							// is kept in outputFileUri because the IMAGE_TAKE_RESULT branch of
							// passData reads the image back from that path.
							File file = new File(
									AppConfig.CACHE_UPLOAD_IMAGES_DIR,
									System.currentTimeMillis() + "_small.jpg");
							outputFileUri = Uri.fromFile(file);
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									outputFileUri);
							mActivity.startActivityForResult(intent,
									IMAGE_TAKE_RESULT);
						}
					}
				}).create().show();
	}

	private void pickVoice() {
		CharSequence[] items = { "本地录音", "录音", "取消" };
		new AlertDialog.Builder(mActivity).setTitle("选择音频来源")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent();
							intent.setType("audio/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);
							mActivity.startActivityForResult(intent,
									SELECT_FROM_VOICE);
						} else if (which == 2) {
							dialog.dismiss();
						} else {
							// The record option only reveals the record panel; the recording
							// itself starts with a long press on the record button.
							ico_record.setVisibility(View.VISIBLE);
						}
					}
				}).create().show();
	}

	private void pickVideo() {
		CharSequence[] items = { "本地视频", "录制", "取消" };
		new AlertDialog.Builder(mActivity).setTitle("选择视频来源")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent();
							intent.setType("video/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);
							mActivity.startActivityForResult(intent,
									SELECT_FROM_VIDEO);
						} else if (which == 2) {
							dialog.dismiss();
						} else {
							Intent intent = new Intent();
							intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
							// 0 代表视频清晰度低，1代表视频清晰度高
							intent.putExtra(
									MediaStore.EXTRA_VIDEO_QUALITY,
									0);
							mActivity.startActivityForResult(intent,
									REQUEST_CAPTURE_VIDEO);
						}
					}
				}).create().show();
	}

	private void recordStartMethod() {
		// The wake lock is taken before the recorder is set up, and the failure path below
		// releases it again.
		wakeLock.acquire();
		try {
			// Every recording gets a new timestamped .amr file in AppConfig.VOICE_DIR, and
			// recordStopMethod attaches it.
			recordFile = new File(AppConfig.VOICE_DIR, System
					.currentTimeMillis() + ".amr");
			mediarecorder = new MediaRecorder();
			mediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mediarecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			mediarecorder.setOutputFile(recordFile.getAbsolutePath());
			mediarecorder.prepare();
			// Set before start, so recordStopMethod and onDestroy treat the recorder as active.
			isRecording = true;
			mediarecorder.start();
			startTimeCountDown();
			startTime = System.currentTimeMillis();
			UIHelper.showToast(mActivity, "开始录音...");
		} catch (IOException e) {
			e.printStackTrace();
			// If prepare fails, everything set up so far is undone: the recorder, the wake lock,
			// and the animated icon.
			mediarecorder.release();
			mediarecorder = null;
			wakeLock.release();
			animationDrawable.stop();
			recording.setImageResource(R.drawable.voice_default);
			UIHelper.showToast(mActivity, "录音失败！");
		}
	}

	/**
	 * 开始计时
	 * 
	 */
	protected void startTimeCountDown() {
		// Three timers work together. timer60 ends the recording at 60 s. timer50 fires at 49 s
		// and starts timer10, which shows the remaining seconds until the end.
		timer60 = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				// A fixed label of "60", with normalStop set to false, makes recordStopMethod keep
				// this label instead of measuring the time. Clearing isLongPress stops a later
				// finger release from stopping the recorder a second time.
				time = "60";
				normalStop = false;
				isLongPress = false;
				animationDrawable.stop();
				recording.setImageResource(R.drawable.voice_default);
				UIHelper.showToast(mActivity, "录音结束，录音时长最多60s");
				recordStopMethod();
			}
		}.start();

		timer50 = new CountDownTimer(49000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				// 最后几秒显示倒计时
				timer10 = new CountDownTimer(11000, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						count_down.setVisibility(View.VISIBLE);
						// Traced values: at millisUntilFinished 10980 the text is (10980-300)/1000
						// = 10, and at 1300 it is 1.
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

	private CountDownTimer timer60;

	private CountDownTimer timer50;

	private CountDownTimer timer10;

	private boolean normalStop = true;
	private String time;

	/**
	 * Requires startTimeCountDown to have run; timer10 exists only once 49 s have passed, so it is
	 * null-checked.
	 */
	private void stopCountDown() {
		timer60.cancel();
		timer50.cancel();
		if (null != timer10) {
			timer10.cancel();
		}
	}

	private void recordStopMethod() {
		try {
			// A null recordFile means no recording was ever started, so there is nothing to stop
			// or attach.
			if (null != recordFile) {
				mediarecorder.stop();
				isRecording = false;
				if (normalStop) {
					// The duration is rounded to one decimal place. For example, 12345 ms gives
					// 12.345, which becomes "12.3". 400 ms formats as ".4", which the next step
					// turns into "0.4".
					endTime = System.currentTimeMillis();
					double dTime = (double) (endTime - startTime) / 1000;
					DecimalFormat df = new DecimalFormat("#.0");
					time = df.format(dTime);
					if (time.startsWith(".")) {
						time = "0" + time;
					}
				}
				// The clip is added to both lists, but the adapter is not refreshed here; the grid
				// updates when the handler message from the touch release arrives.
				voice_files.add(recordFile);
				Bitmap voiceImage = BitmapFactory.decodeResource(
						getResources(), R.drawable.ask_voice);
				ImageFiles imgf = new ImageFiles("voice", time + "秒",
						voiceImage);
				fl_bg_voice.setVisibility(View.VISIBLE);
				voice_num.setText(voice_files.size() + "");
				voices.add(imgf);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Always runs, even if stop throws: it releases the recorder, clears isRecording and
			// frees the wake lock.
			if (null != mediarecorder) {
				mediarecorder.release();
				mediarecorder = null;
			}
			isRecording = false;
			wakeLock.release();
		}
	}

	private File imageFile = null;
	private File videoFile = null;
	private File voiceFile = null;
	/**
	 * imgs, videos and voices are what the grid shows, and the *_files lists are what gets
	 * uploaded. Entries at the same index belong together, which deleteFile relies on.
	 */
	private ArrayList<ImageFiles> imgs = new ArrayList<ImageFiles>();
	private ArrayList<ImageFiles> videos = new ArrayList<ImageFiles>();
	private ArrayList<ImageFiles> voices = new ArrayList<ImageFiles>();
	private ArrayList<File> image_files = new ArrayList<File>();
	private ArrayList<File> video_files = new ArrayList<File>();
	private ArrayList<File> voice_files = new ArrayList<File>();
	/**
	 * Set just before the camera is launched, and read in the IMAGE_TAKE_RESULT branch of
	 * passData.
	 */
	private Uri outputFileUri;

	public String getRealPath(Uri uri) {
		// Turns a content URI returned by a picker into a file-system path that the size checks
		// and decoders can use.
		return GetPathFromUri4kitkat.getPath(mActivity, uri);
	}

	/**
	 * 拍照
	 */
	@Override
	public void takePhoto() {
		// The five-photo limit is counted on the display list before the source dialog is shown.
		if (imgs.size() >= 5) {
			UIHelper.showToast(mActivity, "您选择的图片不能超过5张！");
		} else {
			pickPhoto();
		}
	}

	/**
	 * 移除文件
	 * 
	 * @param index
	 */
	@Override
	public void deleteFile(int type, int index) {
		// index must be valid in both lists of the given type, because the same position is
		// removed from each. The count badge is then updated, or hidden once the list is empty,
		// and the grid is re-sent the list.
		switch (type) {
		case PHOTO:
			imgs.remove(index);
			image_files.remove(index);
			if (imgs.size() > 0) {
				fl_bg_photo.setVisibility(View.VISIBLE);
				photo_num.setText(image_files.size() + "");
			} else if (imgs.size() == 0) {
				fl_bg_photo.setVisibility(View.INVISIBLE);
			}
			adapter.replaceAllWithType(imgs, PHOTO);
			break;
		case VIDEO:
			videos.remove(index);
			video_files.remove(index);
			if (videos.size() > 0) {
				fl_bg_voice.setVisibility(View.VISIBLE);
				video_num.setText(video_files.size() + "");
			} else if (videos.size() == 0) {
				fl_bg_video.setVisibility(View.INVISIBLE);
			}
			adapter.replaceAllWithType(videos, VIDEO);
			break;
		case VOICE:
			voices.remove(index);
			voice_files.remove(index);
			// Stops preview playback, because playVoice always plays the first voice file and that
			// file may have just been removed.
			if (!canPlay) {
				stopVoice();
				canPlay = true;
			}
			if (voices.size() > 0) {
				fl_bg_voice.setVisibility(View.VISIBLE);
				voice_num.setText(voice_files.size() + "");
			} else if (voices.size() == 0) {
				fl_bg_voice.setVisibility(View.INVISIBLE);
			}
			adapter.replaceAllWithType(voices, VOICE);
			break;
		}
	}

	@Override
	public void passData(int requestCode, int resultCode, Intent data) {
		// Every branch requires RESULT_OK, so cancelled pickers change nothing.
		if (resultCode == Activity.RESULT_OK && requestCode == SELECT_FROM_GALLERY) {
			Uri uri = data.getData();
			try {
				String path = getRealPath(uri);
				// The gallery image is downscaled, then written to a temporary file that is
				// checked against 2097152 bytes (2 × 1024 × 1024, the "2M" in the toast).
				Bitmap bmp = BitmapCompress.getSmallBitmap(path);
				imageFile = BitmapCompress.changeBitmap2File(bmp);
				if (imageFile.length() > 2097152) {
					UIHelper.showToast(mActivity, "您选择的图片大小不能超过2M！");
				} else {
					image_files.add(imageFile);
					ImageFiles imgf = new ImageFiles("image", "", bmp);
					fl_bg_photo.setVisibility(View.VISIBLE);
					photo_num.setText(image_files.size() + "");
					imgs.add(imgf);
					adapter.replaceAllWithType(imgs, PHOTO);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == SELECT_FROM_VIDEO) {
			Uri uri = data.getData();
			String path = getRealPath(uri);
			videoFile = new File(path);
			// The limit is 2097152 × 10 = 20971520 bytes, which matches the 20M toast.
			if (videoFile.length() > 2097152 * 10) {
				UIHelper.showToast(mActivity, "您选择的视频大小超过了20M");
			} else {
				video_files.add(videoFile);
				Bitmap b = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
				// The micro thumbnail is cropped to 100 × 100 for the grid; OPTIONS_RECYCLE_INPUT
				// recycles the source bitmap.
				b = ThumbnailUtils.extractThumbnail(b, 100, 100,
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				ImageFiles imgf = new ImageFiles("video", "", b);
				fl_bg_video.setVisibility(View.VISIBLE);
				video_num.setText(video_files.size() + "");
				videos.add(imgf);
				adapter.replaceAllWithType(videos, VIDEO);
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == SELECT_FROM_VOICE) {
			Uri uri = data.getData();
			String path = getRealPath(uri);
			// The player is used only to read the clip's duration and is released straight away;
			// create returns null when the file cannot be opened.
			MediaPlayer mp = MediaPlayer.create(mActivity, Uri.parse(path));
			if (mp == null) {
				UIHelper.showToast(mActivity, "无法读取您选择的录音");
				return;
			}
			int duration = mp.getDuration();
			mp.release();
			double dtime = (double) duration / 1000;
			// For example, 59500 ms gives 59.5 s, which is accepted and labelled "59.5秒", while
			// 61000 ms is rejected.
			if (dtime > 60) {
				UIHelper.showToast(mActivity, "您选择的录音不能超过60s");
			} else {
				DecimalFormat df = new DecimalFormat("#.0");
				String time = df.format(dtime);
				if (time.startsWith(".")) {
					time = "0" + time;
				}
				voiceFile = new File(path);
				voice_files.add(voiceFile);
				Bitmap voiceImage = BitmapFactory.decodeResource(
						getResources(), R.drawable.ask_voice);
				ImageFiles imgf = new ImageFiles("voice", time + "秒",
						voiceImage);
				fl_bg_voice.setVisibility(View.VISIBLE);
				voice_num.setText(voice_files.size() + "");
				voices.add(imgf);
				adapter.replaceAllWithType(voices, VOICE);
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == IMAGE_TAKE_RESULT) {
			// The camera image is read from the EXTRA_OUTPUT path set in pickPhoto, not from the
			// result intent.
			Bitmap bitmap = BitmapCompress.getSmallBitmap(outputFileUri
					.getPath());
			imageFile = BitmapCompress.changeBitmap2File(bitmap);
			if (imageFile.length() > 2097152) {
				UIHelper.showToast(mActivity, "您选择的图片大小不能超过2M！");
			} else {
				image_files.add(imageFile);
				ImageFiles imgf = new ImageFiles("image", "", bitmap);
				fl_bg_photo.setVisibility(View.VISIBLE);
				photo_num.setText(image_files.size() + "");
				imgs.add(imgf);
				adapter.replaceAllWithType(imgs, PHOTO);
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CAPTURE_VIDEO) {
			Uri uri = data.getData();
			String path = getRealPath(uri);
			videoFile = new File(path);
			if (videoFile.length() > 2097152 * 10) {
				UIHelper.showToast(mActivity, "您拍摄的视频大小超过了20M");
			} else {
				video_files.add(videoFile);
				Bitmap b = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
				b = ThumbnailUtils.extractThumbnail(b, 100, 100,
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				ImageFiles imgf = new ImageFiles("video", "", b);
				fl_bg_video.setVisibility(View.VISIBLE);
				video_num.setText(video_files.size() + "");
				videos.add(imgf);
				adapter.replaceAllWithType(videos, VIDEO);
			}
		}
	}

	protected void uploadData() {
		RequestParams params = new RequestParams();
		// Fields are sent with type 0 and ask_id 0; the file parts are named image0…, video0… and
		// audio0… by their list index.
		params.put("type", 0);
		params.put("ask_id", 0);
		params.put("description", description);
		params.put("userid", userid);
		params.put("title", title);
		params.put("is_show", is_show);
		// With no attachments, the app icon is converted to a file and sent as image0, so the
		// request always carries at least one file.
		if (image_files.isEmpty() && video_files.isEmpty()
				&& voice_files.isEmpty()) {
			File file = BitmapCompress.changeDraweable2File(mActivity,
					R.drawable.app_icon);
			image_files.add(file);
		}
		for (int i = 0; i < image_files.size(); i++) {
			try {
				// A file that throws FileNotFoundException is skipped, and the remaining files are
				// still sent.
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
		asyncHttpClient.post("http://api.example:9080/sydavex/mobile/lawyerask/addOrAppendLawyerAskInfo", params,
				new TextHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						mActivity.showLoadingDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						// Success is decided only by the "result" field of the JSON reply being
						// "success"; any other value shows the failure toast.
						JSONObject jo = JSON.parseObject(responseString);
						String result = jo.getString("result");
						if ("success".equals(result)) {
							new_title.setText("");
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
							// After clearing, the grid goes back to the empty DEFAULT state.
							adapter.replaceAllWithType(new ArrayList<ImageFiles>(), DEFAULT);
							// Two delays are chained: after 500 ms the dialog is dismissed and the
							// toast shown, then after another 2500 ms the host switches to
							// history. The cast requires the host activity to be a NewAskActivity.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									mActivity.dismissLoadingDialog();
									UIHelper.showToast(mActivity,
											"上传成功，2秒后跳转历史咨询页面！");
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											((NewAskActivity) mActivity).changeHistory();
										}
									}, 2500);
								}
							}, 500);
						} else {
							mActivity.dismissLoadingDialog();
							UIHelper.showToast(mActivity, "上传服务器失败！");
						}
						// Temporary compressed files are deleted on a background thread once the
						// reply has been handled, whatever its result.
						new Thread(new Runnable() {

							@Override
							public void run() {
								BitmapCompress.deleteFolderFile();
							}
						}).start();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						mActivity.dismissLoadingDialog();
						UIHelper.showToast(mActivity, "网络连接失败,请检查网络");
						// Network failures also close the dialog and delete the temporary files.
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
	 * 开始播放
	 * 
	 * @param filepath
	 */
	public void startVoice(String filepath) {
		try {
			// reset returns the shared player to its idle state, so it can take a new data source
			// on every call; prepare then runs synchronously.
			player.reset();
			player.setDataSource(filepath);
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止播放
	 */
	public void stopVoice() {
		// stop is called only while playing, so it is never issued against a player that is idle
		// or already stopped.
		if (player.isPlaying()) {
			player.stop();
		}
	}

	/**
	 * 播放录音
	 */
	@Override
	public void playVoice() {
		// Toggles between starting and stopping playback of the first voice file, so voice_files
		// must not be empty when playback starts.
		if (canPlay) {
			startVoice(voice_files.get(0).getAbsolutePath());
			UIHelper.showToast(mActivity, "开始播放...");
			canPlay = false;
		} else {
			stopVoice();
			UIHelper.showToast(mActivity, "停止播放");
			canPlay = true;
		}
	}

	/**
	 * 避免内存泄漏
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		// Frees the native player when the fragment leaves its activity.
		player.release();
		player = null;
	}
}
