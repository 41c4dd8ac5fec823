/*
 * Shows the user's joke point value from the launching Intent and reloads a joke list every time
 * the screen resumes. onResume starts jokeAsync when appContext.user is set, and otherwise opens
 * Login. The AsyncTask shows a loading dialog, waits one second, then calls ApiClient.getJokeList
 * off the main thread. onPostExecute fills the list or shows the no-data text. An AppException is
 * passed to uiHandler as message 0, so its toast is made on the main thread.
 */
package com.sydavex.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sydavex.adapter.JokeAdapter;
import com.sydavex.api.ApiClient;
import com.sydavex.app.AppException;
import com.sydavex.bean.JokeList;
import com.sydavex.ui.base.BaseFloatActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class Joke extends BaseFloatActivity 
{

	private ImageButton btLeft;
	private ImageButton btRight;
	private TextView tvTitle;
	private TextView noData;
	private TextView jokeText;
	private Button mallBtn;
	private PullToRefreshListView jokeListView;
	private JokeAdapter jokeAdapter;
	
	private ArrayList<com.sydavex.bean.Joke> jokes;
	
	private String jokePoint;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.joke);
		// String extra "joke", shown as-is in myJokePoint; it is null if the Intent lacks it.
		jokePoint = this.getIntent().getStringExtra("joke");
		initalView();
	}
	
	private void initalView()
	{
		btLeft = (ImageButton)findViewById(R.id.left);
		btRight = (ImageButton)findViewById(R.id.right);
		tvTitle = (TextView)findViewById(R.id.title);
		tvTitle.setText(R.string.system_joke);
		
		btLeft.setVisibility(View.VISIBLE);
		btRight.setVisibility(View.GONE);
		
		btLeft.setImageResource(R.drawable.arrow_back);
		btLeft.setOnClickListener(btLeftOnClick);
		
		mallBtn = (Button)findViewById(R.id.mallBtn);
		mallBtn.setOnClickListener(btmallClick);
		
		jokeText = (TextView)findViewById(R.id.myJokePoint);
		jokeText.setText(jokePoint);
		noData = (TextView)findViewById(R.id.noData);
		
		jokeListView = (PullToRefreshListView) findViewById(R.id.jokeListView);
		jokeListView.setOnItemClickListener(onItemClickListener);
	}
	
	@SuppressWarnings("rawtypes")
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> arg0, View converView,
				int position, long id) 
		{
			
		}
		
	};
	
	// 返回
	private View.OnClickListener btLeftOnClick = new View.OnClickListener() 
	{

		@Override
		public void onClick(View v) 
		{
			finish();
		}

	};
	
	//商城
	private View.OnClickListener btmallClick = new View.OnClickListener() 
	{
		
		@Override
		public void onClick(View arg0) 
		{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("title", "商城");
			// The mall page opens in Web with the id of appContext.user appended to the url.
			map.put("url", "http://app.example:8181/ec-web/login?userid="+appContext.user.getId());
			Intent intent = new Intent(Joke.this,Web.class);
			intent.putExtra("map", map);
			startActivity(intent);
		}
	};
	
	@Override
	protected void onStop() 
	{
		super.onStop();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Runs on every resume, so coming back from another screen fetches the list again.
		if (appContext.user != null)
		{
			// Both the id and the type are passed to getJokeList as null.
			jokeAsync(null,null);
		}
		else
		{
			nextActivity(Login.class);
		}
	}
	
	/**
	 * 异步执行获取笑料任务Begin
	 */
	private Handler uiHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what) 
			{
			// Message 0 carries the AppException in obj; other codes are ignored.
			case 0://产生错误
				
				AppException e = (AppException)msg.obj;
				e.makeToast(Joke.this);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void jokeAsync(final String jokeId, final String type)
	{
		new AsyncTask<Void, Void, JokeList>()
		{

			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				showLoadingDialog();
				
				noData.setVisibility(View.INVISIBLE);
			}
			
			@Override
			protected JokeList doInBackground(Void... params) 
			{
				JokeList jokeList = null;
				try 
				{
					try 
					{
						// A fixed one-second wait, during which the loading dialog stays up.
						Thread.currentThread().sleep(1000);
					} catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
					
					jokeList = ApiClient.getJokeList(appContext, jokeId, type);
				} 
				catch (AppException e) 
				{
					// On an API error, jokeList stays null, so onPostExecute shows noData while
					// the handler shows the error toast.
					Message msg = new Message();
					msg.obj = e;
					msg.what = 0;
					uiHandler.sendMessage(msg);
				}
				return jokeList;
			}

			@Override
			protected void onPostExecute(JokeList result) 
			{
				dismissLoadingDialog();
				// A null result or an empty list shows noData. A non-empty list builds a new
				// adapter each time, replacing the old one.
				if (result != null && jokeListView != null)
				{
					if (result.jokeList.size() != 0)
					{
						noData.setVisibility(View.INVISIBLE);
					
						// The cast needs result.jokeList to be an ArrayList at runtime.
						jokes = (ArrayList<com.sydavex.bean.Joke>) result.jokeList;
						
						jokeAdapter = new JokeAdapter(Joke.this, jokes);
						jokeListView.setAdapter(jokeAdapter);
					}
					else
					{
						noData.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					noData.setVisibility(View.VISIBLE);
				}
			}
		}.execute();
	}
	/**
	 * 异步执行获取笑料任务End
	 */
}
