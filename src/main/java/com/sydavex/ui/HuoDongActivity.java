/*
 * Hosts three tabs whose fragments take turns in one container. oprationTabs wires each radio
 * button to radioListener, which replaces the container's content with a new fragment for the
 * tapped tab.
 */
package com.sydavex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.sydavex.fragment.HuoDongFragment;
import com.sydavex.fragment.TopicFragment;
import com.sydavex.fragment.VoteFragment;
import com.sydavex.ui.base.BaseFloatActivity;

public class HuoDongActivity extends BaseFloatActivity {
	private RadioButton rb1, rb2, rb3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huodong);
		
		//设置tab点击监听，点击后通过replace方法加载对应fragment
		oprationTabs();
		// The first tab's content is added directly on a first start; after a restart the
		// fragment manager restores the shown one. No tab is checked in code.
		if (savedInstanceState == null) {
			HuoDongFragment fragment = new HuoDongFragment();
			mFragmentManager.beginTransaction()
				.add(R.id.fragment_container, fragment)
				.commit();
		}
	}
	
	/**
	 * Must be called after setContentView, because findViewById needs the inflated layout.
	 */
	public void oprationTabs(){
		rb1 = (RadioButton) findViewById(R.id.tabActivity);
		rb2 = (RadioButton) findViewById(R.id.tabVote);
		rb3 = (RadioButton) findViewById(R.id.tabTopic);
		rb1.setOnClickListener(radioListener);
		rb2.setOnClickListener(radioListener);
		rb3.setOnClickListener(radioListener);
	}
	
	//点击之后切换fragment
	private View.OnClickListener radioListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each click builds a new fragment, so tapping the tab already shown rebuilds it and
			// loses its state. Clicks from any other view id do nothing.
			switch (v.getId()) {
			case R.id.tabActivity:
				mFragmentManager.beginTransaction()
	            .replace(R.id.fragment_container, new HuoDongFragment()).commit();
				break;
			case R.id.tabVote:
				mFragmentManager.beginTransaction()
	            .replace(R.id.fragment_container, new VoteFragment()).commit();
				break;
			case R.id.tabTopic:
				mFragmentManager.beginTransaction()
	            .replace(R.id.fragment_container, new TopicFragment()).commit();
				break;
			}
			
		}
	};

}
