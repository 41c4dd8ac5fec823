/*
 * Shows a dialog with a title, a text field and two buttons. Callers read the public signEdit, yes
 * and no fields directly, for example to get the typed text or to see which button was clicked.
 * The listener has to be set before initUI, which fills the texts, binds both buttons and sets the
 * content view. The dialog can then be shown, dismissed or cancelled.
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

public class InputDialog {
	private Dialog dialog;
	private View view;
	private TextView tv_title;
	/**
	 * Public so the click listener can read what the user typed.
	 */
	public EditText signEdit;
	public Button yes;
	public Button no;
	private Context mContext;
	private LayoutInflater layoutInflater;
	private View.OnClickListener onClickListener;

	public InputDialog(Context mContext) {
		super();
		this.mContext = mContext;
		this.layoutInflater = LayoutInflater.from(mContext);
		onCreateView();
	}

	/**
	 * initial variable of widgets
	 */
	public void onCreateView() {
		view = layoutInflater.inflate(R.layout.input_dialog, null);
		tv_title = (TextView) view.findViewById(R.id.textView1);
		signEdit = (EditText) view.findViewById(R.id.signEdit);
		// button2 is the confirm button and button1 the decline button.
		yes = (Button) view.findViewById(R.id.button2);
		no = (Button) view.findViewById(R.id.button1);
		dialog = new Dialog(mContext, R.style.loading_dialog);// create style dialog
	}

	/**
	 * call dialog
	 */
	public void showDialog() {
		dialog.show();
	}
	
	/**
	 * dismiss the dialog
	 */
	public void dismissDialog() {
		dialog.dismiss();
	}
	
	/**
	 * cancel dialog
	 */
	public void cancelDialog() {
		// Unlike dismissDialog, Dialog.cancel also runs any cancel listener registered on the
		// dialog before dismissing it.
		dialog.cancel();
	}

	/**
	 * initial the style of dialog
	 */
	public void initUI(String title, String tv_yes, String tv_no) {
		tv_title.setText(title);
		no.setText(tv_no);
		yes.setText(tv_yes);
		// Read only now, so a listener set after initUI is not attached.
		if (onClickListener != null
				&& onClickListener instanceof View.OnClickListener) {
			yes.setOnClickListener(onClickListener);
			no.setOnClickListener(onClickListener);
		}
		dialog.setContentView(view);
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

}
