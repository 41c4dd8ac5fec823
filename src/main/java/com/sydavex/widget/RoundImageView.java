/*
 * Image view clipped on each draw to either a circle or a rounded rectangle over its whole bounds,
 * as type chooses; the corner radius is kept in pixels, converted from dp.
 */
package com.sydavex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片: type 0 为圆形, 1 为圆角矩形(默认)
 */
public class RoundImageView extends ImageView {
	public static final int TYPE_CIRCLE = 0;
	public static final int TYPE_ROUND = 1;
	private final Path clip = new Path();
	private int type = TYPE_ROUND;
	private float radius;

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 8 dp by default, for example 16 px at density 2.
		radius = dp(8);
	}

	/** 圆角半径(dp) */
	public void setBorderRadius(int borderRadius) {
		radius = dp(borderRadius);
		invalidate();
	}

	public void setType(int type) {
		this.type = type;
		invalidate();
	}

	private float dp(int v) {
		return v * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clip.reset();
		// Any value other than TYPE_CIRCLE draws the rounded rectangle.
		if (type == TYPE_CIRCLE) {
			clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		} else {
			clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
		}
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
