/*
 * Draws the overlay of a QR scanning screen on top of an image view. The area above a bottom bar
 * 240px high is darkened everywhere except a square of side 2*spe centered in it. The square gets
 * corner bitmaps, a thin outline, and a centered hint line below it. Its size comes only from the
 * four-argument constructor; the attribute constructor sets up the paints but leaves width, height
 * and half-side at zero.
 */
package com.sydavex.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sydavex.ui.R;

public class DrawImageView extends ImageView {
	public static final int subHeight = 240;// 操作栏高度
	public static final int DRAW_QR_CORD = 0x3;
	public static final int DRAW_TAKE_ICON = 0x5;
	Paint fillPaint;
	Paint paint;
	private int mWidth;
	private int mHeight;
	private int mSpe; // 取景框边长的一半

	public DrawImageView(Context context, int w, int h, int spe) {
		super(context);
		fillPaint = new Paint();
		// Semi-opaque black fill for the area around the frame.
		fillPaint.setColor(Color.parseColor("#c0000000"));
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#FFF0F5"));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setAlpha(100);

		mWidth = w;
		// Centering uses only the height above the bar. For example, w=1080, h=1920 and spe=300
		// give mHeight 1680, center (540,840), and a frame from x 240..840 and y 540..1140.
		mHeight = h - subHeight;
		mSpe = spe;

	}

	public DrawImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		fillPaint = new Paint();
		fillPaint.setColor(Color.parseColor("#c0000000"));
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#FFF0F5"));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setAlpha(100);
	}
	
	@Override 
    protected void onDraw(Canvas canvas) { 
        super.onDraw(canvas); 
        int middleW = mWidth/2, middleH = mHeight/2;
        // Four rectangles cover the view around the frame: the top band, the left and right strips
        // beside it, and the bottom band. The bottom band runs down to the full height, including
        // the bar.
        canvas.drawRect(new Rect(0, 0, mWidth, middleH - mSpe), fillPaint);
		canvas.drawRect(new Rect(0, middleH - mSpe, middleW - mSpe, middleH + mSpe), fillPaint);
		canvas.drawRect(new Rect(middleW + mSpe, middleH - mSpe, mWidth, middleH + mSpe), fillPaint);
		canvas.drawRect(new Rect(0, middleH + mSpe, mWidth, mHeight + subHeight), fillPaint);

		Paint p = new Paint();
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.qr_left_up);
		// 左上 
		canvas.drawBitmap(bitmap, middleW - mSpe, middleH - mSpe,p );
		// 右上
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.qr_right_up);
		// The right-hand corners are shifted left by the bitmap width, and the lower corners up by
		// the bitmap height, so all four stay inside the frame.
		canvas.drawBitmap(bitmap, middleW + mSpe - bitmap.getWidth(),
				middleH - mSpe, p);

		// 左下
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.qr_left_down);
		canvas.drawBitmap(bitmap, middleW - mSpe,
				middleH + mSpe - bitmap.getHeight(), p);
		
		// 右下
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.qr_right_down);
		canvas.drawBitmap(bitmap, middleW + mSpe - bitmap.getWidth(),
				middleH + mSpe - bitmap.getHeight(), p);

		// 文字
		Rect targetRect = new Rect(0, middleH + mSpe + 20, mWidth, middleH + mSpe + 80);
		p.setTextSize(36);
		String testString = "将二维码或图片放入框中保持三秒不动，则自动扫描";
		p.setColor(Color.LTGRAY);
		Paint.FontMetricsInt fontMetrics = p.getFontMetricsInt();
		// Centers the text box vertically in the 60px strip that starts 20px below the frame. With
		// font top -38 and bottom 10, the box is 48 tall, so the baseline is strip top + 6 + 38.
		int baseline = targetRect.top + (targetRect.bottom - targetRect.top - fontMetrics.bottom + fontMetrics.top)/2 - fontMetrics.top;
		p.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(testString, targetRect.centerX(), baseline, p);
		// 中间框
		canvas.drawRect(new Rect(middleW - mSpe, middleH - mSpe, middleW + mSpe, middleH + mSpe), paint);
    } 

}
