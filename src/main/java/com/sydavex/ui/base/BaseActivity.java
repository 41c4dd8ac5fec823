/*
 * Base screen for the app. onCreate sets up the application object, the support fragment manager,
 * a tinted status bar and a loading dialog that subclasses show and hide around their work. Every
 * nextActivity overload goes through start, which launches the intent and can also play the
 * slide-in animation. Subclasses must call super.onCreate before they use any of these fields.
 */
package com.sydavex.ui.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.sydavex.app.AppContext;
import com.sydavex.ui.R;
import com.sydavex.widget.LoadingDialog;

import java.io.Serializable;

/**
 * 所有界面的基类：全局appContext、加载对话框、状态栏着色和跳转方法
 */
public class BaseActivity extends FragmentActivity {

	public AppContext appContext;
	protected FragmentManager mFragmentManager;
	protected LoadingDialog loadingDialog;
	protected SystemBarTintManager tintManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the manifest's application class to be AppContext; any other
		// Application throws ClassCastException here.
		appContext = (AppContext) getApplication();
		mFragmentManager = getSupportFragmentManager();
		// The status bar is made translucent first so that the tint set up below can show through
		// it; below KitKat this flag is skipped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.core_status_bar);
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setLoadText("正在加载...");
	}

	public void showLoadingDialog() {
		// Showing a dialog on the window of a finishing activity can fail, so it is skipped then,
		// and the isShowing check makes repeated calls harmless.
		if (!isFinishing() && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	public void dismissLoadingDialog() {
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy so its window is not left attached to a
		// destroyed activity.
		dismissLoadingDialog();
		super.onDestroy();
	}

	public void nextActivity(Class<?> cls) {
		nextActivity(cls, false);
	}

	/** isAnim为true时新界面从右侧滑入 */
	public void nextActivity(Class<?> cls, boolean isAnim) {
		start(new Intent(this, cls), isAnim);
	}

	public void nextActivity(Class<?> cls, String key, String value) {
		start(new Intent(this, cls).putExtra(key, value), false);
	}

	public void nextActivity(Class<?> cls, String key, Serializable value) {
		start(new Intent(this, cls).putExtra(key, value), false);
	}

	public void nextActivity(Class<?> cls, boolean isAnim, String key, Serializable value) {
		start(new Intent(this, cls).putExtra(key, value), isAnim);
	}

	public void nextActivity(Class<?> cls, boolean isAnim, String key, int value) {
		start(new Intent(this, cls).putExtra(key, value), isAnim);
	}

	/**
	 * overridePendingTransition must come directly after startActivity to apply to this launch;
	 * without isAnim the system's default transition plays.
	 */
	private void start(Intent intent, boolean isAnim) {
		startActivity(intent);
		if (isAnim) {
			overridePendingTransition(R.anim.core_push_left_in, R.anim.core_push_left_out);
		}
	}
}
