/*
 * Shows a result screen whose layout content stands as is unless the launching intent carries the
 * int extra "type" equal to 1. In that case the icon becomes the error drawable, the title and
 * first notice get failure texts, and the second notice is hidden.
 */
package com.sydavex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydavex.ui.base.BaseActivity;

public class BespeakResultActivity extends BaseActivity {
	private ImageView ico;
	private TextView ico_result,tv_notice,tv_notice1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bespeak_result);
		// The views must be looked up before init() writes to them. With no "type" extra the
		// default 0 leaves the layout untouched.
		initView();
		init();
	}
	
	private void init() {
		int type=getIntent().getIntExtra("type", 0);
		if(type==1){
			ico.setImageResource(R.drawable.error);
			ico_result.setText("预约失败");
			tv_notice.setText("连接服务器失败，请重新提交信息");
			tv_notice1.setVisibility(View.GONE);
		}
	}

	private void initView() {
		ico=(ImageView)this.findViewById(R.id.ico);
		ico_result=(TextView)this.findViewById(R.id.ico_result);
		tv_notice=(TextView)this.findViewById(R.id.tv_notice);
		tv_notice1=(TextView)this.findViewById(R.id.tv_notice1);
	}

	/**
	 * Takes a View so it fits the onClick handler signature; it only finishes this screen.
	 */
	public void close(View v){
		this.finish();
	}
}
