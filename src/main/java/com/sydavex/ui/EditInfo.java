/*
 * Edits either the nickname or the password of the logged-in user, depending on the EditType
 * passed in the "map" extra. onCreate fills title, text and operation and sets the layout before
 * calling super.onCreate, because setupView reads those fields. onClick checks the nickname, and
 * doUpdate checks the password fields and sends the request on an AsyncTask. On success the
 * returned user data updates appContext.user, is cached through AppConfig and PrefUtils, and the
 * screen closes.
 */
package com.sydavex.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sydavex.api.ApiClient;
import com.sydavex.app.AppConfig;
import com.sydavex.app.AppContext;
import com.sydavex.app.AppException;
import com.sydavex.bean.Result;
import com.sydavex.bean.User;
import com.sydavex.commons.AssignValueForAttributeUtil;
import com.sydavex.commons.FileUtils;
import com.sydavex.commons.PrefUtils;
import com.sydavex.commons.UIHelper;
import com.sydavex.ui.Setting.EditType;
import com.sydavex.ui.base.BaseTitleActivity;

import java.util.HashMap;

/**
 * 编辑个人信息(昵称，密码)
 */
public class EditInfo extends BaseTitleActivity implements View.OnClickListener {

	private String title;
	public EditType operation; // 编辑类型
	public EditText etNickname,etOldPassword,etPassword,etPasswordConfirm;
	private String text;
	private HashMap<String, Object> map;
	private Button update;
	private AppContext appContext;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		appContext = (AppContext) getApplication();
		map = (HashMap<String, Object>) getIntent().getSerializableExtra("map");

		// The map must contain both "title" and "text", since toString is called on each value.
		// "text" is the current nickname that is prefilled for editing.
		title = map.get("title").toString();
		text = map.get("text").toString();
		operation = (EditType) map.get("operation");
		setContentView(R.layout.activity_edit_info);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupView() {
		etNickname = (EditText) findViewById(R.id.text);
		etOldPassword = (EditText) findViewById(R.id.text2);
		etPassword = (EditText) findViewById(R.id.text3);
		etPasswordConfirm = (EditText) findViewById(R.id.text4);
		
		update = (Button) findViewById(R.id.update);
		btLeft = (ImageButton) findViewById(R.id.left);
		btLeft.setVisibility(View.VISIBLE);
		btLeft.setImageResource(R.drawable.ico_back);
		((TextView) findViewById(R.id.title)).setText(title);
		// EDIT_PASSWORD shows the three password fields. Every other type shows only the nickname
		// field, prefilled with text.
		switch (operation) {
		case EDIT_PASSWORD:
			etNickname.setVisibility(View.GONE);
			etOldPassword.setVisibility(View.VISIBLE);
			etPassword.setVisibility(View.VISIBLE);
			etPasswordConfirm.setVisibility(View.VISIBLE);
			break;

		default:
			etNickname.setVisibility(View.VISIBLE);
			etOldPassword.setVisibility(View.GONE);
			etPassword.setVisibility(View.GONE);
			etPasswordConfirm.setVisibility(View.GONE);
			etNickname.setText(text);
			break;
		}
		// A user whose stored password is empty is not asked for the old one. doUpdate skips its
		// old-password check under the same condition.
		if (appContext.user.getPassword() != null && appContext.user.getPassword().equals("")) {
			etOldPassword.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void setListener() {
		super.setListener();
		btLeft.setOnClickListener(this);
		update.setOnClickListener(this);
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
		case R.id.update:
			// The trimmed nickname must pass FileUtils.contrast and be at most 10 characters. For
			// example, an 11-character name shows a toast and no request is sent.
			String name = etNickname.getText().toString().trim();
        	if (!FileUtils.contrast(this, name)) {
        		UIHelper.showToast(this, "含有敏感词汇.");
                return;
            }
        	if (name.length() > 10) {
        		UIHelper.showToast(this, "最多不超过10个字符！");
				return;
			}
			doUpdate();
			break;
		default:
			break;
		}
	}

	private void doUpdate() {
		if (operation != EditType.EDIT_PASSWORD) {
			new AsyncTask<Void, Void, Result>() {
	
				@Override
				protected Result doInBackground(Void... params) {
					Result result = null;
					try {
						// Only EDIT_NAME sends a request. Any other non-password type leaves
						// result null, so onPostExecute does nothing and the screen stays open.
						switch (operation) {
						case EDIT_NAME:
							result = ApiClient.doUpdateNickname(appContext,etNickname.getText().toString().trim());
							break;
	
						default:
							break;
						}
					} catch (AppException e) {
						e.printStackTrace();
					}
					return result;
				}
	
				@Override
				protected void onPostExecute(Result result) {
					// On success the response data is copied onto the existing user object rather
					// than replacing it, and is then cached both through AppConfig and PrefUtils.
					// A failed or null result shows no message.
					if (result != null && result.isSucces) {
						System.out.println(result.data);
						AssignValueForAttributeUtil.JsonToModel(result.data,appContext.user);
						//缓存用户信息
						AppConfig.doSaveUser(getApplicationContext(), appContext.user);
						PrefUtils.saveUserInfo(result.data);
						UIHelper.showToast(EditInfo.this, "修改成功");
						EditInfo.this.finish();
					}
				}
	
			}.execute();
			
		} else if (operation == EditType.EDIT_PASSWORD) {
			final String passwordOld = etOldPassword.getText().toString().trim();
			// The old password is required only when the stored one is non-null and non-empty.
			// This matches the field that setupView hides.
			if (appContext.user.getPassword() != null && !appContext.user.getPassword().equals("")) {
				if (TextUtils.isEmpty(passwordOld)) {
					UIHelper.showToast(this, "原始密码不能为空.");
					return;
				}
			}
			
			final String password = etPassword.getText().toString().trim();
			if (TextUtils.isEmpty(password)) {
				UIHelper.showToast(this, "密码不能为空.");
				return;
			}
			final String password2 = etPasswordConfirm.getText().toString().trim();
			// The comparison uses trimmed values, so "abc " and "abc" count as equal.
			if (!password.equals(password2)) {
				UIHelper.showToast(this, "两次输入的密码不一致.");
				return;
			}
			new AsyncTask<Void, Void, Result>() {

				@Override
				protected Result doInBackground(Void... params) {
					Result result = null;
					try {
						result = ApiClient.doUpdatePassword(appContext, password, passwordOld);
					} catch (AppException e) {
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(Result result) {
					if (result != null && result.isSucces) {
						try {
							// Unlike the nickname path, the password response replaces
							// appContext.user entirely. If parsing throws, the caches are not
							// written, but the success toast still shows and the screen still
							// closes.
							appContext.user = User.parse(result.data);
							AppConfig.doSaveUser(getApplicationContext(), appContext.user);
							PrefUtils.saveUserInfo(result.data);
						} catch (AppException e) {
							e.printStackTrace();
						}
						UIHelper.showToast(EditInfo.this, "修改成功");
						EditInfo.this.finish();
					} else if (result != null){
						UIHelper.showToast(EditInfo.this, result.messge);
					}
				}

			}.execute();
		}
		
	}

}
