/*
 * Shows the signed-in user's gift cards in a pull-to-refresh list and opens a tapped card's page
 * in the Web activity. Each onResume starts giftAsync, or opens Login when there is no user.
 * giftAsync shows a loading dialog, fetches the list off the main thread, then either attaches a
 * new GiftCardAdapter or shows the noData text. Fetch errors are passed to uiHandler, which toasts
 * them, and the item click listener reads the adapter that the fetch set.
 */
package com.sydavex.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sydavex.adapter.GiftCardAdapter;
import com.sydavex.api.ApiClient;
import com.sydavex.app.AppException;
import com.sydavex.bean.GiftCardList;
import com.sydavex.ui.base.BaseFloatActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class GiftCard extends BaseFloatActivity
{
	private PullToRefreshListView giftListView;
	private TextView noData;
	private ImageButton btLeft;
	private ImageButton btRight;
	private TextView tvTitle;

	private GiftCardAdapter giftAdapter;
	private ArrayList<com.sydavex.bean.GiftCard> gifts;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_card);
		initalView();
	}

	/**
	 * 初始化控件
	 */
	private void initalView()
	{
		btLeft = (ImageButton) findViewById(R.id.left);
		btRight = (ImageButton) findViewById(R.id.right);
		tvTitle = (TextView) findViewById(R.id.title);

		// 设置标题部分
		tvTitle.setText(R.string.center_gift_card);
		btLeft.setVisibility(View.VISIBLE);
		btRight.setVisibility(View.GONE);
		btLeft.setImageResource(R.drawable.arrow_back);
		btLeft.setOnClickListener(btLeftOnClick);

		noData = (TextView) findViewById(R.id.noData);
		giftListView = (PullToRefreshListView) findViewById(R.id.giftListView);
		giftListView.setOnItemClickListener(onItemClickListener);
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
		// This runs on every resume, so coming back from Login or from a card page fetches the
		// list again.
		if (appContext.user != null)
		{
			giftAsync(null, null);
		} else
		{
			nextActivity(Login.class);
		}
	}

	/**
	 * 礼品卡列表获取
	 */
	private void giftAsync(final String giftId, final String type)
	{
		new AsyncTask<Void, Void, GiftCardList>()
		{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				showLoadingDialog();
				noData.setVisibility(View.INVISIBLE);
			}

			@Override
			protected GiftCardList doInBackground(Void... params)
			{
				GiftCardList giftCardList = null;
				try
				{
					try
					{
						// Waits one second before the request, so the loading dialog stays up at
						// least that long.
						Thread.sleep(1000);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					giftCardList = ApiClient.getGiftList(appContext, giftId,
							type);
				} catch (AppException e)
				{
					// doInBackground is off the main thread, so the error goes to uiHandler as a
					// what-0 message; the result stays null and onPostExecute shows noData.
					android.os.Message msg = new android.os.Message();
					msg.obj = e;
					msg.what = 0;
					uiHandler.sendMessage(msg);
				}
				return giftCardList;
			}

			@Override
			protected void onPostExecute(GiftCardList result)
			{
				dismissLoadingDialog();
				// A null result or an empty list shows noData, and any adapter set by an earlier
				// fetch stays attached.
				if (result != null && giftListView != null
						&& result.giftList.size() != 0)
				{
					noData.setVisibility(View.INVISIBLE);
					gifts = (ArrayList<com.sydavex.bean.GiftCard>) result.giftList;
					giftAdapter = new GiftCardAdapter(GiftCard.this, gifts);
					giftListView.setAdapter(giftAdapter);
				} else
				{
					noData.setVisibility(View.VISIBLE);
				}
			}
		}.execute();
	}

	/**
	 * 点击列表后打开对应礼品卡的网页
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{
		// A tap on the first card arrives as position 1 and reads adapter item 0; this relies on a
		// fetch having set giftAdapter.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			// 列表带有下拉刷新头部，位置需减一
			com.sydavex.bean.GiftCard card = giftAdapter
					.getItem(position - 1);
			// Web receives the title and the card's url together in one map under the "map" extra.
			HashMap<String, String> maps = new HashMap<String, String>();
			maps.put("title", getResources().getString(R.string.center_gift_card));
			maps.put("url", card.getUrl());
			nextActivity(Web.class, "map", maps);
		}
	};

	/**
	 * 返回
	 */
	private View.OnClickListener btLeftOnClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			finish();
		}
	};

	/**
	 * 异常处理Handler
	 */
	private Handler uiHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			// Only what 0 is handled, and its obj must be an AppException.
			case 0:
				((AppException) msg.obj).makeToast(GiftCard.this);
				break;
			}
			super.handleMessage(msg);
		}
	};
}
