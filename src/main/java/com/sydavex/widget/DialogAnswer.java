/*
 * Builds a dialog with a title and one coloured button per map in a caller's list, each button
 * tagged with its map. The constructor inflates the layout and creates the Dialog without content.
 * setOnClickListener has to be called before initUI, which sizes and adds the buttons, attaches
 * the listener and sets the content view. showDialog and dismissDialog then open and close it.
 */
package com.sydavex.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydavex.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**multi-function dialog*/
public class DialogAnswer{
	
	private Dialog dialog;
	private View view;
	private TextView tv_title;
	private LinearLayout ly_btn;
	private Context mContext;
	private LayoutInflater layoutInflater;
	private View.OnClickListener onClickListener;
	/**
	 * Rebuilt on each initUI call in list order, so index i matches list entry i.
	 */
	private List<Button> buttons;
	public DialogAnswer(Context mContext) {
		super();
		this.mContext = mContext;
		this.layoutInflater = LayoutInflater.from(mContext);
		onCreateView();
	}
	
	/**
	 * init every var and widgets
	 * */
	public void onCreateView(){
		view = layoutInflater.inflate(R.layout.dialog_answer, null);
		tv_title = (TextView) view.findViewById(R.id.textView1);
		ly_btn = (LinearLayout) view.findViewById(R.id.ly_btn);
		// No content is set here; showDialog before initUI shows the dialog without this layout.
		dialog = new Dialog(mContext, R.style.loading_dialog);// 创建自定义样式dialog
	}
	
	
	/**
	 * call dialog
	 * */
	public void showDialog(){
		dialog.show();
	}
	
	/**
	 * init the dialog's layout
	 * */
	public void initUI(String title,ArrayList<HashMap<String, String>> list){
		tv_title.setText(title);
		buttons = new ArrayList<Button>();
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// One shared params object sizes every button from the screen, e.g. 1080x1920 gives 360 by
		// 147 pixels, as integer division drops the fraction of 1920/13.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width/3, height/13);
		params.topMargin = 10;
		for (int i = 0; i < list.size(); i++) {
			Button button = new Button(mContext);
			// The whole map is the tag, so a shared listener can read any key of the clicked entry
			// through getTag.
			button.setTag(list.get(i));
			button.setLayoutParams(params);
			button.setText(list.get(i).get("name"));
			button.setTextSize(15);
			// Colours cycle by index: entries 0, 3, 6 use the first colour, 1, 4 the second, 2, 5
			// the third.
			if(i%3==0){
				button.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_answer_text1));
			}
			if(i%3==1){
				button.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_answer_text2));
			}
			if(i%3==2){
				button.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_answer_text3));
			}
			buttons.add(button);
			ly_btn.addView(button);
		}
		
		// The listener is read only here, so one set after initUI never reaches these buttons.
		if(onClickListener!=null && onClickListener instanceof View.OnClickListener){
			for (int i = 0; i < list.size(); i++) {
				buttons.get(i).setOnClickListener(onClickListener);
			}
		}
		
		dialog.setContentView(view);// 设置布局
	}
	
	/**
	 * dismiss dialog
	 * */
	public void dismissDialog(){
		dialog.dismiss();
	}
	
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
	
	
}
