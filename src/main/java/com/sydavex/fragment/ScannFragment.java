/*
 * Runs a camera screen with two modes: decoding barcodes from preview frames with the zbar
 * scanner, or cutting the framed square out of a frame, saving it as a JPEG and uploading it.
 * Frames arrive in previewCb, which acts only after MOTIONLESS ms have passed since the last shake
 * reported by the shake listener. A decoded code opens a login, web or result screen, and an
 * upload runs in an AsyncTask whose answer opens a web page or counts a failure. The camera is
 * opened in initalView or onStart and released in onStop, and setScanModel must run after the
 * views exist because it rebuilds the overlay and the crop geometry.
 */
package com.sydavex.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydavex.api.ApiClient;
import com.sydavex.app.AppConfig;
import com.sydavex.ui.Login;
import com.sydavex.ui.MainActivity;
import com.sydavex.ui.R;
import com.sydavex.ui.ScanResult;
import com.sydavex.ui.Web;
import com.sydavex.ui.base.BaseFragment;
import com.sydavex.widget.CameraPreview;
import com.sydavex.widget.DrawImageView;
import com.sydavex.widget.ShakeListener;
import com.sydavex.commons.VibratorUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ScannFragment extends BaseFragment implements View.OnClickListener {
	static {
		// Loads the native iconv library once, when the class is first used, so it is present
		// before any ImageScanner is built.
		System.loadLibrary("iconv");
	}

	private View view;
	private WindowManager wm;

	private DrawImageView mDraw;

	private ImageScanner scanner;
	private ShakeListener mShakeListener;
	private Camera mCamera;
	private CameraPreview mPreview;
	private Handler autoFocusHandler;
	private ImageView qrImage,photoImage;
	private TextView qrText,photoText;
	private FrameLayout preview;
	private RelativeLayout scanModel;
	private TextView title;
	private ImageButton right;
	private TextView scanFalse;

	/**
	 * The mode value also divides the screen width in setScanModel to give mSpe.
	 */
	private int mScanModel; // 3=>二维扫描   5=>试装
	private int mSpe; // 中间识别框的的一半边长

	/**
	 * count holds consecutive failed uploads and COUNT_MAX is how many are tolerated before the
	 * web page opens anyway; centerX and centerY are the crop centre in screen pixels.
	 */
	private int width,height,centerX,centerY,count = 0,COUNT_MAX = 4;
	private int autoTime = 1000;// 自动对焦的延迟时间

	private static final int MOTIONLESS = 3000;// 设定时间隔数

	/**
	 * Set once a code has been handled and cleared only by a shake, so one code is not handled
	 * again on every later frame.
	 */
	private boolean barcodeScanned = false;
	private boolean previewing = true;
	private Intent intent = null;
	private HashMap<String, String> map;
	/**
	 * Frames are ignored until overMotionTime minus startMotionTime reaches MOTIONLESS; a shake
	 * resets startMotionTime.
	 */
	private long startMotionTime, overMotionTime;// 开始运动、过了静止时间
	/**
	 * True while a photo is being saved or uploaded, so later frames do not start a second upload.
	 */
	private boolean isUploadFinish = false;
	private AppConfig appConfig ;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.scan, container,false);
		initalView();
		return view;
	}

	private void initalView() {
		autoFocusHandler = new Handler();
		mCamera = getCameraInstance();
		appConfig = AppConfig.getAppConfig(mActivity);

		right = (ImageButton) view.findViewById(R.id.right);
		right.setVisibility(View.INVISIBLE);
		title = (TextView) view.findViewById(R.id.title);
		title.setText(R.string.scan_title);

		scanner = new ImageScanner();
		// With density 3 on both axes, zbar scans every third row and column, which is faster but
		// can miss very small codes.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);

		mPreview = new CameraPreview(mActivity, mCamera, previewCb, autoFocusCB);
		preview = (FrameLayout)view.findViewById(R.id.cameraPreview);
		preview.addView(mPreview);

		wm = mActivity.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();

		scanModel = (RelativeLayout)view.findViewById(R.id.scanModel);
		qrImage = (ImageView)view.findViewById(R.id.qrImage);
		qrText = (TextView)view.findViewById(R.id.qrText);
		photoImage = (ImageView)view.findViewById(R.id.photoImage);
		photoText = (TextView)view.findViewById(R.id.photoText);
		qrImage.setOnClickListener(this);
		photoImage.setOnClickListener(this);
		scanFalse = (TextView)view.findViewById(R.id.scanFalse);
		scanFalse.setVisibility(View.INVISIBLE);
		scanFalse.setOnClickListener(this);

		mShakeListener = new ShakeListener(mActivity,1);
		mShakeListener.setOnShakeListener(new shakeLitener());
		startMotionTime = System.currentTimeMillis();
		// A nonzero type locks the screen into that mode and hides the mode switcher; with no
		// logged-in user the login screen is opened at once.
		int type = getArguments().getInt("type",0); // 传入type时直接进入指定模式并隐藏模式切换
		if(type != 0){

			setScanModel(type);
			scanModel.setVisibility(View.GONE);
			if(mActivity.appContext.user == null){
				mActivity.nextActivity(Login.class);
			}

		}else{
			setScanModel(DrawImageView.DRAW_QR_CORD);
		}

	}


	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {

		public void onPreviewFrame(byte[] data, Camera camera) {

			overMotionTime = System.currentTimeMillis();
			System.out.println("overMotionTime-startMotionTime = "
					+ (overMotionTime - startMotionTime));
			System.out.println("isUploadFinish = " + isUploadFinish);

			// Example: with MOTIONLESS at 3000 ms, a shake at t=10000 lets frames be processed
			// from t=13000 on.
			if (overMotionTime - startMotionTime >= MOTIONLESS) {
				System.out.println("开始扫描");
				if (mScanModel == DrawImageView.DRAW_QR_CORD && !barcodeScanned) {
					Camera.Parameters parameters = camera.getParameters();
					Camera.Size size = parameters.getPreviewSize();
					// Y800 is a single-plane grey format, so zbar reads only the first
					// width*height bytes of the frame, which in NV21 is the luminance plane.
					Image barcode = new Image(size.width, size.height, "Y800");
					barcode.setData(data);
					int result = scanner.scanImage(barcode);
					if (result != 0) {
						SymbolSet syms = scanner.getResults();
						for (Symbol sym : syms) {
							VibratorUtil.Vibrate(mActivity, 100);
							System.out.println("----sym.getData()----"
									+ sym.getData());
							// A code containing the marker text needs a logged-in user: without
							// one the login screen opens, with one a web page is opened with the
							// user id appended to its address.
							if(sym.getData().contains("sydavex") && mActivity.appContext.user == null){
								intent = new Intent(mActivity, Login.class);
							}else if(sym.getData().contains("sydavex")){
								map = new HashMap<String, String>();
								map.put("title", "商城");
								map.put(
										"url",
										"http://app.example:8181/ec-web/login?userid="
												+ mActivity.appContext.user
												.getId());
								intent = new Intent(mActivity, Web.class);
								intent.putExtra("map", map);
							}else{
								intent = new Intent(mActivity,ScanResult.class);
                    	        intent.putExtra("scan_result", sym.getData());
							}
							mActivity.startActivity(intent);
							// Every symbol in the set starts an activity before the flag is set,
							// so the flag only stops later frames.
							barcodeScanned = true;

						}
					}
				} else if (mScanModel == DrawImageView.DRAW_TAKE_ICON) {
					// Photo mode needs a logged-in user because uploadPicture builds its follow-up
					// address from the user id.
					if (mActivity.appContext.user != null  && !isUploadFinish) {

						Camera.Parameters parameters = camera.getParameters();
						int imageFormat = parameters.getPreviewFormat();
						Log.i("map", "Image Format: " + imageFormat);
						Log.i("CameraPreviewCallback", "data length:"
								+ data.length);
						// 判断摄像头图像格式，格式正确才进行处理
						if (imageFormat == ImageFormat.NV21) {

							int w = parameters.getPreviewSize().width;
							int h = parameters.getPreviewSize().height;
							// 转换data为YuvImage，并压缩图片品质输出到ByteArrayOutputStream
							Rect rect = new Rect(0, 0, w, h);
							// NV21 frames are turned into a JPEG and then decoded, since Bitmap
							// cannot be built from YUV bytes directly.
							YuvImage img = new YuvImage(data, ImageFormat.NV21,
									w, h, null);
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							if (img.compressToJpeg(rect, 100, baos)) {

								Bitmap image = BitmapFactory.decodeByteArray(
										baos.toByteArray(), 0, baos.size());

								Matrix matrix = new Matrix();
								// The frame is rotated by 90 degrees to portrait and stretched to
								// the full screen size so that the crop coordinates line up with
								// the overlay drawn in screen pixels.
								matrix.postRotate(90);
								Bitmap rotaBitmap = Bitmap.createBitmap(image, 0, 0,
										img.getWidth(), img.getHeight(), matrix, false);
								Bitmap sizeBitmap = Bitmap.createScaledBitmap(
										rotaBitmap, width, height, true);
								// 矩形框区域图像
								Bitmap rectBitmap = Bitmap.createBitmap(sizeBitmap,
										centerX - mSpe, centerY - mSpe,
										 mSpe * 2, mSpe * 2);
								VibratorUtil.Vibrate(mActivity, 100);
								saveJpeg(rectBitmap);
							}

						}
					}
				}
			}
		}
	};


	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			// Each finished autofocus schedules the next one autoTime ms later, keeping the lens
			// refocusing in a loop while previewing stays true.
			autoFocusHandler.postDelayed(doAutoFocus, autoTime);
		}
	};

	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			// releaseCamera clears previewing and removes this runnable, so autofocus is not
			// called after the camera is released.
			if (previewing)
				mCamera.autoFocus(autoFocusCB);
		}
	};

	public void saveJpeg(Bitmap bm) {
		// Set before any file work so that frames arriving during the save and the upload are
		// skipped; onPostExecute clears it.
		isUploadFinish = true;
		String savePath = AppConfig.CACHE_UPLOAD_IMAGES_DIR + "/";
		File folder = new File(savePath);
		if (!folder.exists()) {
			folder.mkdir();
		}
		long dataTake = System.currentTimeMillis();
		// Files are named by the current time in milliseconds, so two saves within the same
		// millisecond would share a name.
		String jpegName = savePath + dataTake + ".jpg";
		Log.i("ZBAR", "saveJpeg:jpegName--" + jpegName);
		try {
			FileOutputStream fout = new FileOutputStream(jpegName);
			BufferedOutputStream bos = new BufferedOutputStream(fout);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
			// The upload starts only after the stream is flushed and closed, so the background
			// task reads a complete file.
			uploadPicture(jpegName);
			Log.i("ZBAR", "saveJpeg：存储完毕！");
		} catch (IOException e) {
			Log.i("ZBAR", "saveJpeg:存储失败！");
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	private void setScanModel(int scanModel) {

		this.mScanModel = scanModel;
		// Example: a width of 1080 with mode value 3 gives mSpe 360, a 720-pixel box; with 5 it
		// gives 216.
		mSpe = width / scanModel;

		qrImage.setImageResource(R.drawable.scan_model_qr);
		qrText.setTextColor(0xFFFFFFFF);
		photoImage.setImageResource(R.drawable.scan_model_photo);
		photoText.setTextColor(0xFFFFFFFF);

		if (mScanModel == DrawImageView.DRAW_QR_CORD) {
			title.setText(R.string.scan_title);
			qrImage.setImageResource(R.drawable.scan_model_qr_pressed);
			qrText.setTextColor(0xFF00FF00);
		} else if (mScanModel == DrawImageView.DRAW_TAKE_ICON) {
			title.setText(R.string.taibiao_title);
			photoImage.setImageResource(R.drawable.scan_model_photo_pressed);
			photoText.setTextColor(0xFF00FF00);
		}

		// The overlay is removed and added again last, so it stays drawn above the camera preview,
		// which was added earlier.
		if (mDraw != null && preview != null) {
			preview.removeView(mDraw);
		}
		mDraw = new DrawImageView(mActivity, width,height, mSpe);
		centerX = width / 2;
		// The 60 pixels are left out of the height before halving, which moves the centre up by 30
		// pixels.
		centerY = (height - 60) / 2;
		if(preview != null){
			preview.addView(mDraw);
		}
	}

	@Override
	public void onStart() {
		mShakeListener.start();
		// onStop releases the camera and nulls it, so on return a new camera and a new
		// CameraPreview are built, because the old preview holds the released camera.
		if(mCamera == null){
			previewing = true;
			mCamera = getCameraInstance();
			if(mCamera == null){
				Toast.makeText(mActivity, "无法打开摄像头", Toast.LENGTH_SHORT).show();
			}
			preview.removeView(mPreview);
			mPreview = new CameraPreview(mActivity,
					mCamera, previewCb, autoFocusCB);
			preview.addView(mPreview);
			// Calling setScanModel again puts the overlay back above the new preview and keeps the
			// current mode.
			setScanModel(mScanModel);
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		releaseCamera();
		mShakeListener.stop();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/** 打开摄像头并设置预览参数，失败时返回null */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open();
			Camera.Parameters parameters = c.getParameters();
			// Asks for 3 preview frames per second, which limits how often previewCb does scanning
			// or JPEG work.
			parameters.setPreviewFrameRate(3);
			parameters.setPictureFormat(ImageFormat.JPEG);
			c.setParameters(parameters);
		} catch (Exception e) {
		}
		return c;
	}

	private void releaseCamera() {
		if (mCamera != null) {
			previewing = false;
			// The pending autofocus and the preview callback are removed before release, so
			// neither can touch the camera after it is freed.
			autoFocusHandler.removeCallbacks(doAutoFocus);
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	public Bitmap Bytes2Bimap(byte[] b) {
		// An empty array returns null instead of calling the decoder.
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

	public Bitmap renderCroppedGreyscaleBitmap(byte[] yuvData) {

		int width = 240;
		int height = 240;
		int[] pixels = new int[width * height];
		byte[] yuv = yuvData;
		// Reads a 240x240 grey block from the luminance plane with rows 320 bytes apart; the start
		// offset 40 is (320-240)/2, which centres the block horizontally.
		int inputOffset = 40;
		for (int y = 0; y < height; y++) {
			int outputOffset = y * width;
			for (int x = 0; x < width; x++) {
				int grey = yuv[inputOffset + x] & 0xff;
				// Multiplying by 0x00010101 copies the grey byte into red, green and blue; for
				// grey 0x80 the pixel is 0xFF808080.
				pixels[outputOffset + x] = 0xFF000000 | grey * 0x00010101;
			}
			inputOffset += 320;
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	private class shakeLitener implements ShakeListener.OnShakeListener {

		@Override
		public void onShake() {
			// A shake re-arms QR scanning and restarts the stillness wait.
			barcodeScanned = false;
			startMotionTime = System.currentTimeMillis();
			System.out.println("startMotionTime = " + startMotionTime);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.scanFalse:
			((MainActivity) mActivity).BtnPopAnswer(scanFalse);
			break;
		case R.id.qrImage:
			setScanModel(DrawImageView.DRAW_QR_CORD);
			break;
		case R.id.photoImage:
			setScanModel(DrawImageView.DRAW_TAKE_ICON);
			break;
		default:
			break;
		}
	}

	private void uploadPicture(final String fileName) {

		// The upload runs off the main thread; onPostExecute runs on the main thread, so it may
		// touch views and start activities.
		new AsyncTask<Object, Void, com.sydavex.bean.Result>() {
			@Override
			protected com.sydavex.bean.Result doInBackground(
					Object... params) {
				com.sydavex.bean.Result result = null;
				try {
					File tempSmall = new File(fileName);
					result = ApiClient.uploadRectPhoto(
							mActivity.appContext, tempSmall);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(
					com.sydavex.bean.Result result) {
				// Cleared before the result is checked, so photo capture restarts after both
				// success and failure.
				isUploadFinish = false;
				if (result != null) {
					if (result.isSucces) {
						map = new HashMap<String, String>();
						map.put("title", "游戏");
						map.put("url","http://app.example/mobile/hudong/toYouxiJsp?user_id="
								+ mActivity.appContext.user
								.getId());
						intent = new Intent(mActivity, Web.class);
						intent.putExtra("map", map);
						mActivity.startActivity(intent);
					} else {
						// Example: failures one to four raise count from 0 to 4; the fifth finds
						// count at 4, resets it to 0 and opens the web page anyway, and the
						// message toast is shown in both cases.
						if (count < COUNT_MAX) {
							count++;
						} else {
							count = 0;
							scanFalse.setVisibility(View.INVISIBLE);
							map = new HashMap<String, String>();
							map.put("title", "游戏");
							map.put("url","http://app.example/mobile/hudong/toYouxiJsp?user_id="
											+ mActivity.appContext.user
											.getId());
							intent = new Intent(mActivity, Web.class);
							intent.putExtra("map", map);
							mActivity.startActivity(intent);
						}
						Toast.makeText(mActivity, result.messge,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// A null result means the upload threw or returned nothing, and it is reported
					// as a network problem without changing count.
					Toast.makeText(mActivity,
							"网络状态似乎不太好.",
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	private void deleteJPG(String url) {

		try {
			File file = new File(url);
			// The file is deleted only when it exists, and any exception is logged to standard
			// output instead of thrown.
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			System.out.println("删除异常");
		}

	}

}
