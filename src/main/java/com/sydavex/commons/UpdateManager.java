/*
 * Checks the server for a newer version and offers to download and install it. checkAppUpdate
 * fetches a Version on a background thread and posts the result to the main-looper handler. There,
 * onChecked compares its code with the installed versionCode and may open the notice dialog.
 * Accepting the dialog calls download, which streams the file to the app's external downloads
 * directory on another thread, posts progress to the dialog, and when finished dismisses the
 * dialog and fires an install intent. mContext, downloadDialog and interceptFlag are shared
 * between the UI thread and the worker threads, and every check replaces mContext.
 */
package com.sydavex.commons;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.sydavex.api.ApiClient;
import com.sydavex.app.AppContext;
import com.sydavex.app.AppException;
import com.sydavex.bean.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查新版本，提示更新并下载安装
 */
public class UpdateManager {

	/**
	 * Shared instance, created on the first call to getUpdateManager and reused afterwards.
	 */
	private static UpdateManager updateManager;

	/**
	 * Bound to the main looper so the worker threads can post dialogs, toasts and progress updates
	 * back to the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Replaced on every checkAppUpdate call; all later dialogs, toasts and the install intent use
	 * the most recent context.
	 */
	private Context mContext;
	private ProgressDialog downloadDialog;
	/**
	 * Set by the download dialog's cancel button on the UI thread and read by the download loop,
	 * which stops before its next read; download resets it to false at each start.
	 */
	private boolean interceptFlag;

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * 后台取服务器版本；有新版本时弹出更新对话框。
	 * showResultToUser为true时（关于页手动检查）也提示"已是最新版本"或失败。
	 */
	public void checkAppUpdate(Context context, final boolean showResultToUser) {
		mContext = context;
		new Thread() {
			public void run() {
				Version version = null;
				try {
					// A failed request leaves version null, which onChecked treats as "could not
					// fetch".
					version = ApiClient.checkVersion((AppContext) AppContext.get());
				} catch (AppException e) {
					e.printStackTrace();
				}
				final Version v = version;
				mHandler.post(new Runnable() {
					public void run() {
						onChecked(v, showResultToUser);
					}
				});
			}
		}.start();
	}

	private void onChecked(Version version, boolean showResultToUser) {
		// No dialog or toast is raised for an Activity that is already finishing.
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
			return;
		}
		if (version == null) {
			if (showResultToUser) {
				UIHelper.showToast(mContext, "无法获取版本更新信息");
			}
			return;
		}
		// The update log is stored even when no update is offered.
		PrefUtils.putUpdateMessage(version.getUpdateLog());
		// Example: a server code of 12 against an installed 11 opens the dialog; 11 against 11
		// only toasts, and only when showResultToUser is true.
		if (version.code > getVersionCode()) {
			showNoticeDialog(version);
		} else if (showResultToUser) {
			UIHelper.showToast(mContext, "您当前已经是最新版本");
		}
	}

	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Returning 0 makes any positive server code count as newer.
			return 0;
		}
	}

	private void showNoticeDialog(final Version version) {
		new AlertDialog.Builder(mContext).setTitle("软件版本更新")
				.setMessage(version.getUpdateLog())
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						download(version.url);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void download(final String url) {
		// Cleared so that a cancel from an earlier download does not stop this one at once.
		interceptFlag = false;
		downloadDialog = new ProgressDialog(mContext);
		downloadDialog.setTitle("正在下载新版本");
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Progress is posted in percent, so the bar runs from 0 to 100.
		downloadDialog.setMax(100);
		downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						interceptFlag = true;
					}
				});
		downloadDialog.show();
		// The file name is fixed, so each download overwrites the previous file.
		final File apk = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
				"sydavex.apk");
		new Thread() {
			public void run() {
				boolean done = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// This is -1 when the server sends no length; then no progress is posted and
					// the bar stays at 0.
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					apk.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[8192];
					int count = 0, n;
					// Because interceptFlag is tested before each read, a cancel ends the loop
					// within one buffer.
					while (!interceptFlag && (n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						count += n;
						if (length > 0) {
							// The multiplication is done in long to avoid int overflow; for
							// example, count 4,194,304 of length 8,388,608 gives 50.
							final int progress = (int) (count * 100L / length);
							mHandler.post(new Runnable() {
								public void run() {
									downloadDialog.setProgress(progress);
								}
							});
						}
					}
					out.close();
					in.close();
					// True only when the stream reached its end with no cancel; an IOException
					// leaves it false.
					done = !interceptFlag;
				} catch (IOException e) {
					e.printStackTrace();
				}
				final boolean ok = done;
				mHandler.post(new Runnable() {
					public void run() {
						downloadDialog.dismiss();
						if (ok) {
							installApk(apk);
						} else if (!interceptFlag) {
							UIHelper.showToast(mContext, "下载新版本失败");
						}
					}
				});
			}
		}.start();
	}

	private void installApk(File apk) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK lets the intent start even when mContext is not an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
