/*
 * Shows a screen with a title bar and a pull-to-refresh list. The list is hidden and a no-data
 * text is shown instead. initalView binds the bar, making the left button a back arrow that
 * finishes the screen and hiding the right one. It also attaches the list item listener, whose
 * body is empty, and the no-data listener, which only prints a line.
 */
package com.sydavex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sydavex.ui.base.BaseFloatActivity;

public class Jackpot extends BaseFloatActivity 
{

	private ImageButton btLeft;
	private ImageButton btRight;
	private TextView tvTitle;
	private PullToRefreshListView jackpotListView;
	private TextView noData;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jackpot);
		
		initalView();
	}
	
	private void initalView()
	{
		btLeft = (ImageButton)findViewById(R.id.left);
		btRight = (ImageButton)findViewById(R.id.right);
		tvTitle = (TextView)findViewById(R.id.title);
		
		// The title comes from the center_vouchers string resource.
		tvTitle.setText(R.string.center_vouchers);
		btLeft.setVisibility(View.VISIBLE);
		btRight.setVisibility(View.GONE);
		
		btLeft.setImageResource(R.drawable.arrow_back);
		btLeft.setOnClickListener(btLeftOnClick);
		
		jackpotListView = (PullToRefreshListView)findViewById(R.id.jackpotListView);
		jackpotListView.setOnItemClickListener(onItemClickListener);
		
		noData = (TextView)findViewById(R.id.noData);
		noData.setOnClickListener(btNoDataOnClick);
		
		// The list is INVISIBLE, so it keeps its layout space, while noData is shown. Nothing in
		// this class changes these later.
		jackpotListView.setVisibility(View.INVISIBLE);
		noData.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@SuppressWarnings("rawtypes")
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View converView, int position, long id) 
		{
			
		}
	};
	
	//购物券不存在
	private View.OnClickListener btNoDataOnClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// Only writes a line to stdout; no data request is made.
			System.out.println("重新获取数据");
		}
		
	};
	
	//返回
	private View.OnClickListener btLeftOnClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v) 
		{
			finish();
		}
		
	};
}
