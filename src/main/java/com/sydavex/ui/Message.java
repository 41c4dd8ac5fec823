/*
 * A message screen that sets up the title bar with a back button that closes it. It always shows
 * the no-data text with the list hidden; it loads no messages, and fillData does nothing.
 */
package com.sydavex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sydavex.ui.base.BaseTitleActivity;

/**
 * @Desc 我的消息界面
 */
public class Message extends BaseTitleActivity {

	private PullToRefreshListView messageListView;//listView列表

	private TextView noData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initalView();
	}

	private void initalView(){
		// The title-bar fields are inherited from BaseTitleActivity and are filled here, after
		// setContentView.
		btLeft = (ImageButton) findViewById(R.id.left);
	    btRight = (ImageButton) findViewById(R.id.right);
	    tvTitle = (TextView) findViewById(R.id.title);
	    tvTitle.setText(R.string.more_my_message);
	    btLeft.setVisibility(View.VISIBLE);
	    btRight.setVisibility(View.GONE);
	    btLeft.setImageResource(R.drawable.ico_back);
	    btLeft.setOnClickListener(btLeftOnClick);//返回

	    noData = (TextView)findViewById(R.id.noData);
	    messageListView = (PullToRefreshListView)findViewById(R.id.messageListView);

	    // INVISIBLE keeps the list's space in the layout, unlike GONE, while the no-data text is
	    // shown.
	    messageListView.setVisibility(View.INVISIBLE);
	    noData.setVisibility(View.VISIBLE);
	}

	private View.OnClickListener btLeftOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	public void fillData() {

	}
}
