/*
 * Screen base with a title bar whose left button closes the screen; each subclass supplies
 * fillData, which runs last, after the views are found and the listeners set.
 */
package com.sydavex.ui.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sydavex.ui.R;

/**
 * 带标题栏（左右按钮和标题）的界面基类。
 * onCreate依次调用setupView、setListener、fillData：在super.onCreate之前setContentView的子类
 * 此时就能找到自己的控件；之后才setContentView的子类自己初始化控件。
 */
public abstract class BaseTitleActivity extends BaseFloatActivity implements IBaseSetup {

	protected ImageButton btLeft;
	protected ImageButton btRight;
	protected TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
		setListener();
		fillData();
	}

	/** 找到标题栏的控件（还没有布局时为null） */
	@Override
	public void setupView() {
		btLeft = (ImageButton) findViewById(R.id.left);
		btRight = (ImageButton) findViewById(R.id.right);
		tvTitle = (TextView) findViewById(R.id.title);
	}

	/** 标题栏左侧按钮默认返回 */
	@Override
	public void setListener() {
		// The button is null when the layout has no left id or has not been set yet, and then no
		// back handler is attached.
		if (btLeft != null) {
			btLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	@Override
	public abstract void fillData();
}
