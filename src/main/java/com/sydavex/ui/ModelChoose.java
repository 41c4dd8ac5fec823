/*
 * Lets the user pick an entry style: it records "cool" or "classic" through
 * PrefUtils.saveProgramEnter, opens the matching activity and closes itself.
 */
package com.sydavex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sydavex.commons.PrefUtils;
import com.sydavex.ui.base.BaseFloatActivity;

public class ModelChoose extends BaseFloatActivity { 
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_model_choose);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.model1:
			
			PrefUtils.saveProgramEnter("cool");
			Intent intent = new Intent(this, CardModelActivity.class);
			startActivity(intent);
				
			break;

		case R.id.model2:
			
			PrefUtils.saveProgramEnter("classic");
			Intent intent2 = new Intent(this, MainActivity.class);
			startActivity(intent2);
		
			break;

		
		}
		// Runs for every click, including ids outside the two cases, so this screen always closes
		// after a tap.
		this.finish();
	}
	
	/**
	 * Overridden as empty, so this screen does nothing when the overflow is requested.
	 */
	@Override
	public void popUpMyOverflow() {};
}
