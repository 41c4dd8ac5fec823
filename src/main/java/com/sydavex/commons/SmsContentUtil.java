/*
 * Watches the SMS store and, on each change, copies the first run of 4 to 8 digits in the newest
 * unread inbox message into the given EditText.
 */
package com.sydavex.commons;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信库，收到验证码短信后自动填入输入框
 */
public class SmsContentUtil extends ContentObserver {

	private Activity activity;
	private EditText verifyText;

	public SmsContentUtil(Activity activity, Handler handler, EditText verifyText) {
		super(handler);
		this.activity = activity;
		this.verifyText = verifyText;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "body" }, "read=?", new String[] { "0" }, "date desc");
		if (cursor == null) {
			return;
		}
		if (cursor.moveToFirst()) {
			// Example: a body containing 123456 fills in 123456; a longer run of digits is cut to
			// its first eight.
			Matcher m = Pattern.compile("\\d{4,8}").matcher(cursor.getString(0));
			if (m.find()) {
				// onChange runs on the thread of the constructor's Handler, which must be the UI
				// thread for this setText.
				verifyText.setText(m.group());
			}
		}
		cursor.close();
	}
}
