/*
 * Lets a logged-in user write a text report with photos, at most one voice recording and at most
 * one video, and posts it as one multipart request. Attachments arrive through onActivityResult
 * (gallery, camera, video picker, video capture) or through the record start/stop pair. Each one
 * is added at once to its per-kind file list, to imgs (the grid thumbnail) and to type (a
 * one-entry map from kind code to file), so the grid lists stay index-aligned. Tapping a grid cell
 * removes that position again, and the confirm button validates the input before savaBaoLiao
 * uploads every listed file and closes the screen on success.
 */
package com.sydavex.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sydavex.adapter.ImageGridViewAdapter;
import com.sydavex.app.AppConfig;
import com.sydavex.bean.ImageFiles;
import com.sydavex.commons.BitmapUtils;
import com.sydavex.commons.FileUtils;
import com.sydavex.commons.PrefUtils;
import com.sydavex.commons.RedirectUtils;
import com.sydavex.ui.base.BaseFloatActivity;
import com.sydavex.widget.LoadingDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;

/**
 * 爆料，随手拍Activity
 */

public class EditBaoLiaoActivity extends BaseFloatActivity {
	private TextView tv_edit_title;
	/**
	 * Camera target file: set before the capture intent starts and read back for
	 * IMAGE_TAKE_RESULT, because that result is handled from this URI rather than from the
	 * returned Intent.
	 */
	private Uri outputFileUri;

	/**
	 * Read from the "type" Intent extra in initLayout, defaulting to 0; it chooses both the title
	 * texts and the upload endpoint, and other values leave the titles unset and send nothing
	 * after validation.
	 */
	private int resType;// 0 爆料，1 随手拍
	private TextView tv_title;
	private ImageButton btn_left;
	private ImageButton btn_right;
	private GridView gv_baoliao;
	private ImageGridViewAdapter mAdapter;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int IMAGE_TAKE_RESULT = 0;
	private static final int SELECT_FROM_GALLERY = 2;
	private static final int SELECT_FROM_VIDEO = 3;
	private static final int REQUEST_CAPTURE_VIDEO = 4;
	private AppConfig appconfig;

	private MediaRecorder mediarecorder;// 录音
	private File recordFile = null;
	private String recordPath = null;
	private long endTime;
	private long startTime;
	/**
	 * 0 means idle and 1 means recording; the voice button calls recordStartMethod or
	 * recordStopMethod depending on it, and recordStopMethod resets it to 0 once a recording file
	 * has been saved.
	 */
	private int voiceType = 0;

	private Button btn1;
	private Button btn2;
	private Button btn3;

	private File imageFile = null;
	private File videoFile = null;

	private EditText et_edit_content;

	/**
	 * Grid thumbnails, one per attachment, in the same order as type; the adapter renders this
	 * list, so a removal must hit the same index in both lists.
	 */
	private ArrayList<ImageFiles> imgs = new ArrayList<ImageFiles>();

	private ArrayList<File> image_files = new ArrayList<File>();
	private ArrayList<File> video_files = new ArrayList<File>();
	private ArrayList<File> voice_files = new ArrayList<File>();

