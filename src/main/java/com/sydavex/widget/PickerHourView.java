/*
 * Vertical wheel picker. onDraw lays the items out one row apart around the view's centre, shifted
 * by the current drag, and shrinks and fades them with distance. onTouchEvent turns the drag into
 * changes of mCurrentSelected and reports the final item to the listener on release.
 */
package com.sydavex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 上下滑动选择一项（小时）的滚轮，选中项居中放大
 */
public class PickerHourView extends View {
	/** 每行高度（dp） */
	private static final float ITEM_HEIGHT = 40;
	private static final float MAX_TEXT = 24;
	private static final float MIN_TEXT = 14;
	private List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float density;
	private float mLastDownY;
	/** 手指拖动的距离 */
	private float mMoveLen;
	private onSelectListener mSelectListener;

	public interface onSelectListener {
		void onSelect(String text);
	}

	public PickerHourView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** 设置可选项，默认选中中间一项 */
	public void setData(List<String> datas) {
		mDataList = datas;
		// The list is kept as passed, not copied; 24 items start at index 12, and an empty list at
		// 0.
		mCurrentSelected = datas.size() / 2;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Defaults to 80 dp wide and five rows high.
		setMeasuredDimension(resolveSize((int) (80 * density), widthMeasureSpec),
				resolveSize((int) (5 * ITEM_HEIGHT * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float itemH = ITEM_HEIGHT * density;
		float centerY = getHeight() / 2f;
		for (int i = 0; i < mDataList.size(); i++) {
			float y = centerY + (i - mCurrentSelected) * itemH + mMoveLen;
			// The scale falls linearly from 1 at the centre to 0 at the edge: in a 200 dp view a
			// neighbour 40 dp away gets 0.6, which means 20 dp text at alpha 183.
			float scale = Math.max(0, 1 - Math.abs(y - centerY) / (getHeight() / 2f));
			if (scale <= 0) {
				continue;
			}
			mPaint.setTextSize(((MAX_TEXT - MIN_TEXT) * scale + MIN_TEXT) * density);
			mPaint.setColor(Color.argb((int) (255 * (0.3f + 0.7f * scale)), 0x33, 0x33, 0x33));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			canvas.drawText(mDataList.get(i), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false for an empty list lets touches pass on and keeps the code below from
		// indexing into the list.
		if (mDataList.isEmpty()) {
			return false;
		}
		float itemH = ITEM_HEIGHT * density;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastDownY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The drag adds up from the last event; at either end the loops stop, so the list can
			// be pulled further until release.
			mMoveLen += event.getY() - mLastDownY;
			mLastDownY = event.getY();
			// 拖过半行就换到相邻的一项，到头为止
			while (mMoveLen > itemH / 2 && mCurrentSelected > 0) {
				mCurrentSelected--;
				mMoveLen -= itemH;
			}
			while (mMoveLen < -itemH / 2 && mCurrentSelected < mDataList.size() - 1) {
				mCurrentSelected++;
				mMoveLen += itemH;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release snaps back to the selected row and reports it, even when the selection did
			// not change.
			mMoveLen = 0;
			invalidate();
			if (mSelectListener != null) {
				mSelectListener.onSelect(mDataList.get(mCurrentSelected));
			}
			break;
		}
		return true;
	}
}
