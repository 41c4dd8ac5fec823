/*
 * Icon shown in a floating window. A drag past the touch slop moves the window through the window
 * manager and layout params kept on the application object; a press that never moved counts as a
 * click.
 */
package com.sydavex.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.sydavex.app.AppContext;

/**
 * 悬浮小图标：拖动时跟随手指移动，轻点时触发点击事件
 */
public class FloatView extends ImageView {

	private float mTouchX, mTouchY;// 按下时在图标内的位置
	private float mStartX, mStartY;// 按下时在屏幕上的位置
	private boolean mMoved;
	private AppContext appContext;

	public FloatView(Context context) {
		super(context);
		appContext = (AppContext) context.getApplicationContext();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getRawX();
		float y = event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchX = event.getX();
			mTouchY = event.getY();
			mStartX = x;
			mStartY = y;
			mMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			// Once the icon has moved, every later move follows the finger, even inside the slop.
			if (mMoved || Math.abs(x - mStartX) > slop || Math.abs(y - mStartY) > slop) {
				mMoved = true;
				updateViewPosition(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mMoved) {
				updateViewPosition(x, y);
			} else {
				performClick();
			}
			break;
		}
		return true;
	}

	private void updateViewPosition(float x, float y) {
		// Subtracting the press point inside the icon keeps that point under the finger; this view
		// must have been added through that window manager with these params.
		appContext.windowManagerParams.x = (int) (x - mTouchX);
		appContext.windowManagerParams.y = (int) (y - mTouchY);
		appContext.windowManager.updateViewLayout(this, appContext.windowManagerParams);
	}
}
