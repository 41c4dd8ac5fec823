/*
 * Lets the user choose between a "cool" and a "classic" entry mode that is stored through
 * PrefUtils, marking the chosen button with a check-box drawable on its left. onCreate inflates
 * the layout and initalView wires the title bar, the two mode buttons and the drawables. It then
 * draws the check marks from the stored value. A mode click saves its string, redraws both buttons
 * from the stored value and shows a toast that the change applies on the next launch. The back
 * arrow closes the screen.
 */
package com.sydavex.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sydavex.commons.PrefUtils;
import com.sydavex.ui.base.BaseFloatActivity;

public class SetModule extends BaseFloatActivity implements View.OnClickListener {

	private ImageButton btLeft;
	private ImageButton btRight;
	private TextView tvTitle;

	private Button classicBtn;
	private Button coolBtn;
	/**
	 * Both drawables are loaded once and shared by the two buttons; setCompoundDrawables draws a
	 * drawable only at bounds already set on it.
	 */
	private Drawable checkedDrawable = null;
	private Drawable unCheckedDrawable = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_module);

		initalView();
	}

	private void initalView() {
		btLeft = (ImageButton) findViewById(R.id.left);
		btRight = (ImageButton) findViewById(R.id.right);
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(R.string.module_set);
		btLeft.setVisibility(View.VISIBLE);
		btRight.setVisibility(View.GONE);
		btLeft.setImageResource(R.drawable.arrow_back);
		btLeft.setOnClickListener(btLeftOnClick);

		coolBtn = (Button) findViewById(R.id.coolBtn);
		classicBtn = (Button) findViewById(R.id.classicBtn);
		coolBtn.setOnClickListener(this);
		classicBtn.setOnClickListener(this);

		checkedDrawable = getResources().getDrawable(
				R.drawable.checkbox_selected2);
		unCheckedDrawable = getResources().getDrawable(
				R.drawable.checkbox_unselected2);
		// Bounds start at 0,0 with the drawable's minimum size, which is what makes the icon
		// visible beside the button text.
		checkedDrawable.setBounds(0, 0, checkedDrawable.getMinimumWidth(),
				checkedDrawable.getMinimumHeight());
		unCheckedDrawable.setBounds(0, 0, checkedDrawable.getMinimumWidth(),
				checkedDrawable.getMinimumHeight());
		// Shows the mode that is already saved as soon as the screen opens.
		changeModuleChecked();
	}

	/**
	 * 改变模式选中状态
	 */
	private void changeModuleChecked() {
		// Reads the preference again on every call. A stored value other than "cool" or "classic"
		// changes neither button, so both keep their layout drawables.
		if (PrefUtils.getProgramEnter().equals("cool")) {
			coolBtn.setCompoundDrawables(checkedDrawable, null, null, null);
			classicBtn.setCompoundDrawables(unCheckedDrawable, null, null, null);
		} else if (PrefUtils.getProgramEnter().equals("classic")) {
			coolBtn.setCompoundDrawables(unCheckedDrawable, null, null, null);
			classicBtn.setCompoundDrawables(checkedDrawable, null, null, null);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.coolBtn:
			// Saving happens before changeModuleChecked because that method reads the value back
			// from PrefUtils to pick the check marks.
			PrefUtils.saveProgramEnter("cool");
			changeModuleChecked();
			Toast.makeText(SetModule.this, "酷炫模式设置成功，下次启动生效", Toast.LENGTH_SHORT)
					.show();
			break;
		case R.id.classicBtn:
			PrefUtils.saveProgramEnter("classic");
			changeModuleChecked();
			Toast.makeText(SetModule.this, "经典模式设置成功，下次启动生效", Toast.LENGTH_SHORT)
					.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 设置左边按钮的事件
	 */
	private View.OnClickListener btLeftOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
}
