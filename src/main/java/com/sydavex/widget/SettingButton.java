/*
 * Builds a settings row from XML attributes: an optional left icon, a title, a content text and an
 * optional right icon. init reads the attributes, inflates the row layout, applies text sizes and
 * texts, and hides the parts that have no value. The public setters then change the icons and
 * content at runtime. Only the constructors that take an AttributeSet run init. With the
 * one-argument constructor the child views stay null, so the setters need one of the other
 * constructors.
 */
package com.sydavex.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydavex.ui.R;

/**
 * 设置Activity中会用到的SettingButton
 */
@SuppressLint("InflateParams")
public class SettingButton extends RelativeLayout {

	/**
	 * 左边图片
	 */
	private Drawable drawableLeft;

	/**
	 * 右边图片
	 */
	private Drawable drawableRight;

	/**
	 * 左边标题字符
	 */
	private CharSequence textLeft;

	/**
	 * 右边内容字符
	 */
	private CharSequence textRight;

	/**
	 * 字符大小
	 */
	private float textLeftSize;
	/**
	 * 字符大小
	 */
	private float textRightSize;

	/**
	 * 左边图片
	 */
	private ImageButton leftImageButton;

	/**
	 * 右边图片
	 */
	private ImageButton rightImageButton;

	/**
	 * 标题字符
	 */
	private TextView titleTextView;

	/**
	 * 内容字符
	 */
	private TextView contentTextView;

	/**
	 * Kept so init can read styled attributes and the inflater service after the constructor
	 * stores it.
	 */
	private Context mContext;

	private LayoutInflater inflater;

	public SettingButton(Context context) {
		super(context);
		this.mContext = context;
	}

	public SettingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.init(attrs);
	}

	public SettingButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		this.init(attrs);
	}

	private void init(AttributeSet attrs) {
		// Read without a default style, so only attributes given on the tag or in its style apply.
		TypedArray a = mContext.obtainStyledAttributes(attrs,
				R.styleable.SettingButton);

		this.textLeft = a.getText(R.styleable.SettingButton_sb_a_textLeft);
		if (this.textLeft == null) {
			// A missing text attribute becomes an empty string, which later hides that TextView.
			this.textLeft = "";
		}
		this.textRight = a.getText(R.styleable.SettingButton_sb_b_textRight);
		if (this.textRight == null) {
			this.textRight = "";
		}

		Drawable left = a.getDrawable(R.styleable.SettingButton_sb_c_drawableLeft);
		if (left != null) {
			this.drawableLeft = left;
		} else {
			this.drawableLeft = null;
		}

		Drawable right = a.getDrawable(R.styleable.SettingButton_sb_d_drawableRight);
		if (right != null) {
			this.drawableRight = right;
		} else {
			this.drawableRight = null;
		}

		// Sizes in pixels; the default is 14sp when the attribute is missing.
		float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f,
				getResources().getDisplayMetrics());
		// getDimension returns pixels, hence the 14sp default is converted first and the sizes are
		// later set with COMPLEX_UNIT_PX, so the value is not scaled twice.
		this.textLeftSize = a.getDimension(R.styleable.SettingButton_sb_e_textLeftSize, size);
		this.textRightSize = a.getDimension(R.styleable.SettingButton_sb_f_textRightSize, size);

		a.recycle();

		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the layout attributes on the root of the row layout are
		// not applied; the row gets the default params of addView.
		View view = inflater.inflate(R.layout.setting_button, null);
		this.leftImageButton = (ImageButton) view
				.findViewById(R.id.leftImageButton);
		this.rightImageButton = (ImageButton) view
				.findViewById(R.id.rightImageButton);
		this.titleTextView = (TextView) view.findViewById(R.id.titleTextView);
		this.contentTextView = (TextView) view
				.findViewById(R.id.contentTextView);
		if (this.drawableLeft != null) {
			this.leftImageButton.setImageDrawable(this.drawableLeft);
		} else {
			// A missing icon is INVISIBLE rather than GONE, so it still takes up its space in the
			// row.
			this.leftImageButton.setVisibility(View.INVISIBLE);
		}
		if (this.drawableRight != null) {
			this.rightImageButton.setImageDrawable(this.drawableRight);
		} else {
			this.rightImageButton.setVisibility(View.INVISIBLE);
		}

		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textLeftSize);
		titleTextView.setText(this.textLeft);
		// Only the empty case matters here: empty text hides the title as GONE, so it takes up no
		// room.
		if (!this.textLeft.equals("") && this.textLeft != null){}
		else{
			this.titleTextView.setVisibility(View.GONE);
		}
		contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textRightSize);
		contentTextView.setText(this.textRight);
		if (!this.textRight.equals("") && this.textRight != null){}
		else {
			this.contentTextView.setVisibility(View.GONE);
		}

		addView(view);
	}

	/**
	 * 设置内容区域文字
	 * 
	 * @param content
	 *            内容
	 */
	public void setContentText(String content) {
		// Makes the content visible again even if init hid it for being empty, and even when the
		// new content is empty.
		this.contentTextView.setVisibility(View.VISIBLE);
		this.contentTextView.setText(content);
	}

	/**
	 * 设置左侧图标
	 * 
	 * @param drawable
	 *            图片
	 */
	public void setLeftImageButton(Drawable drawable) {
		// A null drawable hides the icon but leaves the previous image set on the button.
		if (drawable != null) {
			this.leftImageButton.setVisibility(View.VISIBLE);
			this.leftImageButton.setImageDrawable(drawable);
		} else {
			this.leftImageButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 设置右侧侧图标
	 * 
	 * @param drawable
	 *            图片
	 */
	public void setRightImageButton(Drawable drawable) {
		if (drawable != null) {
			this.rightImageButton.setVisibility(View.VISIBLE);
			this.rightImageButton.setImageDrawable(drawable);
		} else {
			this.rightImageButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 设置左侧图标是否可见
	 * 
	 * @param flag
	 *            是否可见
	 */
	public void setLeftImageButtonVisibility(Boolean flag) {
		// Toggles between VISIBLE and INVISIBLE only, so the icon's space is never removed.
		if (flag) {
			this.leftImageButton.setVisibility(View.VISIBLE);
		} else {
			this.leftImageButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 设置右侧图标是否可见
	 * 
	 * @param flag
	 *            是否可见
	 */
	public void setRightImageButtonVisibility(Boolean flag) {
		if (flag) {
			this.rightImageButton.setVisibility(View.VISIBLE);
		} else {
			this.rightImageButton.setVisibility(View.INVISIBLE);
		}
	}

}
