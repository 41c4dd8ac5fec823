/*
 * Horizontal, centred layout that reads android:src and android:text from XML into an icon and a
 * label; only the XML constructor exists.
 */
package com.sydavex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A clickable bar showing an icon (android:src) beside a label (android:text).
 */
public class ImageTextView extends LinearLayout {

	private static final int[] ATTRS = { android.R.attr.src, android.R.attr.text };

	public ImageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		setClickable(true);
		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
		ImageView icon = new ImageView(context);
		// Indexes follow ATTRS: 0 is src and 1 is text, and a missing attribute gives null.
		icon.setImageDrawable(a.getDrawable(0));
		addView(icon);
		TextView label = new TextView(context);
		label.setText(a.getText(1));
		// The 10 is raw pixels, not dp.
		label.setPadding(10, 0, 0, 0);
		addView(label);
		a.recycle();
	}
}
