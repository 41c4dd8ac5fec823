/*
 * Runs a camera screen with two modes chosen by mScanModel. In the QR mode each preview frame goes
 * to a ZBar ImageScanner, and an accepted symbol opens another activity. In the photo mode one
 * preview frame is turned into a bitmap, cropped to the box drawn by DrawImageView, saved as a
 * JPEG and uploaded. onStart opens the camera and attaches CameraPreview with previewCb and
 * autoFocusCB; onStop releases the camera and empties the preview container. The flags
 * barcodeScanned and isUploadFinish are shared between the preview callback and the work it
 * starts, so only one result or one upload is in progress at a time.
 */
package com.sydavex.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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

import com.sydavex.api.ApiClient;
import com.sydavex.app.AppConfig;
import com.sydavex.bean.Result;
import com.sydavex.commons.UIHelper;
import com.sydavex.commons.VibratorUtil;
import com.sydavex.ui.HTML5Web;
import com.sydavex.ui.Login;
import com.sydavex.ui.R;
import com.sydavex.ui.ScanResult;
import com.sydavex.ui.base.BaseFragment;
import com.sydavex.widget.CameraPreview;
import com.sydavex.widget.DrawImageView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

/**
 * 
 * Title: 扫描
 *
 */
public class ScanFragment extends BaseFragment implements View.OnClickListener{

	private Camera mCamera;   
	private CameraPreview mPreview;   
	private Handler autoFocusHandler;   
	/* 图像收缩倍数 */
	private int mSpe;   
	private ImageScanner scanner;
	/**
	 * Set once a symbol is accepted so later frames skip decoding; onResume clears it when the
	 * fragment returns from the activity it launched.
	 */
	private boolean barcodeScanned = false;   
	/**
	 * Gates doAutoFocus; releaseCamera clears it together with removing the posted runnable.
	 */
	private boolean previewing = true;
	
	private FrameLayout preview;
	private TextView title,photoText,qrText;
	private DrawImageView mDraw;   // 绘制扫描框、扫描线
	private HashMap<String, String> map;
	private TextView scanFalse;
	private ImageView photoImage,qrImage;
	private WindowManager wm ;
	
	private ImageButton right;
	private View view;
	private RelativeLayout scanModel;
	
	/**
	 * Current mode, compared against DrawImageView.DRAW_QR_CORD and DRAW_TAKE_ICON; it is also the
	 * divisor that gives mSpe.
	 */
	private int mScanModel;
	private int width,height;
	/**
	 * Centre of the crop box in screen pixels, set by setScanModel and read by the photo branch of
	 * previewCb.
	 */
	private int centerX,centerY;
	static {   
		// ZBar's native code needs iconv, so it is loaded when the class loads, before any
		// ImageScanner exists; if the library is missing, class loading fails with
		// UnsatisfiedLinkError.
		System.loadLibrary("iconv");   
	} 
	
	
	
