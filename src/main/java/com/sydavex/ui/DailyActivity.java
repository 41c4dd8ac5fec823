/*
 * Shows a panel with an animated gift image and a count taken from the "xiaodian" extra. Tapping
 * the gift hides that panel and shows a second panel whose button closes the screen. The animation
 * starts in onCreate and needs initView to have found the image first.
 */
package com.sydavex.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydavex.ui.base.BaseActivity;

public class DailyActivity extends BaseActivity {

	private LinearLayout ll_daily_gift;
	private LinearLayout ll_daily_gold;
	private ImageView iv_gift;
	private TextView tv_daily_xiaodian;
	private Button btn_gold;
	private AnimationDrawable animationDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_daily);
		initView();
		// The cast requires the image's drawable in the layout to be an AnimationDrawable.
		animationDrawable=(AnimationDrawable) iv_gift.getDrawable();
		animationDrawable.start();
	}
	public void initView(){
		String xiaodian=this.getIntent().getStringExtra("xiaodian");
		ll_daily_gift=(LinearLayout) this.findViewById(R.id.ll_daily_gift);
		ll_daily_gold=(LinearLayout) this.findViewById(R.id.ll_daily_gold);
		tv_daily_xiaodian=(TextView) this.findViewById(R.id.tv_daily_xiaodian);
		// A missing extra is concatenated as the text "null" before the suffix.
		tv_daily_xiaodian.setText(xiaodian+"笑点");
		btn_gold=(Button) this.findViewById(R.id.btn_daily_gold);
		iv_gift=(ImageView) this.findViewById(R.id.iv_gift);
		btn_gold.setOnClickListener(onClickListener);
		iv_gift.setOnClickListener(onClickListener);
	}
	/**
	 * One listener serves both clickable views and tells them apart by view id.
	 */
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_gift:
				ll_daily_gift.setVisibility(View.GONE);
				ll_daily_gold.setVisibility(View.VISIBLE);
				break;
			case R.id.btn_daily_gold:
				DailyActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
}
