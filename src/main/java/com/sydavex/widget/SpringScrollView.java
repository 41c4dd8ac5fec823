/*
 * Lets the single child be dragged past the top or bottom edge at half the finger's speed by
 * shifting its translationY, then animates it back to zero when the finger lifts; movement inside
 * the scroll range is left to ScrollView. lastY carries the previous touch Y between move events
 * and is -1 while no gesture is tracked.
 */
package com.sydavex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 带回弹效果的ScrollView: 拉过顶部或底部时内容随手指移动一半的距离，松手后弹回
 */
public class SpringScrollView extends ScrollView {
	/**
	 * -1 means no earlier move in this gesture, so the first ACTION_MOVE after a release only
	 * records a position and never stretches.
	 */
	private float lastY = -1;

	public SpringScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View inner = getChildCount() > 0 ? getChildAt(0) : null;
		if (inner != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				float y = ev.getY();
				if (lastY >= 0) {
					// Zero when the child is shorter than the view, so both edge tests below can
					// hold at the same time.
					int maxScroll = Math.max(0, inner.getHeight() - getHeight());
					// Halved so the content lags the finger: a 40 px drag moves it 20 px.
					float dy = (y - lastY) / 2;
					// Also counts as at the edge while the child is still offset, so dragging back
					// the other way first undoes the offset before normal scrolling resumes.
					boolean atEdge = getScrollY() == 0 && (dy > 0 || inner.getTranslationY() > 0)
							|| getScrollY() >= maxScroll && (dy < 0 || inner.getTranslationY() < 0);
					if (atEdge) {
						inner.setTranslationY(inner.getTranslationY() + dy);
						lastY = y;
						// Consuming the event keeps ScrollView from scrolling while the content is
						// stretched.
						return true;
					}
				}
				lastY = y;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				lastY = -1;
				// Springs back over 200 ms from wherever the drag left the child.
				inner.animate().translationY(0).setDuration(200).start();
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
