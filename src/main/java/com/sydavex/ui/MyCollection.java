/*
 * Shows a collection screen with a title bar whose only control is a back button. Below it sits a
 * pull-to-refresh list, which initalView leaves invisible while the noData text is shown instead.
 * The back button finishes the activity.
 */
package com.sydavex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sydavex.ui.base.BaseTitleActivity;

/**
 * @Desc 我的收藏界面
 */
public class MyCollection extends BaseTitleActivity {
	
	private PullToRefreshListView collectionListView;//listView列表
	
	private TextView noData;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection);
		initalView();
	}
	
	private void initalView(){
		// The title widgets are base-class fields assigned here. The left button is shown with a
		// back icon, the right one is removed, and the title uses the more_my_message string.
		btLeft = (ImageButton) findViewById(R.id.left);
	    btRight = (ImageButton) findViewById(R.id.right);
	    tvTitle = (TextView) findViewById(R.id.title);
	    tvTitle.setText(R.string.more_my_message);
	    btLeft.setVisibility(View.VISIBLE);
	    btRight.setVisibility(View.GONE);
	    btLeft.setImageResource(R.drawable.ico_back);
	    btLeft.setOnClickListener(btLeftOnClick);//返回
	    
	    noData = (TextView)findViewById(R.id.noData);
	    collectionListView = (PullToRefreshListView)findViewById(R.id.collectionListView);
	    collectionListView.setOnItemClickListener(onItemClickListener);
	    
	    
	    // INVISIBLE keeps the list's space in the layout while noData is shown; nothing in this
	    // class makes the list visible again.
	    collectionListView.setVisibility(View.INVISIBLE);
	    noData.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 点击listview的item
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
		}
	};
	
	/**
	 * Closes this screen, returning to whatever activity started it.
	 */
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
