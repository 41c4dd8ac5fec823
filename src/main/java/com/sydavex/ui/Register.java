/*
 * Registers a new account by phone number. The verification button asks the server for an SMS code
 * and locks itself behind a countdown. A successful reply starts watching the SMS store so the
 * incoming code can reach the input field. The register button checks the form fields in a fixed
 * order and then calls ApiClient.register on a background thread. A successful registration chains
 * into login with the same phone and password, which saves the user and opens DailyActivity or
 * DailyNoActivity depending on the reply. The countdown's remaining time is kept in appContext so
 * a new instance can resume it, and onDestroy releases the receiver, the SMS observer and the
 * timer.
 */
package com.sydavex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sydavex.api.ApiClient;
import com.sydavex.app.AppConfig;
import com.sydavex.app.AppContext;
import com.sydavex.app.AppException;
import com.sydavex.bean.Result;
import com.sydavex.bean.User;
import com.sydavex.commons.AssignValueForAttributeUtil;
import com.sydavex.commons.FileUtils;
import com.sydavex.commons.PrefUtils;
import com.sydavex.commons.SmsContentUtil;
import com.sydavex.commons.UIHelper;
import com.sydavex.ui.base.BaseTitleActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class Register extends BaseTitleActivity implements OnClickListener {

	private EditText password;
	private EditText passwordConfirm;
	private EditText phone;
	private CountDownTimer timer;
	private Button btn_verification;
	private String phone_num;
	private EditText et_verification;
	private RadioGroup rg_zc_sex;
	/**
	 * Sent as-is to ApiClient.register; it starts at "1", so a user who never touches the radio
	 * group registers with that value, and setRadioListenner overwrites it on each change.
	 */
	private String sexType = "1";// 0：女  1男
	private EditText et_nickname;
	/**
	 * Non-null once fillData has registered it as an SMS content observer; it doubles as the guard
	 * against registering twice and tells onDestroy whether there is anything to unregister.
	 */
	private SmsContentUtil smsContent;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.activity_register);
		super.onCreate(savedInstanceState);
		IntentFilter myFilter = new IntentFilter();
		//添加一个接收"SMS_SUCCESS"动作的BroadcastReceiver对象
		myFilter.addAction("SMS_SUCCESS");
		// An SMS_SUCCESS broadcast triggers fillData; the receiver is unregistered in onDestroy,
		// so each creation pairs with exactly one unregister.
		registerReceiver(myReceiver, myFilter);
	}

	@Override
	public void setupView() {
		password = (EditText) findViewById(R.id.password);
		passwordConfirm = (EditText) findViewById(R.id.password_confirm);
		phone = (EditText) findViewById(R.id.phone);
		et_verification = (EditText) findViewById(R.id.et_verification);
		btn_verification = (Button) findViewById(R.id.btn_verification);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		setRadioListenner();
		// 给注册按钮设置点击事件
		findViewById(R.id.register).setOnClickListener(registerClickListener);
		// 设置标题栏的左侧按钮为返回按钮
		ImageButton topLeft = (ImageButton) findViewById(R.id.left);
		topLeft.setVisibility(View.VISIBLE);
		topLeft.setImageResource(R.drawable.ico_back);
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.register));
		topLeft.setOnClickListener(this);

		// Remaining time kept by appContext across instances; any value other than the full
		// COUNTDOWN_SECONDS means an earlier countdown was running, and it is resumed below after
		// the click listener is attached.
		long time = appContext.getRegisterRemainingTime();
		btn_verification.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				phone_num = phone.getText().toString();
				// Empty input and an invalid number each get their own toast; only a number
				// accepted by Login.isMobileNO sends the SMS request and locks the button for the
				// full countdown.
				if (!phone_num.equals("")) {
					if (!Login.isMobileNO(phone_num))
					{
						UIHelper.showToast(Register.this, "请输入正确手机号码.");
					}
					else
					{
						getValidateSMS();
						// The countdown starts at once, before the request replies, so the button
						// stays locked even when the request fails.
						countdown(AppContext.COUNTDOWN_SECONDS);

					}
				}else{
					UIHelper.showToast(Register.this, "请输入注册手机号码.");
				}
			}
		});
		if(time!=AppContext.COUNTDOWN_SECONDS){
			countdown(time);
		}
	}
	
	OnClickListener registerClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			doRegister();
		}

	};

	/**
	 * Stops at the first failed check with a toast: the phone is present and valid, the password
	 * is present, the confirmation matches, the nickname is present, FileUtils.contrast accepts it
	 * and it is at most 10 characters, and finally the typed code equals
	 * appContext.validateSMS_Code; only then does the register call run in the background.
	 */
	private void doRegister() {
		String phoneNum = phone.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNum)) {
			UIHelper.showToast(Register.this, "用户名为空.");
		} else {
			if (!Login.isMobileNO(phoneNum)) {
				UIHelper.showToast(Register.this, "您输入的手机号码无效.");
				return;
			}
			final String pwd = password.getText().toString().trim();
			if (TextUtils.isEmpty(pwd)) {
				UIHelper.showToast(Register.this, "密码为空.");
			} else {
				String pwdConfirm = passwordConfirm.getText().toString().trim();
				if (!pwdConfirm.equals(pwd)) {
					UIHelper.showToast(Register.this, "两次输入密码不一致.");
				} else {
					final String nickname=et_nickname.getText().toString();
					if(TextUtils.isEmpty(nickname)){
						UIHelper.showToast(Register.this, "昵称为空.");
					}else{
						// A false result from FileUtils.contrast is treated as the nickname
						// containing a blocked word.
						if(!FileUtils.contrast(this,nickname)){
							UIHelper.showToast(Register.this, "敏感词汇.");
						}else{
							// Length counts UTF-16 chars, so a 10-character Chinese nickname
							// passes and an 11-character one is refused.
							if(nickname.length()>10){
								UIHelper.showToast(Register.this, "最多不超过10个字符！");
							}else{
								//检查短信验证码是否有误
								final String mobile=phone.getText().toString().trim();
								String content = et_verification.getText().toString();
								// The comparison is exact and the typed code is not trimmed, so a
								// stray space makes it fail.
								if(content.equals(appContext.validateSMS_Code)){
									new AsyncTask<Void, Void, Result>() {
										private AppException error;
										
										@Override
										protected void onPreExecute() {
											showLoadingDialog();
										}

										@Override
										protected Result doInBackground(Void... params) {
											Result res = null;
											try {
												res = ApiClient.register(appContext,
														pwd, mobile,nickname,sexType);
											} catch (AppException e) {
												error = e;
											}
											return res;
										}

										@Override
										protected void onPostExecute(Result res) {
											// The loading dialog stays open on success because
											// login dismisses it in its own onPostExecute.
											if (res != null && res.isSucces) {
												login(mobile, pwd);
											} else {
												dismissLoadingDialog();
												if (res != null) {
													UIHelper.showToast(Register.this, res.messge);
												} else if (error != null) {
													error.makeToast(Register.this);
												}
											}
										}
									}.execute();
								}else{
									UIHelper.showToast(Register.this, "验证码不正确.");
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Logs in with the credentials just registered, padding the call to last at least 2 seconds;
	 * on success it stores the user in appContext, AppConfig and PrefUtils, then picks the next
	 * screen from the reply's JSON.
	 */
	public void login(final String phone_num,final String pwd){
		new AsyncTask<Void, Void,Result>() {
			private AppException error;

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Result doInBackground(Void... params) {
				Result res = null;

				try {
					long startTime = System.currentTimeMillis();
					res = ApiClient.login(appContext, phone_num, pwd);
					long endTime = System.currentTimeMillis();
					long timeDiff = endTime-startTime;
					// 保证登录过程至少持续2秒
					if(timeDiff<2*1000){
						try {
							Thread.currentThread().sleep(2*1000-timeDiff);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (AppException e) {
					error = e;
				}

				return res;

			}

			@Override
			protected void onPostExecute(Result res) {
				dismissLoadingDialog();
				if (res != null && res.isSucces) {
					UIHelper.showToast(Register.this, "注册成功，已经自动登录.");
					User user = new User();
					AssignValueForAttributeUtil.JsonToModel(res.data, user);
					appContext.user = user;
					AppConfig.doSaveUser(getApplicationContext(),
							appContext.user);
					PrefUtils.saveUserInfo(res.data);
					PrefUtils.putCacheLoginState(true);
					try {
						JSONObject datas = new JSONObject(res.data);
						String  xiaodian=datas.getString("xiaodian_number");
						// A xiaodian_number other than "0" opens DailyActivity with that value;
						// "0" instead reads sku_name, imgurl and url from the nested data object
						// and opens DailyNoActivity as TYPE_PRODUCT.
						if(!xiaodian.equals("0")){
							Intent i = new Intent(Register.this, DailyActivity.class);
							i.putExtra("xiaodian", xiaodian);
							startActivity(i);
						}else{
							JSONObject j = datas.getJSONObject("data");
							String name=j.getString("sku_name");
							String img=j.getString("imgurl");
							String url=j.getString("url");
							Intent intent = new Intent(Register.this,DailyNoActivity.class);
							intent.putExtra("type", DailyNoActivity.TYPE_PRODUCT);
							intent.putExtra("name", name);
							intent.putExtra("img", img);
							intent.putExtra("url", url);
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Register.this.finish();
				} else {
					if (res != null) {
						UIHelper.showToast(Register.this, res.messge);
					} else if (error != null) {
						error.makeToast(Register.this);
					}
				}
			}



		}.execute();
	}

	/**
	 * Only the title bar's back button is handled, and it returns to Login rather than just
	 * closing.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left:
			nextActivity(Login.class, true);
			finish();
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			// Back is consumed on key down and redirected to Login, so the default back handling
			// never runs; every other key or action goes to the superclass.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				nextActivity(Login.class, true);
				finish();
			} else {
				ret = super.dispatchKeyEvent(event);
			}
			break;

		default:
			ret = super.dispatchKeyEvent(event);
			break;
		}
		return ret;
	}
	/**
	 * time is in seconds and the timer ticks once a second; each tick shows the whole seconds left
	 * (59999 ms shows "59秒"), disables the button and stores the remaining milliseconds in
	 * appContext for a later resume.
	 */
	public void countdown(final long time){
		timer = new CountDownTimer(time*1000,1000){

			@Override
			public void onTick(long millisUntilFinished) {
				btn_verification.setTextColor(Color.parseColor("#999999"));
				btn_verification.setText((millisUntilFinished / 1000)+"秒");
				appContext.register_remainingTime = millisUntilFinished;
				btn_verification.setEnabled(false);
			}

			@Override
			public void onFinish() {
				btn_verification.setEnabled(true);
				btn_verification.setTextColor(Color.BLACK);
				btn_verification.setText("获取验证码");
			}

		};
		timer.start();
	}

	public void getValidateSMS(){
		RequestParams params = new RequestParams();
		params.put("mobile_phone_number", phone.getText().toString());
		System.out.println(phone.getText().toString());

		AsyncHttpClient httpClient = new AsyncHttpClient();
		String url = "http://api.example:9080/sydavex/mobile/user/registerSMS";
		// A reply whose result is "2" carries the code in msg; it is stored in appContext for
		// doRegister to compare, and SMS watching starts. Any other result shows msg as a toast,
		// and unparsable JSON is only printed.
		httpClient.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String body) {
				try {
					JSONObject obj = new JSONObject(body);
					String flag = obj.getString("result");
					String msg =obj.getString("msg");
					if(flag.equals("2")){
						appContext.validateSMS_Code = msg;
						fillData();
					}else{
						UIHelper.showToast(Register.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String body, Throwable e) {
				UIHelper.showToast(Register.this, "获取验证码失败.");
			}
		});
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("接收");
			if("SMS_SUCCESS".equals(intent.getAction())){
				fillData();
			}

		}
	};



	@Override
	public void fillData() {
		// Both the SMS_SUCCESS broadcast and a successful code request call this, so the guard
		// keeps a single observer registered.
		if (smsContent != null) { // 已在监听短信库
			return;
		}
		smsContent = new SmsContentUtil(Register.this,new Handler(),et_verification);
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContent);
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
		// Stamps the time of leaving in appContext alongside register_remainingTime.
		appContext.register_leaveTime = System.currentTimeMillis();

	}

	/**
	 * Maps the checked radio id to sexType: the boy button gives "1", the girl button gives "0",
	 * and any other id leaves it unchanged.
	 */
	public void setRadioListenner(){
		rg_zc_sex = (RadioGroup) findViewById(R.id.rg_zc_sex);
		rg_zc_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				if (arg1 == R.id.rb_zc_boy) {
					sexType = "1";
				} else if (arg1 == R.id.rb_zc_girl) {
					sexType = "0";
				}
			}
		});
	}


}