	/**
	 * Parallel to imgs: each entry holds exactly one key, the attachment kind (0 image, 1 voice, 2
	 * video), mapped to its file, so a grid position can be traced back to its per-kind list.
	 */
	private ArrayList<Map<Integer, File>> type = new ArrayList<Map<Integer, File>>();// 0,图片；1,声音；2,视频；

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_baoliao);
		initLayout();
		appconfig = AppConfig.getAppConfig(this);
		tv_title = (TextView) findViewById(R.id.title);
		// initLayout must run first because it reads resType from the Intent; until then the field
		// is still 0.
		if (resType == 0) {
			tv_title.setText(R.string.baoliao_fabu);
		} else if (resType == 1) {
			tv_title.setText(R.string.suishoupai_fabu);
		}

		btn_left = (ImageButton) findViewById(R.id.left);
		btn_right = (ImageButton) findViewById(R.id.right);
		btn_left.setVisibility(View.VISIBLE);
		btn_right.setVisibility(View.VISIBLE);
		btn_left.setImageResource(R.drawable.arrow_back);
		btn_right.setImageResource(R.drawable.ok);
		gv_baoliao = (GridView) findViewById(R.id.gv_baoliao);

		// setListenner attaches the item click listener to gv_baoliao, so the grid must have been
		// looked up first.
		setListenner();
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A user who is not logged in is sent to Login instead of having the input
				// validated or uploaded.
				if (RedirectUtils.isLogin()) {
					// The field is only assigned once the user reaches this branch, and the
					// upload's success callback clears the text through it.
					et_edit_content = (EditText) findViewById(R.id.et_edit_content);
					String content = et_edit_content.getText().toString();

					// Checks run in order: the text must be non-empty, FileUtils.contrast must
					// return true (false shows the sensitive-words message), and at least one
					// image is needed; voice and video are optional.
					if (content.equals("") || content == null) {
						Toast.makeText(EditBaoLiaoActivity.this, "请输入内容...",
								Toast.LENGTH_SHORT).show();
					} else if (!FileUtils.contrast(EditBaoLiaoActivity.this,
							content)) {
						Toast.makeText(EditBaoLiaoActivity.this, "含有敏感词汇...",
								Toast.LENGTH_SHORT).show();
					} else if (image_files.size() <= 0) {
						Toast.makeText(EditBaoLiaoActivity.this, "请上传照片...",
								Toast.LENGTH_SHORT).show();
					} else {
						if (resType == 0) {
							savaBaoLiao("http://api.example/sydavex/mobile/baoliao/baoliao", content);
						} else if (resType == 1) {
							savaBaoLiao("http://api.example/sydavex/mobile/suishoupai/suishoupai", content);
						}

					}
				} else {
					nextActivity(Login.class);
				}
			}
		});
	}

	public void initLayout() {
		tv_edit_title = (TextView) findViewById(R.id.tv_edit_title);

		resType = getIntent().getIntExtra("type", 0);
		if (resType == 0) {
			tv_edit_title.setText("已选分类：我要爆料");
		} else if (resType == 1) {
			tv_edit_title.setText("随手拍");
		}

	}

	public void setListenner() {
		btn1 = (Button) findViewById(R.id.btn_baoliao_add_image);
		btn2 = (Button) findViewById(R.id.btn_baoliao_add_voice);
		btn3 = (Button) findViewById(R.id.btn_baoliao_add_video);
		btn1.setOnClickListener(ocl);
		btn2.setOnClickListener(ocl);
		btn3.setOnClickListener(ocl);

		gv_baoliao.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int p, long arg3) {
				// Every map in type has a single mapping, so after the loop key and value hold
				// that one kind and its file.
				Map<Integer, File> t = type.get(p);
				Iterator<Map.Entry<Integer, File>> iterator;
				Set<Map.Entry<Integer, File>> set = t.entrySet();
				iterator = set.iterator();
				int key = 0;
				File value = null;
				while (iterator.hasNext()) {
					Map.Entry<Integer, File> mapentry = iterator.next();
					key = mapentry.getKey();
					value = mapentry.getValue();
				}
				// The file is removed from its per-kind list via indexOf, which matches by
				// File.equals (by path), while imgs and type lose position p so the grid lists
				// stay aligned.
				if (key == 0) {
					image_files.remove(image_files.indexOf(value));
					imgs.remove(p);
					type.remove(p);
					mAdapter.notifyDataSetChanged();
				} else if (key == 1) {
					voice_files.remove(voice_files.indexOf(value));
					imgs.remove(p);
					type.remove(p);
					mAdapter.notifyDataSetChanged();
				} else if (key == 2) {
					video_files.remove(video_files.indexOf(value));
					imgs.remove(p);
					type.remove(p);
					mAdapter.notifyDataSetChanged();
				}

			}
		});
	}

	private View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_baoliao_add_image:
				pickPhoto();
				break;
			case R.id.btn_baoliao_add_voice:
				// Only one recording is allowed; once one exists the button neither starts nor
				// stops recording.
				if (voice_files.size() >= 1) {
					Toast.makeText(EditBaoLiaoActivity.this, "您只能上传一个音频文件!",
							Toast.LENGTH_SHORT).show();
				} else {
					if (voiceType == 0) {
						recordStartMethod();
						btn2.setText("点击停止录音");
					} else if (voiceType == 1) {
						recordStopMethod();
						btn2.setText("按住录音");
					}

				}

				break;
			case R.id.btn_baoliao_add_video:
				// Only one video may be attached, so further picks are refused before the chooser
				// opens.
				if (video_files.size() >= 1) {
					Toast.makeText(EditBaoLiaoActivity.this, "您只能上传一个视频文件!",
							Toast.LENGTH_SHORT).show();
				} else {
					pickVideo();
				}

				break;
			}
		}
	};

	/** 上传或拍摄图片 */
	private void pickPhoto() {
		CharSequence[] items = { "相册", "相机" };
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("选择图片来源")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 opens a content picker for images; item 1 makes the camera write
						// to a new timestamped file in the upload cache directory.
						if (which == 0) {
							Intent intent = new Intent();
							/* 开启Pictures画面Type设定为image */
							intent.setType("image/*");
							/* 使用Intent.ACTION_GET_CONTENT这个Action */
							intent.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intent, SELECT_FROM_GALLERY);
						} else {
							File out = new File(AppConfig.CACHE_UPLOAD_IMAGES_DIR,
									System.currentTimeMillis() + "_small.jpg");
							// 根据指定的来源Uri存放拍到的图片

							outputFileUri = Uri.fromFile(out);
							Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
							startActivityForResult(pictureIntent, IMAGE_TAKE_RESULT);
						}
					}
				}).create();
		dialog.show();
	}

	private void pickVideo() {
		CharSequence[] items = { "本地视频", "摄像" };
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("选择图片来源")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent();
							/* Type设定为video */
							intent.setType("video/*");
							/* 使用Intent.ACTION_GET_CONTENT这个Action */
							intent.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intent, SELECT_FROM_VIDEO);
						} else {
							Intent pickupIntent = new Intent();
							pickupIntent.setAction("android.media.action.VIDEO_CAPTURE");
							// Quality extra 0 asks the capture app for low-quality video.
							pickupIntent.putExtra("android.intent.extra.videoQuality", 0);
							startActivityForResult(pickupIntent, REQUEST_CAPTURE_VIDEO);
						}
					}
				}).create();
		dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every branch requires RESULT_OK; a cancelled pick adds nothing, but control still
		// reaches the adapter refresh below.
		if (resultCode == RESULT_OK && requestCode == SELECT_FROM_GALLERY) {
			// data.getData值为内容地址
			Uri uri = data.getData();
			Log.e("uri", uri.toString());
			try {
				// The path comes from getRealPath, and the image is then added to image_files, to
				// type under key 0 and to imgs, so all three grow together.
				String imagePath = getRealPath(uri);
				imageFile = new File(imagePath);

				image_files.add(imageFile);
				Bitmap bitmap = BitmapUtils.compressBitmap(imagePath, 100);
				ImageFiles item = new ImageFiles("image", "", bitmap);
				Map<Integer, File> m = new HashMap<Integer, File>();
				m.put(0, imageFile);
				type.add(m);
				imgs.add(item);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (resultCode == RESULT_OK && requestCode == SELECT_FROM_VIDEO) {
			// data.getData值为内容地址
			Uri uri = data.getData();
			Log.e("uri", uri.toString());

			try {
				String videoPath = getRealPath(uri);
				videoFile = new File(videoPath);

				video_files.add(videoFile);
				// The thumbnail is the platform's micro-kind video frame scaled to 100 by 100
				// pixels; OPTIONS_RECYCLE_INPUT frees the intermediate bitmap.
				Bitmap bitmap = ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND), 100, 100,
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				ImageFiles item = new ImageFiles("video", "", bitmap);
				Map<Integer, File> m = new HashMap<Integer, File>();
				m.put(2, videoFile);
				type.add(m);
				imgs.add(item);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (resultCode == RESULT_OK && requestCode == IMAGE_TAKE_RESULT) {
			// The camera wrote the photo to outputFileUri, so that path is used directly instead
			// of the returned Intent.
			Bitmap bitmap = BitmapUtils.compressBitmap(outputFileUri.getPath(),
					100);
			imageFile = new File(outputFileUri.getPath());

			image_files.add(imageFile);
			ImageFiles item = new ImageFiles("image", "", bitmap);
			Map<Integer, File> m = new HashMap<Integer, File>();
			m.put(0, imageFile);
			type.add(m);
			imgs.add(item);

		} else if (resultCode == RESULT_OK && requestCode == REQUEST_CAPTURE_VIDEO) {

			// For a capture, the recording app returns the new video's content URI in the Intent;
			// it is resolved and stored just like a picked video.
			Uri uri = data.getData();

			try {
				String videoPath = getRealPath(uri);
				videoFile = new File(videoPath);

				video_files.add(videoFile);
				Bitmap bitmap = ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND), 100, 100,
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				ImageFiles item = new ImageFiles("video", "", bitmap);
				Map<Integer, File> m = new HashMap<Integer, File>();
				m.put(2, videoFile);
				type.add(m);
				imgs.add(item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The adapter is created on the first result and bound to imgs; later results only notify
		// it, because it shares that same list.
		if (mAdapter == null) {
			mAdapter = new ImageGridViewAdapter(EditBaoLiaoActivity.this, imgs);
			gv_baoliao.setAdapter(mAdapter);

		} else {
			mAdapter.notifyDataSetChanged();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Queries the content resolver for the DATA column of the URI and returns the value from the
	 * first row. The images DATA column name also works for videos, because both media tables name
	 * the column the same. A null cursor or an empty result throws here, and the callers catch it.
	 */
	public String getRealPath(Uri uri) {
		ContentResolver cr = getContentResolver();
		String[] proj = { MediaStore.Images.Media.DATA };
		// 查询媒体库中该Uri对应的文件路径
		Cursor cursor = cr.query(uri, proj, null, null, null);
		// 获得路径列的索引值
		int index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

		// 将光标移至开头 ，这个很重要，不小心很容易引起越界
		cursor.moveToFirst();
		// 最后根据索引值获取图片路径
		return cursor.getString(index);
	}

	/**
	 * Builds one multipart request from the user id, the content and the phone number of
	 * appContext.user. Files are keyed image0.., video0.. and audio0.. by their list index, and
	 * the request is posted asynchronously. A file that cannot be opened is skipped with a printed
	 * stack trace, and the request goes out without it.
	 */
	public void savaBaoLiao(String url, String content) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("user_id", appContext.user.getId());
		params.put("content", content);
		params.put("phone_number", appContext.user.getMobile_phone_number());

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

		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				// The loading dialog is shown when the request starts and dismissed in both
				// outcome callbacks.
				loadingDialog = new LoadingDialog(EditBaoLiaoActivity.this);
				loadingDialog.setLoadText("正在上传中...");
				loadingDialog.show();
				super.onStart();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1,
					String responseString) {

				System.out.println(responseString);
				// On success the text, thumbnails and file lists are cleared and the screen
				// finishes; on failure everything is kept so the user can confirm again.
				et_edit_content.setText("");
				imgs.clear();
				image_files.clear();
				video_files.clear();
				voice_files.clear();
				mAdapter.notifyDataSetChanged();
				loadingDialog.dismiss();
				Toast.makeText(EditBaoLiaoActivity.this, "发布成功",
						Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1,
					String responseString, Throwable arg3) {
				System.out.println("失败");
				loadingDialog.dismiss();
				Toast.makeText(EditBaoLiaoActivity.this, "发布失败",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Releases a recorder still held when the screen closes during a recording;
		// recordStopMethod nulls the field after its own release.
		if (mediarecorder != null) {
			mediarecorder.release();
			mediarecorder = null;
		}
		super.onDestroy();
	}

	public void getUserInfo() {
		if (!PrefUtils.getCacheLoginState()) {
			Intent intent = new Intent(this, Login.class);
			startActivity(intent);
		}
	}

	/**
	 * Records microphone audio in the default format into a timestamped .amr file under
	 * AppConfig.VOICE_DIR and stores the start time used for the duration label.
	 */
	private void recordStartMethod() {
		voiceType = 1;
		try {
			recordFile = new File(AppConfig.VOICE_DIR,
					System.currentTimeMillis() + ".amr");

			mediarecorder = new MediaRecorder();
			mediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mediarecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

			mediarecorder.setOutputFile(recordFile.getAbsolutePath());
			mediarecorder.prepare();
			mediarecorder.start();
			startTime = System.currentTimeMillis();
			Toast.makeText(this, "开始录音……", Toast.LENGTH_SHORT).show();

		} catch (IOException e) {
			e.printStackTrace();

		}
	}

	private void recordStopMethod() {
		try {
			if (recordFile != null) {
				mediarecorder.stop();
				mediarecorder.release();
				endTime = System.currentTimeMillis();
				// Gives the duration in seconds with one decimal: a start of 1000 ms and an end of
				// 4250 ms gives 3.25, which "#.0" formats as 3.2 under DecimalFormat's default
				// HALF_EVEN rounding, and 400 ms formats as ".4".
				double f = (double) (endTime - startTime) / (double) 1000;
				DecimalFormat df = new DecimalFormat("#.0");
				String time = df.format(f);
				recordPath = recordFile.getPath();
				mediarecorder = null;
				// The recording joins voice_files, type under key 1, and imgs with a fixed voice
				// icon and the duration as its label, keeping the grid lists aligned.
				voice_files.add(recordFile);
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.voice);
				ImageFiles item = new ImageFiles("voice", time + "秒", bitmap);
				Map<Integer, File> m = new HashMap<Integer, File>();
				m.put(1, recordFile);
				type.add(m);
				imgs.add(item);
				if (mAdapter == null) {
					mAdapter = new ImageGridViewAdapter(
							EditBaoLiaoActivity.this, imgs);
					gv_baoliao.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				voiceType = 0;

				Toast.makeText(this, "完成录音！", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
