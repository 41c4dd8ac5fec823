/*
 * Draws two filled, translucent sine waves across the view's width and animates them by advancing
 * one shared phase each frame. Callers set sizes and colours, then call initializePainters so the
 * Paints pick up the colours before drawing. Each onDraw rebuilds both paths from the current
 * offset, paints the back wave and then the front one over it, and schedules the next frame about
 * 16 ms later.
 */
package com.sydavex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 两层流动的波浪（前层、后层），放在个人中心头部底部
 */
public class Wave extends View {

	private int aboveWaveColor = Color.WHITE;
	private int blowWaveColor = Color.WHITE;
	private final Paint abovePaint = new Paint();
	private final Paint blowPaint = new Paint();
	private final Path abovePath = new Path();
	private final Path blowPath = new Path();

	private float waveMultiple = 1;// 屏宽内的波数
	private int waveHeight;// 波高（像素）
	private float waveHz = 0.09f;// 每帧相位增量
	/**
	 * Phase in radians shared by both waves; grows by waveHz each frame.
	 */
	private float offset;

	public Wave(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 三个参数均为档位：1 小，2 中，3 大
	 */
	public void initializeWaveSize(int waveMultiple, int waveHeight, int waveHz) {
		float density = getResources().getDisplayMetrics().density;
		// Level 2 gives one full wave across the width (2 × 0.5).
		this.waveMultiple = waveMultiple * 0.5f;
		// Level 2 on a density 2 screen: 2 × 4 × 2 = 16 px.
		this.waveHeight = (int) (waveHeight * 4 * density);
		// Level 2 advances the phase by 0.09 rad per frame.
		this.waveHz = waveHz * 0.045f;
		// Twice waveHeight because the front wave swings from 0 to 2 × waveHeight.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.waveHeight * 2));
	}

	public void setAboveWaveColor(int color) {
		this.aboveWaveColor = color;
	}

	public void setBlowWaveColor(int color) {
		this.blowWaveColor = color;
	}

	public void initializePainters() {
		abovePaint.setColor(aboveWaveColor);
		// setAlpha replaces the colour's own alpha, so both waves stay translucent whatever colour
		// is set.
		abovePaint.setAlpha(80);
		abovePaint.setStyle(Paint.Style.FILL);
		abovePaint.setAntiAlias(true);
		blowPaint.setColor(blowWaveColor);
		blowPaint.setAlpha(60);
		blowPaint.setStyle(Paint.Style.FILL);
		blowPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int bottom = getHeight();
		// Before layout the width is 0, which would make omega divide by zero.
		if (width == 0) {
			return;
		}
		// Radians per pixel so that waveMultiple full periods span the width; with width 1080 and
		// waveMultiple 1, x = 540 is half a period.
		double omega = 2 * Math.PI * waveMultiple / width;
		abovePath.reset();
		blowPath.reset();
		abovePath.moveTo(0, bottom);
		blowPath.moveTo(0, bottom);
		for (int x = 0; x <= width; x += 4) {
			// y runs from 0 to 2 × waveHeight; sampling every 4 px keeps the path short while
			// staying smooth.
			abovePath.lineTo(x, (float) (waveHeight * (1 + Math.sin(omega * x + offset))));
			// Cosine sets the back wave a quarter period apart from the front one, and 0.4 ×
			// waveHeight lowers it.
			blowPath.lineTo(x, (float) (waveHeight * (1 + Math.cos(omega * x + offset)) + waveHeight * 0.4f));
		}
		// Closing down to the bottom corners turns each curve into a filled area.
		abovePath.lineTo(width, bottom);
		blowPath.lineTo(width, bottom);
		// Back wave first so the front wave paints over it.
		canvas.drawPath(blowPath, blowPaint);
		canvas.drawPath(abovePath, abovePaint);
		offset += waveHz;
		// Each draw schedules the next, so the waves move about 60 times a second for as long as
		// the view is drawn.
		postInvalidateDelayed(16);
	}
}
