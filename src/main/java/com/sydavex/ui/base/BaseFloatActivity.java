/*
 * Gives each activity that extends it a floating icon, held in appContext and added to the window
 * manager, plus the popup menu the icon opens. onStop hides the icon when the app's process leaves
 * the foreground, and onResume shows it again; appContext.isActive records which state it is in.
 * onResume also rebinds the icon's click so it opens or closes appContext.popWind, and
 * appContext.ispoped records whether the popup is open. Most popup buttons close the popup and
 * start another screen. The answer button fetches a question in the background and shows it in a
 * DialogAnswer; a right choice sends the answer and opens DailyActivity with the returned count.
 */
package com.sydavex.ui.base;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.Toast;

import com.sydavex.api.ApiClient;
import com.sydavex.app.AppContext;
import com.sydavex.app.AppException;
import com.sydavex.bean.Result;
import com.sydavex.bean.User;
import com.sydavex.commons.AssignValueForAttributeUtil;
import com.sydavex.commons.PrefUtils;
import com.sydavex.ui.AccoutManage;
import com.sydavex.ui.DailyActivity;
import com.sydavex.ui.MainActivity;
import com.sydavex.ui.R;
import com.sydavex.ui.ShakeActivity;
import com.sydavex.ui.guide.Splash;
import com.sydavex.widget.DialogAnswer;
import com.sydavex.widget.FloatView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有的启动时候显示的浮动图标，并初始化弹出框等的Activity都继承此类
 */
public class BaseFloatActivity extends BaseActivity {

	/**
	 * Request codes passed to ApiClient.answer.
	 */
	private static final int ANSWER_GET = 0;
	private static final int ANSWER_SEND = 1;
	private DialogAnswer answerDialog;
	/**
	 * Filled by showAnswerDialog with one map per answer row, keyed name and is_right, and handed
	 * to the dialog.
	 */
	private ArrayList<HashMap<String, String>> answerList;
	private HashMap<String, String> map;
	/**
	 * msg holds the msg string from the last answer response read; title holds the
	 * question_content of the last row parsed.
	 */
	private String msg, title;

