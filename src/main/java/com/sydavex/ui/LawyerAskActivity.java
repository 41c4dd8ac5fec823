/*
 * Shows a lawyer-consultation list with two tabs, newest and hottest, each backed by a fragment in
 * the same container. Both fragments are added once in initView with the hot one hidden. Tab
 * clicks only swap visibility through switchFragment, so neither fragment is recreated or loses
 * its state when switching. The ask button opens NewAskActivity when RedirectUtils reports a
 * logged-in user, otherwise the login screen.
 */
package com.sydavex.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydavex.commons.RedirectUtils;
import com.sydavex.ui.base.BaseTitleActivity;
import com.sydavex.ui.fragment.LawyerHotFragment;
import com.sydavex.ui.fragment.LawyerNewFragment;

import java.util.ArrayList;
import java.util.List;

public class LawyerAskActivity extends BaseTitleActivity {

	private TextView tv_newest;
	private TextView tv_hotest;
	private View v_newest;
	private View v_hotest;

	/**
	 * Indices accepted by switchFragment; any value other than NEW shows the hot tab.
	 */
	private static final int NEW = 0;
	private static final int HOT = 1;
	
	private FragmentTransaction transaction = null;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	
	/**
	 * Created together with the activity, so the same two instances are shown and hidden for its
	 * whole life.
	 */
	private LawyerNewFragment newFragment = new LawyerNewFragment();
	private LawyerHotFragment hotFragment = new LawyerHotFragment();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_lawyer);
		initTop();
		initView();
	}

	/**
	 * 加载View
	 */
	private void initView() {
		TextView ask = (TextView) findViewById(R.id.ask);
		ask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (RedirectUtils.isLogin()) {
					nextActivity(NewAskActivity.class, true);
				}else{
					nextActivity(Login.class, true);
				}
			}
		});
		// Tab views must be looked up before any click can reach clickTab, which touches them
		// directly.
		oprationTabs();
		// Both fragments are added under the tags "new" and "hot", with the newest one visible
		// first.
		transaction = mFragmentManager.beginTransaction();
		fragments.add(newFragment);
		fragments.add(hotFragment);
		transaction.add(R.id.fragment_container, newFragment,"new");
		transaction.add(R.id.fragment_container, hotFragment,"hot");
		transaction.show(newFragment).hide(hotFragment);
		transaction.commit();
	}

	/**
	 * 加载头部
	 */
	private void initTop() {
		tvTitle = (TextView) findViewById(R.id.title);
		btLeft = (ImageButton) findViewById(R.id.left);
		tvTitle.setText("律师咨询");
		btLeft.setImageResource(R.drawable.ico_back);
		btLeft.setVisibility(android.view.View.VISIBLE);
		btLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private View.OnClickListener clickTab = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any view other than rl_newest counts as the hot tab; only the two tab layouts use
			// this listener. The selected tab gets a visible underline and black text, and the
			// other gets an invisible underline and light gray text.
			if (R.id.rl_newest == v.getId()) {
				v_newest.setVisibility(View.VISIBLE);
				tv_newest.setTextColor(getResources().getColor(R.color.black));
				v_hotest.setVisibility(View.INVISIBLE);
				tv_hotest.setTextColor(getResources().getColor(
						R.color.gray_light));
				switchFragment(NEW);
			} else {
				v_hotest.setVisibility(View.VISIBLE);
				tv_hotest.setTextColor(getResources().getColor(R.color.black));
				v_newest.setVisibility(View.INVISIBLE);
				tv_newest.setTextColor(getResources().getColor(
						R.color.gray_light));
				switchFragment(HOT);
			}
		}

	};

	/**
	 * 对tab进行选择
	 */
	private void oprationTabs() {
		RelativeLayout rl_newest = (RelativeLayout) findViewById(R.id.rl_newest);
		RelativeLayout rl_hotest = (RelativeLayout) findViewById(R.id.rl_hotest);
		tv_newest = (TextView) findViewById(R.id.tv_newest);
		tv_hotest = (TextView) findViewById(R.id.tv_hotest);
		v_newest = findViewById(R.id.v_newest);
		v_hotest = findViewById(R.id.v_hotest);
		
		rl_newest.setOnClickListener(clickTab);
		rl_hotest.setOnClickListener(clickTab);
	}

	@Override
	public void fillData() {

	}

	/**
	 * 切换fragment
	 * @param index
	 */
	private void switchFragment(int index){
		// A new transaction is begun for every switch because a committed transaction cannot be
		// reused. Each switch fades between the fragments.
		transaction = mFragmentManager.beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);//设置过渡动画
		if (index == NEW) {
			transaction.show(newFragment).hide(hotFragment);
		}else{
			transaction.show(hotFragment).hide(newFragment);
		}
		transaction.commit();
	} 
	
}