	/**
	 * Counts rejected uploads in a row; onPostExecute raises it up to COUNT_MAX and then resets it
	 * to zero.
	 */
	private int count = 0;
	private final int COUNT_MAX = 4;
	/**
	 * Delay in milliseconds between one autofocus finishing and the next request.
	 */
	private int autoTime= 1*1000;
	/**
	 * True while a saved crop is being written or uploaded; previewCb drops photo-mode frames
	 * until onPostExecute sets it back.
	 */
	private boolean isUploadFinish = false;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.scan, container, false);
		// A nonzero type locks onStart into that mode and hides the mode chooser; zero starts in
		// QR mode.
		type = this.getArguments().getInt("type",0);
		initalView();
		return view;
	}
	private int type;
	private void initalView(){
		
		// Without a user the login screen opens and no views are bound, so preview stays null and
		// onStart skips camera setup.
		if (mActivity.appContext.user == null) {
			mActivity.nextActivity(Login.class);
		}else{
			autoFocusHandler = new Handler();   
			scanner = new ImageScanner();   
			// A density of 3 on both axes makes ZBar scan every third line and column, so each
			// frame takes less work.
			scanner.setConfig(0, Config.X_DENSITY, 3);   
			scanner.setConfig(0, Config.Y_DENSITY, 3);
			
			
			right = (ImageButton) view.findViewById(R.id.right);
			right.setVisibility(android.view.View.INVISIBLE);
			title = (TextView) view.findViewById(R.id.title);
			title.setText(R.string.scan_qrcode_title);
			
			preview = (FrameLayout) view.findViewById(R.id.cameraPreview);
			wm = mActivity.getWindowManager(); 
			// Screen size in pixels, used to size the overlay and to scale captured frames to the
			// same coordinates.
			width = wm.getDefaultDisplay().getWidth();
			height = wm.getDefaultDisplay().getHeight();
			
			scanModel = (RelativeLayout) view.findViewById(R.id.scanModel);
			qrImage = (ImageView) view.findViewById(R.id.qrImage);
			qrText = (TextView) view.findViewById(R.id.qrText);
			photoImage = (ImageView) view.findViewById(R.id.photoImage);
			photoText = (TextView) view.findViewById(R.id.photoText);
			qrImage.setOnClickListener(this);
			photoImage.setOnClickListener(this);
			scanFalse = (TextView)view.findViewById(R.id.scanFalse);
			scanFalse.setVisibility(View.INVISIBLE);
			scanFalse.setOnClickListener(this);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	private void setScanModel(int scanModel){
		mScanModel = scanModel;
		// Half the side of the crop box. For example, a 1080-pixel-wide screen and a model value
		// of 3 give mSpe 360 and a box 720 pixels square.
		mSpe = width / scanModel;
		qrImage.setImageResource(R.drawable.scan_model_qr);
		qrText.setTextColor(Color.WHITE);
		photoImage.setImageResource(R.drawable.scan_model_photo);
		photoText.setTextColor(Color.WHITE);
		
		if(mScanModel==DrawImageView.DRAW_QR_CORD){
			title.setText(R.string.scan_qrcode_title);
			qrImage.setImageResource(R.drawable.scan_model_qr_pressed);
			qrText.setTextColor(Color.GREEN);
		}
		else if(mScanModel==DrawImageView.DRAW_TAKE_ICON){
			title.setText(R.string.scan_mark_title);
			photoImage.setImageResource(R.drawable.scan_model_photo_pressed);
			photoText.setTextColor(Color.GREEN);
		}
		
		// The old overlay is removed first, so repeated mode switches don't stack DrawImageView
		// layers.
		if(mDraw!=null&&preview!=null)
			preview.removeView(mDraw);
		mDraw = new DrawImageView(mActivity, width, height,mSpe);
		
		centerX = width/2;
		// Sits 30 pixels above the screen's vertical middle; for a height of 1920 this gives 930.
		centerY = (height-60)/2;
		
		if(preview!=null)
			preview.addView(mDraw);
	}
	@Override
	public void onStart() {
		if(preview==null){ // 未登录时initalView没有初始化视图
			super.onStart();
			return;
		}
		// The camera is opened only when none is held. onStop releases it and sets mCamera to
		// null, so every start opens it again.
		if(mCamera==null){
			previewing = true;
			mCamera = getCameraInstance(); 
			if(mCamera==null)
				UIHelper.showToast(mActivity, "无法打开摄像头");
			mPreview = new CameraPreview(mActivity, mCamera, previewCb, autoFocusCB);   
			preview.addView(mPreview);
		}
		if(type!=0){
			setScanModel(type);
			scanModel.setVisibility(android.view.View.GONE);
		}else{
			setScanModel(DrawImageView.DRAW_QR_CORD);
		}
		super.onStart();
	}

	public void onStop() {
		super.onStop();
		releaseCamera();
		if(mPreview!=null){
			preview.removeAllViews();
			mPreview = null;
		}
	}

	public void onPause() {
		super.onPause();
	}
	public void onDestroy(){
		super.onDestroy();
		if(scanner!=null){
			scanner.destroy();
			scanner = null;
		}
		if(autoFocusHandler!=null)
			autoFocusHandler .removeCallbacksAndMessages(null);
	}
	
	/**
	 * OnResume
	 */
	public void onResume() {
		super.onResume();
		barcodeScanned = false;
	}
	
	/**
	 * 初始化Camera
	 * @return
	 */
	public static Camera getCameraInstance(){   
		Camera c = null;   
		try {   
			// Opens the default camera. Any exception is swallowed: if open fails the result is
			// null, and if a later parameter step fails the opened camera is still returned.
			c = Camera.open();
			Camera.Parameters parameters = c.getParameters();
			// Asks for three preview frames per second, which limits how often previewCb decodes
			// or captures.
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
			// The posted focus runnable and the preview callback are removed before release, so
			// neither reaches the released camera.
			autoFocusHandler.removeCallbacks(doAutoFocus);
			mCamera.setPreviewCallback(null);   
			mCamera.release();
			mCamera = null;
		}   
	}   
	
	/**
	 * 自动聚焦
	 */
	private Runnable doAutoFocus = new Runnable() {   
		public void run() {   
			// Together with autoFocusCB this forms a loop: each finished focus posts this runnable
			// after autoTime, and the runnable asks for focus again.
			if (previewing)   
				mCamera.autoFocus(autoFocusCB);   
		}   
	};   

	
	
	/**
	 * 预览回调
	 */
	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {	
			System.out.println("isUploadFinish = "+isUploadFinish);
			System.out.println("开始扫描");
			if(mScanModel==DrawImageView.DRAW_QR_CORD){
				if (!barcodeScanned) {
					
					Camera.Parameters parameters = camera.getParameters();   
					Camera.Size size = parameters.getPreviewSize();   
					
					// Y800 tells ZBar the buffer is 8-bit luminance; an NV21 frame begins with its
					// full luminance plane, which is what gets scanned.
					Image barcode = new Image(size.width, size.height, "Y800"); 
					barcode.setData(data);   
					 int result = scanner.scanImage(barcode);   
					// scanImage returns the number of symbols decoded, so 0 means nothing was
					// found in this frame.
					if (result != 0) {   
						SymbolSet syms = scanner.getResults();
						for (Symbol sym : syms) {
							System.out.println("----sym.getData()----"+sym.getData());
							// Text containing the fixed marker opens the shop page in HTML5Web
							// with the user's id; other non-numeric text is passed to ScanResult.
							if(sym.getData().contains("sydavex")){
								VibratorUtil.Vibrate(mActivity, 100); 
								barcodeScanned = true ;
								map = new HashMap<String, String>();
								map.put("title", "商城");
								map.put("url", "http://shop.example/ec-web/login?userid="+mActivity.appContext.user.getId());
								mActivity.nextActivity(HTML5Web.class,"map",map);
							}else{
								
								// Purely numeric codes are ignored and scanning continues on the
								// next frame.
								if(isNum(sym.getData())){
									barcodeScanned = false;	
								}else{
									VibratorUtil.Vibrate(mActivity, 100); 
									barcodeScanned = true ;
									mActivity.nextActivity(ScanResult.class,"scan_result",sym.getData());
								}
							}
						}   
					}else{
						barcodeScanned = false ;
					}
				}
			}
			else if(mScanModel==DrawImageView.DRAW_TAKE_ICON){
				if(mActivity.appContext.user==null)
					return;
				// While an upload is pending, every frame returns here, so only one crop is
				// captured at a time.
				if(isUploadFinish)
					return;
				Camera.Parameters parameters = camera.getParameters();
				int width = parameters.getPreviewSize().width;
				int height = parameters.getPreviewSize().height;
				
				int imageFormat = parameters.getPreviewFormat();
				Log.i("map", "Image Format: " + imageFormat);
				
				Log.i("CameraPreviewCallback", "data length:" + data.length);
				
				// Only NV21 frames are converted; frames in any other format are skipped without
				// capture.
				if (imageFormat == ImageFormat.NV21) {
					Rect rect = new Rect(0, 0, width, height); 
					YuvImage yuvImg = new YuvImage(data, ImageFormat.NV21, width, height, null); 
					ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
					if (yuvImg.compressToJpeg(rect, 100, baos)) { 
						//保存图片
						Bitmap image = BitmapFactory.decodeByteArray(baos.toByteArray(),0, baos.size());
						Matrix matrix = new Matrix(); 
						// The frame is turned a quarter turn and then stretched to screen size, so
						// the crop can use the same screen coordinates as the overlay.
						matrix.postRotate(90);
						Bitmap rotaBitmap = Bitmap.createBitmap(image, 0, 0, yuvImg.getWidth(), yuvImg.getHeight(), matrix, false); 
						// 缩放到屏幕尺寸
						Bitmap sizeBitmap = Bitmap.createScaledBitmap(rotaBitmap, ScanFragment.this.width, ScanFragment.this.height, true);
						
						// Cuts a square of side 2*mSpe centred on (centerX, centerY). With mSpe
						// 360 and centre (540, 930), it spans x 180 to 900 and y 570 to 1290.
						Bitmap rectBitmap = Bitmap.createBitmap(sizeBitmap,centerX-mSpe,centerY-mSpe, mSpe * 2,mSpe * 2);
						VibratorUtil.Vibrate(mActivity, 100); 
						saveJpeg(rectBitmap);
					}
				}
			}
		} 
	};
	public Bitmap Bytes2Bimap(byte[] b) {       
		// An empty array gives null instead of being decoded.
		if (b.length != 0) {       
			return BitmapFactory.decodeByteArray(b, 0, b.length);       
		}       
		else {       
			return null;       
		}
	}   
	/**
	 * 自动聚焦回调
	 */
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {   
		public void onAutoFocus(boolean success, Camera camera) {   
			// Called after every focus attempt, whether it succeeded or not, so focusing repeats
			// about once per second.
			autoFocusHandler.postDelayed(doAutoFocus, autoTime);   
		}   
	};  

	
	
	/**
	 * 判断是不是纯数字条码
	 * @param data
	 * @return
	 */
	protected boolean isNum(String data){
		// Matches strings made only of ASCII digits; because of the star, an empty string also
		// matches.
		Pattern pattern = Pattern.compile("^[0-9]*$");
		Matcher matcher = pattern.matcher(data);
		return matcher.matches();
	}  
	
	/**
	 * Copies a 240 by 240 block of luminance bytes. Reading starts at offset 40 and moves forward
	 * 320 bytes per row.
	 */
	public Bitmap renderCroppedGreyscaleBitmap(byte[] yuvData) {
		int width = 240;
		int height = 240;
		int[] pixels = new int[width * height];
		byte[] yuv = yuvData;
		int inputOffset = 40;
		for (int y = 0; y < height; y++) {
			int outputOffset = y * width;
			for (int x = 0; x < width; x++) {
				int grey = yuv[inputOffset + x] & 0xff;
				// Repeats the byte into red, green and blue with full alpha; for example, grey
				// 0x80 becomes 0xFF808080.
				pixels[outputOffset + x] = 0xFF000000 | (grey * 0x00010101);
			}
			inputOffset += 320;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
	/**
	 * Each mode button rebuilds the overlay and the title through setScanModel.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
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
	
	/**
	 * 保存jpg图片
	 */
	public void saveJpeg(Bitmap bm){    
		// Set first, so frames that arrive during the file write and the upload return early in
		// previewCb.
		isUploadFinish = true;
		String savePath=null;    
		File folder=null;    
		savePath = AppConfig.CACHE_UPLOAD_IMAGES_DIR+"/";  
		folder = new File(savePath);    
		if(!folder.exists()) //如果文件夹不存在则创建    
			folder.mkdir();//创建文件夹    
		long dataTake = System.currentTimeMillis();   
		// The file name is the current time in milliseconds.
		String jpegName = savePath+dataTake+".jpg";    
		Log.i("ZBAR","saveJpeg:jpegName--"+jpegName);   
		try {    
			FileOutputStream fout = new FileOutputStream(jpegName);    
			BufferedOutputStream bos = new BufferedOutputStream(fout);    
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);    
			bos.flush();    
			bos.close(); 
			// The upload starts only after the stream is closed, so the background task reads a
			// complete file.
			uploadPicture(jpegName);
			Log.i("ZBAR","saveJpeg：存储完毕！");    
		} catch (IOException e) {    
			Log.i("ZBAR","saveJpeg:存储失败！");    
			e.printStackTrace();    
		}
	} 
	/**
	 * 图片上传
	 * @param fileName
	 */
	private void uploadPicture(final String fileName) {
		new AsyncTask<Object, Void,Result>(){

			@Override
			protected Result doInBackground(Object... params) {
				// Stays null if the upload throws; onPostExecute treats null as a network failure.
				Result result = null;
				try {  
					File tempSmall = new File(fileName);
					result = ApiClient.uploadRectPhoto(mActivity.appContext, tempSmall);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;  
			}

			@Override
			protected void onPostExecute(Result result) {
				// Cleared before the result is handled, so the next preview frame can capture
				// again.
				isUploadFinish = false;
				if(result!=null){
					if (!result.isSucces) {
						// Four failures raise count from 0 to 4. On the fifth failure count is 4,
						// so it resets and the game page opens anyway; the toast is shown every
						// time.
						if(count<COUNT_MAX){
							count++;
						}else {
							count = 0;
							scanFalse.setVisibility(View.INVISIBLE);
							map = new HashMap<String, String>();
						map.put("title", "游戏");
						map.put("url", "http://api.example:9080/sydavex/mobile/hudong/toYouxiJsp?userid="+mActivity.appContext.user.getId());
						mActivity.nextActivity(HTML5Web.class,"map",map);
						}
						UIHelper.showToast(mActivity, result.messge);
					}else{
						map = new HashMap<String, String>();
						map.put("title", "游戏");
						map.put("url", "http://api.example:9080/sydavex/mobile/hudong/toYouxiJsp?userid="+mActivity.appContext.user.getId());
						mActivity.nextActivity(HTML5Web.class,"map",map);
					}
				}else{
					UIHelper.showToast(mActivity, "网络状态似乎不太好.");
				}
			}
		}.execute();
	}
	
}
