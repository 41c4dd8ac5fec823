/*
 * Shows the string passed in the scan_result extra in a text view with all link kinds made
 * tappable; the title bar's back button simply closes the screen.
 */
package com.sydavex.ui;

import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sydavex.ui.base.BaseTitleActivity;

public class ScanResult extends BaseTitleActivity implements OnClickListener{
	
	private TextView tvResult ;
	public static final String TAG = "ScanResult";
	private String result;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.scan_result);
		super.onCreate(savedInstanceState);	
		result =  getIntent().getStringExtra("scan_result");
		initView();
	}

	@Override
	public void fillData() {
		
	}

	public void initView(){
		
		ImageButton iconLeft = (ImageButton)findViewById(R.id.left);
		iconLeft.setImageResource(R.drawable.ico_back);
		iconLeft.setVisibility(View.VISIBLE);
		iconLeft.setOnClickListener(this);
		tvResult = (TextView)findViewById(R.id.resultTv);
		// Linkify.ALL turns web addresses, emails, phone numbers and map addresses in the text
		// into tappable links.
		tvResult.setAutoLinkMask(Linkify.ALL);
		// Without the extra, the view keeps the text from its layout.
		if(result!=null){
			tvResult.setText(result);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left:
			finish();
			break;
		}		
	}
	
	

}
