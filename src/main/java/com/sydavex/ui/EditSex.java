/*
 * Lets the logged-in user set their sex with two check-style rows, and posts the choice to the
 * server as soon as a row is tapped. The checkmarks are switched before the request is sent. On a
 * successful response the returned JSON is merged into appContext.user and cached. On a transport
 * failure the marks are restored from appContext.user, which changes only after the server
 * confirms.
 */
package com.sydavex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sydavex.app.AppConfig;
import com.sydavex.commons.AssignValueForAttributeUtil;
import com.sydavex.commons.PrefUtils;
import com.sydavex.commons.UIHelper;
import com.sydavex.ui.base.BaseTitleActivity;
import com.sydavex.widget.SettingButton;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EditSex extends BaseTitleActivity implements View.OnClickListener{

	private SettingButton sbSexMan, sbSexWoman;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_edit_sex);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void setupView() {
		sbSexMan = (SettingButton) findViewById(R.id.sbSexMan);
		sbSexWoman = (SettingButton) findViewById(R.id.sbSexWoman);
		
		btLeft = (ImageButton) findViewById(R.id.left);
		btLeft.setImageResource(R.drawable.ico_back);
		tvTitle = (TextView) findViewById(R.id.title);
		btLeft.setVisibility(View.VISIBLE);
		tvTitle.setText("修改性别");
		// "1" checks the male row. Any other value, including "0", checks the female row.
		if (appContext.user.getSex().equals("1")) {
			sbSexMan.setRightImageButtonVisibility(true);
			sbSexWoman.setRightImageButtonVisibility(false);
		} else {
			sbSexMan.setRightImageButtonVisibility(false);
			sbSexWoman.setRightImageButtonVisibility(true);
		}
	}
	
	@Override
	public void setListener() {
		super.setListener();
		
		btLeft.setOnClickListener(this);
		sbSexMan.setOnClickListener(this);
		sbSexWoman.setOnClickListener(this);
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
		case R.id.sbSexMan:
			sbSexMan.setRightImageButtonVisibility(true);
			sbSexWoman.setRightImageButtonVisibility(false);
			editSex("1");
			break;
		case R.id.sbSexWoman:
			sbSexMan.setRightImageButtonVisibility(false);
			sbSexWoman.setRightImageButtonVisibility(true);
			editSex("0");
			break;

		default:
			break;
		}
		
		
	}
	
	/**
	 * Called with "1" or "0" from onClick. Each tap sends a new request, even if that sex is
	 * already selected.
	 */
	public void editSex(final String sex) {
		RequestParams params = new RequestParams();
		params.put("userid", appContext.user.getId());
		params.put("sex", sex);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.post("http://api.example:9080/app/mobile/user/sex", params,
				new TextHttpResponseHandler() {
					
					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						String result = null;
						try {
							// A body that is not JSON or has no "result" key leaves result null,
							// and the response counts as not successful.
							result = new JSONObject(arg2).getString("result");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if ("success".equals(result)) {
							//更新全局的appContext.user
							AssignValueForAttributeUtil.JsonToModel(arg2,appContext.user);
							//缓存用户信息
							AppConfig.doSaveUser(getApplicationContext(), appContext.user);
							PrefUtils.saveUserInfo(arg2);
						}
						// The screen closes after any successful HTTP response, even when the
						// result is not "success". In that case appContext.user keeps its old
						// value, the checkmarks stay switched, and no message is shown.
						EditSex.this.finish();
					}
					
					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						// 服务器上没有改：勾回原来的性别
						sbSexMan.setRightImageButtonVisibility(appContext.user.getSex().equals("1"));
						sbSexWoman.setRightImageButtonVisibility(!appContext.user.getSex().equals("1"));
						UIHelper.showToast(EditSex.this, "性别修改失败.");
					}
				});
	}
	
	
}
