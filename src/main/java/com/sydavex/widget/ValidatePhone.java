/*
 * Wraps a Dialog that shows the inflated phone-validation layout, with a title, phone and code
 * fields, a verification button and two action buttons. The constructor inflates the views and
 * creates the dialog. Callers should call setOnClickListener before initUI, because initUI
 * attaches the listener and sets the dialog content; they then call showDialog.
 */
package com.sydavex.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sydavex.ui.R;

public class ValidatePhone {

	/**
	 * view
	 */
	private View view;
	/**
	 * 标题
	 */
	private TextView tv_title;
	/**
	 * button
	 */
	public Button btn_verification,no,yes;
	/**
	 * editText
	 */
	public EditText et_verification;
	public EditText phoneNumber;
	private Dialog dialog;
	private LayoutInflater layoutInflater;
	private Context mContext;
	private View.OnClickListener onClickListener;

	public ValidatePhone(Context context) {
		this.mContext = context;
		this.layoutInflater = LayoutInflater.from(context);
		onCreateView();
	}

	public void onCreateView() {
		view = layoutInflater.inflate(R.layout.validate_phone, null);
		tv_title = (TextView) view.findViewById(R.id.textView1);
		btn_verification = (Button) view.findViewById(R.id.btn_verification);
		et_verification = (EditText) view.findViewById(R.id.et_verification);
		phoneNumber = (EditText) view.findViewById(R.id.phoneNumber);
		// The positive button is button2 and the negative is button1 in the layout.
		yes = (Button)view.findViewById(R.id.button2);
		no = (Button)view.findViewById(R.id.button1);

		dialog = new Dialog(mContext, R.style.loading_dialog);
	}

	public void showDialog() {
		dialog.show();
	}

	public void dismissDialog() {
		dialog.dismiss();
	}

	public void cancelDialog() {
		// Unlike dismiss, cancel also notifies a cancel listener on the Dialog, if one is set.
		dialog.cancel();
	}

	/**
	 * 加载对话框的资源
	 * 
	 * @param title
	 *            标题
	 * @param tv_yes
	 *            正按钮
	 * @param tv_no
	 *            反按钮
	 */
	public void initUI(String title, String tv_yes, String tv_no) {
		tv_title.setText(title);
		no.setText(tv_no);
		yes.setText(tv_yes);
		// One listener serves both buttons, so it must tell them apart by the clicked view. The
		// verification button gets no listener here.
		if (onClickListener != null
				&& onClickListener instanceof View.OnClickListener) {
			yes.setOnClickListener(onClickListener);
			no.setOnClickListener(onClickListener);
		}
		// Sets the content each time initUI is called, so this must run before showDialog for the
		// dialog to show the layout.
		dialog.setContentView(view);
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

}
