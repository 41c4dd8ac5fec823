/*
 * Wraps a two-button confirm dialog showing a title and a message. The constructor inflates the
 * layout and creates the Dialog. initUI fills the texts, attaches any listener given earlier
 * through setOnClickListener and sets the content view; showDialog then opens it.
 */
package com.sydavex.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sydavex.ui.R;

public class DialogMenu {

	private Dialog dialog;
	private View view;
	private TextView tv_title;
	private TextView tv_context;
	private Button yes;
	private Button no;
	private Context mContext;
	private LayoutInflater layoutInflater;
	private View.OnClickListener onClickListener;

	public DialogMenu(Context mContext) {
		super();
		this.mContext = mContext;
		this.layoutInflater = LayoutInflater.from(mContext);
		onCreateView();
	}

	/**
	 * initial each variable
	 */
	public void onCreateView() {
		view = layoutInflater.inflate(R.layout.dialog_popup, null);
		tv_title = (TextView) view.findViewById(R.id.textView1);
		tv_context = (TextView) view.findViewById(R.id.textView2);
		// button2 is the confirm button and button1 the decline button, the reverse of their id
		// order.
		yes = (Button) view.findViewById(R.id.button2);
		no = (Button) view.findViewById(R.id.button1);
		dialog = new Dialog(mContext, R.style.loading_dialog);// create style dialog
	}

	/**
	 * call the dialog
	 */
	public void showDialog() {
		dialog.show();
	}

	/**
	 * initial layout
	 */
	public void initUI(String title, String msg, String tv_yes, String tv_no) {
		tv_title.setText(title);
		tv_context.setText(msg);
		no.setText(tv_no);
		yes.setText(tv_yes);
		// One listener serves both buttons, so it must tell them apart by the clicked view. It
		// only takes effect if set before this call.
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
