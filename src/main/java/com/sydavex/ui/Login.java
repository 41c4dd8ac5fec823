/*
 * Logs in with a phone number and password. doLogin checks the input locally, then calls
 * ApiClient.login in an AsyncTask. On success, onLoggedIn builds a User from the returned JSON,
 * stores it in appContext, persists it and marks the login as cached. It then opens DailyActivity
 * when xiaodian_number is not "0", otherwise DailyNoActivity with the product from the nested data
 * object. The register and forgot-password links open their screens and close this one.
 */
package com.sydavex.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sydavex.api.ApiClient;
import com.sydavex.app.AppConfig;
import com.sydavex.app.AppException;
import com.sydavex.bean.Result;
import com.sydavex.bean.User;
import com.sydavex.commons.AssignValueForAttributeUtil;
import com.sydavex.commons.PrefUtils;
import com.sydavex.commons.UIHelper;
import com.sydavex.ui.base.BaseTitleActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面（手机号+密码），可去注册、找回密码
 */
public class Login extends BaseTitleActivity implements OnClickListener {

	private EditText phone;
	private EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
	}

	/** 手机号码格式：1开头的11位数字 */
	public static boolean isMobileNO(String mobiles) {
		// Example: "13812345678" matches; "12812345678" fails on the second digit, and ten or
		// twelve digits fail on length.
		return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
	}

	@Override
	public void setupView() {
		phone = (EditText) findViewById(R.id.phone);
		password = (EditText) findViewById(R.id.password);
		btLeft = (ImageButton) findViewById(R.id.left);
		btLeft.setVisibility(View.VISIBLE);
		btLeft.setImageResource(R.drawable.ico_back);
		((TextView) findViewById(R.id.title)).setText(R.string.login);
	}

	@Override
	public void setListener() {
		super.setListener();
		btLeft.setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
		findViewById(R.id.tv_forget).setOnClickListener(this);
	}

	@Override
	public void fillData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.btn_login:
			doLogin();
			break;
		case R.id.tv_register:
			nextActivity(Register.class);
			finish();
			break;
		case R.id.tv_forget:
			nextActivity(ForgotPassword.class);
			finish();
			break;
		}
	}

	private void doLogin() {
		// Both fields are trimmed, so spaces around the password are dropped before sending.
		final String phoneNum = phone.getText().toString().trim();
		final String pwd = password.getText().toString().trim();
		// Checks run in order (empty phone, bad phone format, empty password); the first failure
		// shows its toast and stops.
		if (TextUtils.isEmpty(phoneNum)) {
			UIHelper.showToast(this, "请输入手机号码.");
			return;
		}
		if (!isMobileNO(phoneNum)) {
			UIHelper.showToast(this, "您输入的手机号码无效.");
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			UIHelper.showToast(this, "密码为空.");
			return;
		}
		new AsyncTask<Void, Void, Result>() {
			// Set on the worker thread and read in onPostExecute, which AsyncTask runs after
			// doInBackground has finished.
			private AppException error;

			@Override
			protected void onPreExecute() {
				showLoadingDialog();
			}

			@Override
			protected Result doInBackground(Void... params) {
				try {
					return ApiClient.login(appContext, phoneNum, pwd);
				} catch (AppException e) {
					error = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(Result res) {
				dismissLoadingDialog();
				// Three outcomes: success calls onLoggedIn and closes the screen, a server refusal
				// shows its message, and an exception shows its own toast.
				if (res != null && res.isSucces) {
					UIHelper.showToast(Login.this, "登录成功.");
					onLoggedIn(res.data);
					finish();
				} else if (res != null) {
					UIHelper.showToast(Login.this, res.messge);
				} else if (error != null) {
					error.makeToast(Login.this);
				}
			}
		}.execute();
	}

	/** 保存登录用户（同注册后的自动登录），再显示今日笑点或奖品 */
	private void onLoggedIn(String data) {
		User user = new User();
		// A fresh User filled from the JSON replaces any previous user in appContext.
		AssignValueForAttributeUtil.JsonToModel(data, user);
		appContext.user = user;
		AppConfig.doSaveUser(getApplicationContext(), user);
		PrefUtils.saveUserInfo(data);
		PrefUtils.putCacheLoginState(true);
		try {
			JSONObject datas = new JSONObject(data);
			// getString throws when the key is missing; that skips both screens but keeps the
			// saved login.
			String xiaodian = datas.getString("xiaodian_number");
			// Example: "3" opens DailyActivity with that count; "0" opens the product screen built
			// from data's sku_name, imgurl and url.
			if (!xiaodian.equals("0")) {
				Intent i = new Intent(this, DailyActivity.class);
				i.putExtra("xiaodian", xiaodian);
				startActivity(i);
			} else {
				JSONObject j = datas.getJSONObject("data");
				Intent intent = new Intent(this, DailyNoActivity.class);
				intent.putExtra("type", DailyNoActivity.TYPE_PRODUCT);
				intent.putExtra("name", j.getString("sku_name"));
				intent.putExtra("img", j.getString("imgurl"));
				intent.putExtra("url", j.getString("url"));
				startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
