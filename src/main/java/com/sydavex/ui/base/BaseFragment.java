/*
 * Gives every fragment a reference to its host screen, typed as BaseActivity and set when the
 * fragment attaches.
 */
package com.sydavex.ui.base;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * 所有Fragment的基类：mActivity在onAttach时取得，onCreateView里即可使用
 */
public class BaseFragment extends Fragment {

	protected BaseActivity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Hosts must extend BaseActivity, otherwise this cast throws ClassCastException.
		mActivity = (BaseActivity) activity;
	}
}
