/*
 * A fragment that only inflates the fragment_null layout, with no data or behaviour; attachToRoot
 * is false because the fragment manager adds the returned view.
 */
package com.sydavex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydavex.ui.R;

/**
 * 我的消息（暂无内容）
 */
public class NullFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_null, container, false);
	}
}
