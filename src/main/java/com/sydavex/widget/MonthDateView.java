/*
 * Month calendar drawn on a 6 by 7 grid that starts on Sunday. onDraw and onTouchEvent share
 * firstOffset to map a day to a cell and back, and the arrow and today methods change the shown
 * month. Every change goes through setSelect, which updates the optional date and weekday labels
 * and redraws.
 */
package com.sydavex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 月历：显示一个月的日期，点击选中某一天
 */
public class MonthDateView extends View {
	private static final int ROWS = 6;
	private static final int COLUMNS = 7;
	private static final String[] WEEKS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float density;
	private int touchSlop;
	private float downX, downY;
	/** 当前显示的年月（月份从0开始） */
	private int mCurrYear, mCurrMonth;
	/** 选中的日期（月份从0开始） */
	private int mSelYear, mSelMonth, mSelDay;
	private TextView tvDate, tvWeek;

	public MonthDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(15 * density);
		setTodayToView();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The width takes whatever the parent offers; the height defaults to 40 dp per row.
		int height = resolveSize((int) (ROWS * 40 * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	/** 本月1号之前空出的格数 */
	private int firstOffset() {
		Calendar c = Calendar.getInstance();
		c.set(mCurrYear, mCurrMonth, 1);
		// DAY_OF_WEEK is 1 for Sunday, so a month that starts on a Wednesday leaves 3 empty cells;
		// six rows always fit, since 6 + 31 = 37 is at most 42.
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	private static int daysOf(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.set(year, month, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellW = getWidth() / (float) COLUMNS;
		float cellH = getHeight() / (float) ROWS;
		Calendar today = Calendar.getInstance();
		int offset = firstOffset();
		int days = daysOf(mCurrYear, mCurrMonth);
		Paint.FontMetrics fm = paint.getFontMetrics();
		for (int day = 1; day <= days; day++) {
			// Cells run row by row from the top left; day 1 of a month with offset 3 lands in row
			// 0, column 3.
			int cell = offset + day - 1;
			float cx = (cell % COLUMNS + 0.5f) * cellW;
			float cy = (cell / COLUMNS + 0.5f) * cellH;
			boolean selected = mCurrYear == mSelYear && mCurrMonth == mSelMonth && day == mSelDay;
			if (selected) {
				paint.setColor(Color.parseColor("#2F8FE0"));
				canvas.drawCircle(cx, cy, Math.min(cellW, cellH) * 0.4f, paint);
				paint.setColor(Color.WHITE);
			} else if (mCurrYear == today.get(Calendar.YEAR) && mCurrMonth == today.get(Calendar.MONTH)
					&& day == today.get(Calendar.DAY_OF_MONTH)) {
				paint.setColor(Color.RED);
			} else {
				paint.setColor(Color.DKGRAY);
			}
			// Moving the baseline by half of ascent plus descent centres the digits vertically on
			// cy.
			canvas.drawText(String.valueOf(day), cx, cy - (fm.ascent + fm.descent) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			// Claiming the down event is what makes the up event arrive here.
			return true;
		case MotionEvent.ACTION_UP:
			// Only a tap that stays inside the touch slop selects a day; a drag does nothing.
			if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop
					&& getWidth() > 0 && getHeight() > 0) {
				int column = (int) (event.getX() * COLUMNS / getWidth());
				int row = (int) (event.getY() * ROWS / getHeight());
				// This reverses the drawing map: in a 700x240 view a tap at (350, 50) is column 3,
				// row 1, which with offset 3 is day 8. Empty cells fall outside 1..days and are
				// ignored.
				int day = row * COLUMNS + column - firstOffset() + 1;
				if (day >= 1 && day <= daysOf(mCurrYear, mCurrMonth)) {
					setSelect(mCurrYear, mCurrMonth, day);
					performClick();
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void setSelect(int year, int month, int day) {
		// Selecting a day also makes its month the one shown.
		mCurrYear = mSelYear = year;
		mCurrMonth = mSelMonth = month;
		mSelDay = day;
		showText();
		invalidate();
	}

	/** 切换月份，选中的日期跟随到该月的同一天 */
	private void moveMonth(int step) {
		Calendar c = Calendar.getInstance();
		c.set(mCurrYear, mCurrMonth, 1);
		c.add(Calendar.MONTH, step);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		// The day is clamped to the new month's length, so 31 January moves to the last day of
		// February.
		setSelect(year, month, Math.min(mSelDay, daysOf(year, month)));
	}

	private void showText() {
		if (tvDate != null) {
			tvDate.setText(mSelYear + "年" + (mSelMonth + 1) + "月");
		}
		if (tvWeek != null) {
			Calendar c = Calendar.getInstance();
			c.set(mSelYear, mSelMonth, mSelDay);
			// WEEKS starts on Sunday to match DAY_OF_WEEK minus one.
			tvWeek.setText(WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1]);
		}
	}

	/** 设置显示年月、星期的控件 */
	public void setTextView(TextView dateText, TextView weekText) {
		tvDate = dateText;
		tvWeek = weekText;
		// Fills the labels at once, because the selection set in the constructor had no labels to
		// update.
		showText();
	}

	/** 上个月 */
	public void onLeftClick() {
		moveMonth(-1);
	}

	/** 下个月 */
	public void onRightClick() {
		moveMonth(1);
	}

	/** 回到今天 */
	public void setTodayToView() {
		Calendar c = Calendar.getInstance();
		setSelect(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	public int getmSelYear() {
		return mSelYear;
	}

	/** 选中的月份，从1开始 */
	public int getmSelMonth() {
		// The fields keep Calendar's 0-based month; this getter adds one.
		return mSelMonth + 1;
	}

	public int getmSelDay() {
		return mSelDay;
	}
}
