/*
 * Runs a shake screen that detects a shake, asks the server for a reward, and opens a screen based
 * on the reply. initalView creates the ShakeListener, onResume starts it, and onPause stops it,
 * with the paused flag recording which of the two ran last. Each shake plays a beep and swings the
 * hand image. With a logged-in user, listening stops and shakeAsyncTask calls ApiClient.shake off
 * the main thread; otherwise the Login screen opens. onPostExecute restarts listening unless
 * paused, then sends a nonzero xiaodian_count to DailyActivity and a zero count to
 * DailyNoActivity, with extras chosen by the reply's type.
 */
package com.sydavex.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sydavex.api.ApiClient;
import com.sydavex.app.AppContext;
import com.sydavex.bean.Result;
import com.sydavex.commons.BeepManager;
import com.sydavex.commons.UIHelper;
import com.sydavex.ui.base.BaseActivity;
import com.sydavex.widget.ShakeListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摇一摇
 */
public class ShakeActivity extends BaseActivity {

	/**
	 * Holds the logged-in user, which is read on each shake and again when the result is handled.
	 */
	private AppContext appContext;
	private ImageButton btLeft;
	private ImageButton btRight;
	private TextView tvTitle;
	private ImageButton handBtn;
	private RotateAnimation animation;
	private BeepManager beepManager;
	private ShakeListener mShakeListener;
	/**
	 * Set in onPause and cleared in onResume; onPostExecute reads it on the main thread to decide
	 * whether to restart the listener.
	 */
	private boolean paused;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shake);
		appContext = (AppContext) getApplication();
		// Runs after setContentView because it looks up views in the inflated layout.
		initalView();
	}
	
	private void initalView() {
		this.btLeft = (ImageButton) findViewById(R.id.left);
		this.btRight = (ImageButton) findViewById(R.id.right);
		this.tvTitle = (TextView) findViewById(R.id.title);
		this.tvTitle.setText(R.string.shake_title);
		this.btLeft.setVisibility(View.VISIBLE);
		this.btRight.setVisibility(View.GONE);
		this.btLeft.setImageResource(R.drawable.ico_back);
		this.btLeft.setOnClickListener(btLeftOnClick);
		handBtn = (ImageButton) findViewById(R.id.handBtn);
		setShakeAnimation(handBtn);
		// Only created here; no shakes are reported until onResume calls start.
		mShakeListener =  new ShakeListener(this, 2);
		mShakeListener.setOnShakeListener(new shakeLitener());
		beepManager = new BeepManager(ShakeActivity.this);
	}
	
	/**
	 * Rotates about the view's centre; CycleInterpolator(3) turns the 0 to 15 degree range into
	 * three back-and-forth swings between -15 and 15 degrees over 2000 ms, and a repeat count of 1
	 * plays that twice, about 4 seconds in all.
	 */
	private void setShakeAnimation(View view) {
		CycleInterpolator cycleInterpolator = new CycleInterpolator(3.0f);
		animation = new RotateAnimation(0, 15, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF
				, 0.5F );
		animation.setStartOffset(0);
		animation.setDuration(2000);
		animation.setRepeatCount(1);
		animation.setInterpolator(cycleInterpolator);
	}
	
	@Override
	protected void onPause() {
		// Stops sensor listening while the screen is hidden; the flag keeps a request that
		// finishes meanwhile from restarting it.
		paused = true;
		mShakeListener.stop();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// The flag is cleared before start, so a result arriving after this point restarts
		// listening normally.
		paused = false;
		mShakeListener.start();
		super.onResume();
	}
	
	
	private View.OnClickListener btLeftOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * Called by ShakeListener for each detected shake.
	 */
	private class shakeLitener implements ShakeListener.OnShakeListener
	{
		@Override
		public void onShake() {
			beepManager.playBeepSound();
			handBtn.startAnimation(animation);
			// With a user, listening stops so further shakes cannot start a second request while
			// one is in flight; onPostExecute restarts it, or onResume if the screen was left.
			if(appContext.user != null)
			{
				mShakeListener.stop();
				new shakeAsyncTask().execute();
			}
			else
			{
				// Without a user, no request is made and the listener keeps running.
				nextActivity(Login.class);
				UIHelper.showToast(ShakeActivity.this, "请登录后再摇一摇有惊喜");
			}
		}
	}
	
	/**
	 * Any exception from ApiClient.shake is printed and turned into a null result, which
	 * onPostExecute reports as a network problem.
	 */
	private class shakeAsyncTask extends AsyncTask<Object, Void, Result>
	{
		@Override
		protected Result doInBackground(Object... params) {
			Result res = null;
			try {
				res = ApiClient.shake(appContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}
		
		@Override
		protected void onPostExecute(Result result) {
			// Listening resumes before the result is handled, whatever the outcome, unless the
			// screen has been left; onResume starts it then.
			if (!paused)
				mShakeListener.start();
			if(result != null)
			{
				// On a server-side failure, the server's own message is shown.
				if(!result.isSucces)
				{
					UIHelper.showToast(ShakeActivity.this, result.messge);
				}
				else
				{					
					try {
						// Any missing key or malformed JSON drops into the catch blocks, so
						// nothing opens; listening has already restarted.
						JSONObject obj = new JSONObject(result.data);
						//小店的数量
						String xiaodian_count  = obj.getString("xiaodian_count");
						// The count is compared as text, so only exactly "0" takes this branch;
						// for example, "00" opens DailyActivity.
						if(xiaodian_count.equals("0"))
						{
							String type = obj.getString("type");
							// "integrate" sends type 1 with a link built from the id; "product"
							// sends type 0 with the name, image and link taken from the reply; any
							// other type opens nothing.
							if(type.equals("integrate"))
							{
								JSONObject integrateObj = obj.getJSONObject("data");
								String id = integrateObj.getString("id");
								String pic = integrateObj.getString("picture_url");
								String title = integrateObj.getString("title");
								Intent intent = new Intent(ShakeActivity.this,DailyNoActivity.class);
								intent.putExtra("type", 1);
								intent.putExtra("userid", appContext.user.getId());
								intent.putExtra("title", title);
								intent.putExtra("img", pic);
								intent.putExtra("url", "http://app.example:9080/sydavex/mobile/integrate?id="+id);
								startActivity(intent);
							}
							else if(type.equals("product"))
							{
								String sku_name = obj.getString("sku_name");//商品名字
								String imgurl = obj.getString("imgurl");
								String url = obj.getString("url");
								Intent intent = new Intent(ShakeActivity.this,DailyNoActivity.class);
								intent.putExtra("type", 0);
								intent.putExtra("name",sku_name );
								intent.putExtra("img",imgurl );
								intent.putExtra("url",url);
								startActivity(intent);
							}
						}
						else
						{	
							Intent intent = new Intent(ShakeActivity.this,DailyActivity.class);
							// The count is passed on as the same string it was read as.
							intent.putExtra("xiaodian", xiaodian_count);
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			else
			{
				// Reached when doInBackground returned null after an exception.
				UIHelper.showToast(ShakeActivity.this, "网络状态似乎不太好.");
			}
		}
	}

}