	/**
	 * Only a recreated activity rebuilds the user (when logged in) from the stored JSON and re-adds
	 * the float view. A fresh start leaves appContext.user and the float view as they are.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			if (PrefUtils.getCacheLoginState()) {
			User user = new User();
			AssignValueForAttributeUtil.JsonToModel(PrefUtils.getUserInfo(),
					user);
			appContext.user = user;
			}
			// createView adds the icon only when appContext.floatView is null, so an icon already
			// kept by appContext is not added a second time.
			createView();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The check covers the whole process, so switching between this app's own activities keeps
		// the icon; only leaving the app hides it and clears isActive so onResume can bring it
		// back.
		if (!isAppOnForeground()) {
			appContext.floatView.setVisibility(View.GONE);
			appContext.isActive = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the icon again after onStop hid it; the null check covers a resume before any
		// float view has been created.
		if (appContext.isActive == false && appContext.floatView != null) {
			appContext.floatView.setVisibility(View.VISIBLE);
			appContext.isActive = true;
		}
		if (appContext.floatView != null) {
			// The listener is set again on each resume so the click acts on the activity now in
			// front; the dismiss listener set in popUpMyOverflow resets ispoped after the popup
			// closes.
			appContext.floatView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (appContext.ispoped == false) {// 未点开，弹出pop
						popUpMyOverflow();
					} else {// 点开了，去除
						appContext.popWind.dismiss();
						appContext.popWind = null;
					}
				}
			});
		}
	}

	/** 当前应用是否运行到前台 */
	public boolean isAppOnForeground() {
		// Returns true only when a running process named like this package has foreground
		// importance; a null process list counts as not foreground.
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 自动装载显示popwindow效果
	 */
	@SuppressWarnings("deprecation")
	public void popUpMyOverflow() {
		// ispoped is set before showing, and the dismiss listener below sets it back to false
		// however the popup closes: by an outside touch, by the icon or by dismissPopWin.
		appContext.ispoped = true;
		LayoutInflater inflater = getLayoutInflater();
		final View popView = inflater.inflate(
				R.layout.action_overflow_popwindow, null);
		appContext.popWind = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		// A background drawable together with outside touch lets a touch outside the popup dismiss
		// it.
		appContext.popWind.setBackgroundDrawable(new BitmapDrawable());
		appContext.popWind.setOutsideTouchable(true);
		appContext.popWind.setAnimationStyle(android.R.style.Animation_Dialog);
		appContext.popWind
				.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		appContext.popWind.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				appContext.ispoped = false;
			}
		});
	}

	/**
	 * Posts a message with the given what code to MainActivity's static handler; BtnPopHome sends
	 * 0 and BtnPopScan sends 1 before both open MainActivity.
	 */
	public void sendHandeler(int what) {
		Message msg = new Message();
		msg.what = what;
		MainActivity.mHandler.sendMessage(msg);
	}

	/**
	 * Click handlers for the popup's buttons; each first closes the popup, then opens its screen.
	 */
	public void BtnPopHome(View view) {
		sendHandeler(0);
		this.dismissPopWin();
		nextActivity(MainActivity.class);
	}

	public void BtnPopScan(View view) {
		sendHandeler(1);
		this.dismissPopWin();
		nextActivity(MainActivity.class);
	}

	public void BtnPopShake(View view) {
		this.dismissPopWin();
		nextActivity(ShakeActivity.class);
	}

	public void BtnPopAnswer(View view) {
		this.dismissPopWin();
		if (appContext.user != null) {
			answerAsync(ANSWER_GET);
		} else {
			Toast.makeText(this, "请登录后再进行口令", Toast.LENGTH_SHORT).show();
		}
	}

	public void BtnPopPersonCenter(View view) {
		this.dismissPopWin();
		nextActivity(AccoutManage.class);
	}

	public void BtnPopHelp(View view) {
		this.dismissPopWin();
		// The popwindow extra tells Splash it came from this popup, so its jump button only
		// finishes instead of saving the entry mode and opening MainActivity.
		nextActivity(Splash.class, "popwindow", "popwindow");
	}

	/**
	 * isAnswer is ANSWER_GET or ANSWER_SEND; it goes to ApiClient.answer and then decides how a
	 * successful Result is handled.
	 */
	private void answerAsync(int isAnswer) {
		new AsyncTask<Void, Void, Result>() {
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog();
			};

			@Override
			protected Result doInBackground(Void... params) {
				Result result = null;
				try {
					try {
						// Waits one second on the background thread before the request, while the
						// loading dialog from onPreExecute stays up.
						Thread.currentThread().sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					result = ApiClient.answer(appContext, isAnswer);
				} catch (AppException e) {
					// An AppException goes to uiHandler with what 0 so its toast is made on the
					// main thread; result stays null, so onPostExecute only closes the loading
					// dialog.
					Message msg = new Message();
					msg.obj = e;
					msg.what = 0;
					uiHandler.sendMessage(msg);
				}
				return result;
			};

			@Override
			protected void onPostExecute(Result result) {
				dismissLoadingDialog();
				if (result != null && result.isSucces) {
					if (isAnswer == ANSWER_GET) {
						showAnswerDialog(result.data);
					} else if (isAnswer == ANSWER_SEND) {
						JSONObject obj;
						try {
							// Reads msg and xiaodian_count from the send response and passes
							// xiaodian_count to DailyActivity as the xiaodian extra; a missing key
							// raises JSONException and no screen opens.
							obj = new JSONObject(result.data);
							msg = obj.getString("msg");
							String xiaodian = obj.getString("xiaodian_count");
							Intent intent = new Intent(
									BaseFloatActivity.this,
									DailyActivity.class);
							intent.putExtra("xiaodian", xiaodian);
							startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else if (result != null) {
					// A failed Result shows its messge text; a null result shows nothing here,
					// because its error was already sent to uiHandler.
					Toast.makeText(BaseFloatActivity.this, result.messge,
							Toast.LENGTH_SHORT).show();
				}
			};

		}.execute();
	}

	/**
	 * Created as a field while the activity is built, so it handles messages on the main thread;
	 * what 0 carries an AppException to toast, and other codes are ignored.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 错误
				AppException e = (AppException) msg.obj;
				e.makeToast(BaseFloatActivity.this);
				break;
			default:
				break;
			}
			super.handleMessage(msg);

		}
	};

	/**
	 * 口令Dialog;
	 * 
	 * @param json
	 */
	private void showAnswerDialog(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			msg = obj.getString("msg");
			JSONArray array = obj.getJSONArray("rows");
			// Each row becomes a map of name and is_right, and title is overwritten per row, so
			// the last row's question_content is shown; a JSONException stops parsing, but the
			// dialog is still built from whatever answerList and title hold.
			answerList = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				map = new HashMap<String, String>();
				map.put("name", jsonObject.getString("name"));
				map.put("is_right", jsonObject.getString("is_right"));
				title = jsonObject.getString("question_content");
				answerList.add(map);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		answerDialog = new DialogAnswer(BaseFloatActivity.this);
		answerDialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked view's tag is read as its row's map: is_right equal to 1 sends
				// ANSWER_SEND, any other value shows a wrong-answer toast, and the dialog closes
				// in both cases.
				map = (HashMap<String, String>) v.getTag();
				if (map.get("is_right").toString().equals("1")) {
					answerAsync(ANSWER_SEND);
				} else {
					Toast.makeText(BaseFloatActivity.this, "答案错误",
							Toast.LENGTH_SHORT).show();
				}
				answerDialog.dismissDialog();
			}
		});
		answerDialog.initUI(title, answerList);
		answerDialog.showDialog();
	}

	/**
	 * 取消所有pop
	 */
	public void dismissPopWin() {
		// Only a popup that is still showing is dismissed and its reference cleared; one already
		// closed keeps its reference in appContext.popWind.
		if (appContext.popWind != null) {
			if (appContext.popWind.isShowing()) {
				appContext.popWind.dismiss();
				appContext.popWind = null;
			}
		}
	}

	/**
	 * 创建小悬浮方格
	 */
	public void createView() {
		// The icon is built once and kept in appContext, so calls from later activities do nothing
		// while it exists.
		if (appContext.floatView == null) {
			appContext.floatView = new FloatView(getApplicationContext());
			appContext.floatView.setImageResource(R.drawable.touch);
			appContext.windowManager = (WindowManager) getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
			appContext.windowManagerParams = ((AppContext) AppContext.get())
					.getWindowParams();
			appContext.windowManagerParams.type = LayoutParams.TYPE_PHONE; // 设置window
																			// type
			appContext.windowManagerParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
			// 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
			appContext.windowManagerParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
					| LayoutParams.FLAG_NOT_FOCUSABLE;
			appContext.windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗口至左上角
			// 以屏幕左上角为原点，设置x、y初始值
			appContext.windowManagerParams.x = 2000;
			appContext.windowManagerParams.y = 80;
			// 设置悬浮窗口长宽数据
			appContext.windowManagerParams.width = LayoutParams.WRAP_CONTENT;
			appContext.windowManagerParams.height = LayoutParams.WRAP_CONTENT;
			// Added through the application context's WindowManager, so the icon's window is not
			// tied to a single activity.
			appContext.windowManager.addView(appContext.floatView,
					appContext.windowManagerParams);
		}
	}
}
