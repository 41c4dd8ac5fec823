/*
 * A Dialog subclass showing one text line for a loading state. Its whole layout and window
 * settings are fixed in the constructor, and only the text changes afterwards.
 */
package com.sydavex.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sydavex.ui.R;

public class LoadingDialog extends Dialog {
	private Context mContext;
	private LayoutInflater inflater;
	private TextView loadtext;
	private android.view.WindowManager.LayoutParams lp;

	public LoadingDialog(Context context) {
		super(context, R.style.Dialog);
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_loading, null);
		loadtext = (TextView) layout.findViewById(R.id.loading_text);
		setContentView(layout);

		// The attributes are edited on a copy and written back with setAttributes so the centring
		// and dim settings take effect.
		lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		// A dim amount of zero leaves the screen behind the dialog undimmed.
		lp.dimAmount = 0.0f;
		lp.alpha = 1.0f;
		getWindow().setAttributes(lp);
	}

	public void setLoadText(String content) {
		loadtext.setText(content);
	}

	/**
	 * 设置提示文字，与setLoadText相同
	 */
	public void setTitleText(String title) {
		// Writes the same view as setLoadText, so whichever is called last wins.
		loadtext.setText(title);
	}
}
