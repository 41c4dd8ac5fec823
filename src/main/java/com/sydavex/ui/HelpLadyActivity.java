/*
 * Hosts two tabs whose fragments swap in one container, and opens on the tab given by the intent's
 * "type" extra. onCreate adds a BaoLiaoFragment and wires the radio buttons. For type 0 or 1 it
 * then checks that tab and fires its click, which puts a new fragment for that tab in the
 * container.
 */
package com.sydavex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sydavex.fragment.BaoLiaoFragment;
import com.sydavex.fragment.QiuZhuFragment;
import com.sydavex.ui.base.BaseFloatActivity;

public class HelpLadyActivity extends BaseFloatActivity {
	private RadioGroup rg;
	private RadioButton rb1, rb2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_lady);
		rg = (RadioGroup) findViewById(R.id.tabIndicators);
		
		BaoLiaoFragment fragment = new BaoLiaoFragment();
		mFragmentManager.beginTransaction()
			.add(R.id.fragment_container, fragment)
			.commit();
		
		// Must run before the type check, because rb1 and rb2 stay null until it finds them.
		// Checking the group does not call the click listener, hence callOnClick. Any other type
		// keeps the first BaoLiaoFragment with no tab checked.
		oprationTabs();
		//进行判断，跳到其中一个fragment界面来
		int type=getIntent().getIntExtra("type", 0);
		if(type==0){
			rg.check(R.id.tabBaoLiao);
			rb1.callOnClick();
		}else if(type==1){
			rg.check(R.id.tabQiuZhu);
			rb2.callOnClick();
		}
	}
	
	public void oprationTabs(){
		rb1 = (RadioButton) findViewById(R.id.tabBaoLiao);
		rb2 = (RadioButton) findViewById(R.id.tabQiuZhu);
		rb1.setOnClickListener(radioListener);
		rb2.setOnClickListener(radioListener);
	}
	
	//点击之后切换fragment
	private View.OnClickListener radioListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tabBaoLiao:
				mFragmentManager.beginTransaction()
	            .replace(R.id.fragment_container, new BaoLiaoFragment()).commit();
				break;
			case R.id.tabQiuZhu:
				mFragmentManager.beginTransaction()
	            .replace(R.id.fragment_container, new QiuZhuFragment()).commit();
				break;
			}
			
		}
	};
}
