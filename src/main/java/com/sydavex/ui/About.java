/*
 * Shows the about screen. setupView finds the back button, the title, the version view and the
 * description view; setListener attaches the click handlers; fillData shows the version and the
 * stored update message. The back button closes the screen, the row with id rl starts an update
 * check, and BtnService opens the service-terms page in an HTML5Web screen.
 */
package com.sydavex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sydavex.app.AppContext;
import com.sydavex.commons.PrefUtils;
import com.sydavex.commons.UpdateManager;
import com.sydavex.commons.Util;
import com.sydavex.ui.base.BaseTitleActivity;

import java.util.HashMap;

/**
 * 关于界面
 * 
 */
public class About extends BaseTitleActivity implements View.OnClickListener {

	public static final String TAG = "About";
	private TextView appVersion, desc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_about);
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplication();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.rl:
			// The update check is run with this activity and the flag true; what the flag changes
			// is decided inside UpdateManager.
			UpdateManager.getUpdateManager().checkAppUpdate(About.this, true);
			break;
		default:
			break;
		}
	}

	/**
	 * 服务条款按钮点击事件
	 * 
	 * @param view
	 */
	public void BtnService(View view) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("title", getResources().getString(R.string.more_about_service));
		map.put("url", "http://appi.app-server.example:9080/sydavex/mobile/activity/toBaomingXuzhiJsp");
		// HTML5Web receives this map under the key "map", carrying a title, a page address and a
		// type, all as strings; here the type is "2".
		map.put("type", String.valueOf(2));
		// The map is passed along unchanged, so any key HTML5Web expects must be added here.
		nextActivity(HTML5Web.class, "map", map);
	}

	/**
	 * 去评分按钮点击事件（目前不用管）
	 * @param view
	 */
	public void BtnScore(View view) {
		System.out.println("-----去评分点击事件");
	}

	@Override
	public void setupView() {
		super.setupView();
		btLeft = (ImageButton) findViewById(R.id.left);
		btLeft.setImageResource(R.drawable.ico_back);
		btLeft.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.more_system_about));
		appVersion = (TextView) findViewById(R.id.app_version);
		desc = (TextView) findViewById(R.id.desc);
	}

	@Override
	public void setListener() {
		super.setListener();
		findViewById(R.id.rl).setOnClickListener(this);
		// btLeft must already be assigned by setupView, or this call has nothing to attach to.
		btLeft.setOnClickListener(this);
	}

	@Override
	public void fillData() {
		// Example: if Util.getVersion returns 1.2, the label reads V1.2.
		appVersion.setText("V" + Util.getVersion(this));
		desc.setText(PrefUtils.getUpdateMessage());
	}
}
