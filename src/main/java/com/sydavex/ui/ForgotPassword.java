/*
 * Runs a phone-based password reset. The user enters a phone number and requests an SMS code from
 * the server, then enters a new password twice and the received code. The new password is sent
 * only when the typed code matches the code the server returned. Requesting a code starts a
 * countdown that disables the request button and stores the remaining time in the shared app
 * context, so reopening the screen can resume it. After a code is issued, or when an "SMS_SUCCESS"
 * broadcast arrives, fillData watches the SMS content provider through SmsContentUtil, which is
 * handed the code field. onDestroy releases the receiver, the observer and the timer, and records
 * when the screen was left.
 */
package com.sydavex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sydavex.app.AppContext;
import com.sydavex.commons.SmsContentUtil;
import com.sydavex.commons.UIHelper;
import com.sydavex.ui.base.BaseTitleActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends BaseTitleActivity implements
		android.view.View.OnClickListener {

	private EditText et_verification;
	private Button btn_verification;
	private Button btn_update;
	private TextView tvPhone, tvPassword, tvPasswordConfirm;
	private String phone;
	private String password, password2;
	private SmsContentUtil smsContent;

	/**
	 * Registered in onCreate and unregistered in onDestroy. Any "SMS_SUCCESS" action starts SMS
	 * watching through fillData, which ignores repeat calls, so extra broadcasts are harmless.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("SMS_SUCCESS".equals(intent.getAction())) {
				fillData();
			}
		}
	};
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_forgot_pasword);
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("SMS_SUCCESS");
		registerReceiver(myReceiver, intentFilter);
	}

	@Override
	public void setupView() {
		// 头部
		ImageButton left = (ImageButton) findViewById(R.id.left);
		left.setImageResource(R.drawable.ico_back);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("修改密码");
		// 逻辑部分
		et_verification = (EditText) findViewById(R.id.et_verification);
		btn_verification = (Button) findViewById(R.id.btn_verification);
		btn_update = (Button) findViewById(R.id.btn_update);
		// 手机号码
		tvPhone = (TextView) findViewById(R.id.text);
		// 手机密码
		tvPassword = (TextView) findViewById(R.id.text1);
		// 手机密码确认
		tvPasswordConfirm = (TextView) findViewById(R.id.text2);
		// 判断另一个页面倒计时是否还在继续
		long time = appContext.getFindRemainingTime();
		// A remaining time other than the full COUNTDOWN_SECONDS means an earlier countdown had
		// not finished. It is resumed with that value instead of leaving the request button
		// enabled.
		if (time != AppContext.COUNTDOWN_SECONDS) {
			countdown(time);
		}
		btn_verification.setOnClickListener(this);
		btn_update.setOnClickListener(this);
	}

	@Override
	public void fillData() {
		// At most one observer is ever registered. smsContent stays non-null for the rest of the
		// activity's life, so later calls from the broadcast or from a second code request return
		// here.
		if (smsContent != null) { // 已在监听短信库
			return;
		}
		smsContent = new SmsContentUtil(this, new Handler(),
				et_verification);
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, smsContent);
	}

	/**
	 * 防止重复获取验证码
	 * 
	 * @param time
	 */
	public void countdown(long time) {
		// Ticks once per second for time seconds. The label shows whole seconds left, truncated,
		// so 45500 ms remaining reads as 45秒.
		timer = new CountDownTimer(time * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				btn_verification.setTextColor(Color.parseColor("#999999"));
				btn_verification.setText(millisUntilFinished / 1000 + "秒");
				// Each tick writes the remaining milliseconds into the shared context; setupView
				// reads it back through getFindRemainingTime.
				appContext.find_remainingTime = millisUntilFinished;
				btn_verification.setEnabled(false);
			}

			@Override
			public void onFinish() {
				// 设置点击完后回到可以点击的状态
				btn_verification.setEnabled(true);
				// 设置文字颜色为默认文字颜色
				btn_verification.setTextColor(Color.BLACK);
				btn_verification.setText("获取验证码");
			}
		};
		// The field holds only the most recent timer, and that is the one onDestroy cancels.
		timer.start();
	}

	/**
	 * 获取短信验证码
	 */
	public void getValidateSMS() {
		RequestParams params = new RequestParams();
		// The number is read from the phone field when the request is sent, not from the phone
		// field that onClick stores.
		params.put("mobile_phone_number", tvPhone.getText().toString());
		AsyncHttpClient aClient = new AsyncHttpClient();

		aClient.post("http://api.example:9080/sydavex/mobile/user/validateSMS", params,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						UIHelper.showToast(ForgotPassword.this, "获取验证码失败.");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						try {
							JSONObject obj = new JSONObject(responseString);
							String flag = obj.getString("result");
							String msg = obj.getString("msg");
							// Result "2" means a code was issued, and msg then carries the code
							// itself. It is stored in the app context for the comparison in
							// onClick. Any other result shows msg as an error; malformed JSON is
							// only printed.
							if (flag.equals("2")) {
								appContext.validateSMS_Code = msg;
								fillData();
							} else {
								UIHelper.showToast(ForgotPassword.this, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
		if (smsContent != null) {
			getContentResolver().unregisterContentObserver(smsContent);
		}
		if (timer != null) {
			timer.cancel();
		}
		// Stores the exit moment in the shared context next to find_remainingTime.
		appContext.find_leaveTime = System.currentTimeMillis();
	}

	/**
	 * 忘记密码
	 */
	public void findPassword() {
		RequestParams params = new RequestParams();
		// phone and password were filled by onClick just before this call.
		params.put("mobile_phone_number", phone);
		params.put("password", password);
		AsyncHttpClient aClient = new AsyncHttpClient();

		aClient.post("http://api.example:9080/sydavex/mobile/user/findPwd", params,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						System.out.println(responseString + "失败");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						try {
							JSONObject obj = new JSONObject(responseString);
							String flag = obj.getString("result");
							String msg = obj.getString("msg");
							// Only "success" closes the screen with a toast asking the user to log
							// in again. Other results show the server's msg. A transport failure
							// is only printed to standard output, with no toast.
							if (flag.equals("success")) {
								UIHelper.showToast(ForgotPassword.this,
										"密码修改成功，请重新登录");
								finish();
							} else {
								UIHelper.showToast(ForgotPassword.this, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.left:
			// Back goes to Login and closes this screen; dispatchKeyEvent does the same for the
			// hardware back key.
			nextActivity(Login.class, true);
			finish();
			break;
		// 获取验证码
		case R.id.btn_verification:
			phone = tvPhone.getText().toString();
			if (!phone.equals("")) {
				if (Login.isMobileNO(phone)) {
					getValidateSMS();
					// The countdown starts as soon as the request is sent, before any response.
					// The button stays disabled for the full period even if the request fails.
					countdown(AppContext.COUNTDOWN_SECONDS);
				} else {
					// 输入无效号码
					UIHelper.showToast(ForgotPassword.this, "请输入正确的手机号码");
				}
			} else {
				// 输入无效号码
				UIHelper.showToast(ForgotPassword.this, "请输入您注册的手机号码");
			}
			break;
		case R.id.btn_update:
			phone = tvPhone.getText().toString();
			password = tvPassword.getText().toString();
			password2 = tvPasswordConfirm.getText().toString();
			// Checks run in a fixed order: number present, number valid, both passwords non-empty,
			// passwords equal, code matches. The first failing check shows a toast and stops.
			if (phone.equals("")) {
				// 输入无效号码
				UIHelper.showToast(ForgotPassword.this, "请输入您注册的手机号码");
			} else {
				if (Login.isMobileNO(phone)) {
					// 判断是否为空
					if (TextUtils.isEmpty(password)) {
						UIHelper.showToast(ForgotPassword.this, "请输入密码");
						break;
					}
					// 判断是否为空
					if (TextUtils.isEmpty(password2)) {
						UIHelper.showToast(ForgotPassword.this, "请确认密码");
						break;
					}
					if (password.equals(password2)) {
						// 取消息中获取验证码
						String str = et_verification.getText().toString();
						// The typed code must exactly equal the msg value stored by
						// getValidateSMS. The comparison is case-sensitive and does not trim
						// whitespace.
						if (str.equals(appContext.validateSMS_Code)) {
							// 忘记密码
							findPassword();
						} else {
							// 验证码错误
							UIHelper.showToast(ForgotPassword.this, "您输入的验证码不正确");
						}
					} else {
						UIHelper.showToast(ForgotPassword.this, "您两次输入的密码不一致，请重新输入");
						// 两次输入的密码不一致
						tvPassword.setText("");
						tvPasswordConfirm.setText("");
						tvPassword.requestFocus();
					}
				} else {
					// 输入无效号码
					UIHelper.showToast(ForgotPassword.this, "请输入正确的手机号码");
				}
			}
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		// Only the back key's down event is consumed here; returning true stops default dispatch
		// for it. Every other event, including the back key's up event, goes to the default
		// dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			nextActivity(Login.class, true);
			finish();
		} else
			flag = super.dispatchKeyEvent(event);
		return flag;

	}
}
