/*
 * Hosts a two-tab consultation screen in one container: the newest tab shows LawyerAskFragment and
 * the hotest tab shows LawyerHistoryFragment. init adds both fragments once and shows the ask one.
 * After that, tab clicks or a call to changeHistory update the tab indicators and colours, and
 * switchFragment shows one fragment and hides the other. Activity results are routed to the ask
 * fragment through the tag it was given when it was added.
 */
package com.sydavex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydavex.ui.base.BaseTitleActivity;
import com.sydavex.ui.fragment.LawyerAskFragment;
import com.sydavex.ui.fragment.LawyerHistoryFragment;

import java.util.ArrayList;
import java.util.List;

public class NewAskActivity extends BaseTitleActivity{
	/**
	 * Reassigned on every change, because a transaction that has been committed cannot be
	 * committed again.
	 */
	private FragmentTransaction transaction = null;
	private TextView tv_hotest;
	private TextView tv_newest;
	private View v_hotest;
	private View v_newest;
	private List<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * Created with the activity and never replaced, so show and hide always act on the same two
	 * instances.
	 */
	private LawyerAskFragment askFragment = new LawyerAskFragment();
	private LawyerHistoryFragment historyFragment = new LawyerHistoryFragment();
	
	/**
	 * Index values for switchFragment; any value other than ASK selects the history fragment.
	 */
	private static final int ASK = 0;
	private static final int HISTORY = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_ask);
		initTop();
		init();
	}
	

	private void init(){
		oprationTabs();
		transaction = mFragmentManager.beginTransaction();
		fragments.add(askFragment);
		fragments.add(historyFragment);
		// Both fragments are added up front and later only shown or hidden, so each keeps its
		// views and state across tab switches instead of being rebuilt.
		transaction.add(R.id.fragment_container,askFragment,"ask");
		transaction.add(R.id.fragment_container,historyFragment,"history");
		transaction.show(askFragment).hide(historyFragment);
		transaction.commit();
	}
 
	@Override
	public void fillData() {
	}

	private void initTop(){
		tvTitle = (TextView) findViewById(R.id.title);
		btLeft = (ImageButton)findViewById(R.id.left);
		tvTitle.setText("律师咨询");
		btLeft.setImageResource(R.drawable.ico_back);
		btLeft.setVisibility(View.VISIBLE);
		btLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void oprationTabs(){
		RelativeLayout rl_newest = (RelativeLayout) findViewById(R.id.rl_newest);
		RelativeLayout rl_hotest = (RelativeLayout) findViewById(R.id.rl_hotest);
		tv_newest = (TextView) findViewById(R.id.tv_newest);
		tv_hotest = (TextView) findViewById(R.id.tv_hotest);
		v_newest = findViewById(R.id.v_newest);
		v_hotest = findViewById(R.id.v_hotest);
		rl_newest.setOnClickListener(clickTab);
		rl_hotest.setOnClickListener(clickTab);
	}
	
	public void switchFragment(int index){
		transaction = mFragmentManager.beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		if(index == ASK){
			transaction.show(askFragment).hide(historyFragment);
		}else{
			transaction.show(historyFragment).hide(askFragment);
		}
		transaction.commit();
	}

	
	/**
	 * Lets other code select the history tab, with the same indicator and colour changes as a tap
	 * on the hotest tab.
	 */
	public void changeHistory(){
		v_hotest.setVisibility(View.VISIBLE);
		tv_hotest.setTextColor(getResources().getColor(R.color.black));
		v_newest.setVisibility(View.INVISIBLE);
		tv_newest.setTextColor(getResources().getColor(R.color.gray_light));
		switchFragment(HISTORY);
	}
	
	private View.OnClickListener clickTab = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the newest tab leads to the ask fragment; every other id takes the history
			// branch.
			if(R.id.rl_newest == v.getId()){
				v_newest.setVisibility(View.VISIBLE);
				tv_newest.setTextColor(getResources().getColor(R.color.black));
				v_hotest.setVisibility(View.INVISIBLE);
				tv_hotest.setTextColor(getResources().getColor(R.color.gray_light));
				switchFragment(ASK);
			}else{
				v_hotest.setVisibility(View.VISIBLE);
				tv_hotest.setTextColor(getResources().getColor(R.color.black));
				v_newest.setVisibility(View.INVISIBLE);
				tv_newest.setTextColor(getResources().getColor(R.color.gray_light));
				switchFragment(HISTORY);
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The lookup depends on the "ask" tag used in init. The result goes to the ask fragment
		// even while the history tab is showing.
		LawyerAskFragment askFment = (LawyerAskFragment)getSupportFragmentManager().findFragmentByTag("ask");
		askFment.passData(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
