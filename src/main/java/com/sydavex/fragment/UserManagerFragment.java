/*
 * Shows the signed-in user's profile (name, avatar, phone, sex icon, point count, saved sign) or a
 * login/register panel, and routes the menu buttons to other screens. onCreateView inflates the
 * layout, registers a receiver for ACCOUT and opens the "account_manage" preferences;
 * onActivityCreated binds the widgets, and onResume fills them from mActivity.appContext.user. The
 * point count comes from three places: the in-memory user in onResume, the ACCOUT broadcast, and
 * the server reply in getXiaoDian. The sign text lives only in the shared preferences, written by
 * the input dialog and read back in onResume.
 */
package com.sydavex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sydavex.commons.FileUtils;
import com.sydavex.commons.ImageLoaderUtils;
import com.sydavex.commons.RedirectUtils;
import com.sydavex.ui.GiftCard;
import com.sydavex.ui.Jackpot;
import com.sydavex.ui.Joke;
import com.sydavex.ui.Login;
import com.sydavex.ui.MyCollection;
import com.sydavex.ui.MyReport;
import com.sydavex.ui.R;
import com.sydavex.ui.Register;
import com.sydavex.ui.Web;
import com.sydavex.ui.base.BaseFragment;
import com.sydavex.widget.InputDialog;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心页面
 * 
 * */
public class UserManagerFragment extends BaseFragment implements
		View.OnClickListener {
	private View view;
	private LinearLayout ll_joke;
	private Button login, register, centerGiftCard, centerVouchers,
			centerMyReport, centerMyCollection, centerMyOrder;
	private RelativeLayout loginLayout;
	private RelativeLayout unLoginLayout;
	private ImageView imgPerson, imgPersonPen, imgPersonSex;
	private TextView tvPersonName, tvPhone, tvSmailCount, tvPersonSign;// 签名
	private InputDialog inputDialog;
	/**
	 * Shared by onResume, which reads "sign", and the sign dialog, which writes it through editor.
	 */
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_user_manager, container,
				false);

		// 动态注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACCOUT);
		// The receiver stays registered from here until onDestroy, so it can fire while the
		// fragment is in the back stack. It writes imgPersonSex and tvSmailCount, which are only
		// assigned once initWidget has run.
		mActivity.registerReceiver(myReceiver, intentFilter);
		sharedPreferences = mActivity.getSharedPreferences("account_manage",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getXiaoDian only starts the request; its callback writes tvSmailCount later. initWidget
		// must still run before onResume, which reads every widget field.
		if (RedirectUtils.isLogin()) {
			getXiaoDian();
		}
		initWidget();
	}

	/**
	 * 广播
	 * */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Refreshes only the sex icon and point count from the in-memory user. Name, avatar,
			// phone and sign are not updated until the next onResume.
			if (ACCOUT.equals(intent.getAction())) {
				// 更新广播
				if (mActivity.appContext.user.getSex().equals(
						"0")) {
					imgPersonSex.setImageResource(R.drawable.women);
				} else {
					imgPersonSex.setImageResource(R.drawable.man);
				}
				tvSmailCount
						.setText(mActivity.appContext.user
								.getXiaodian());

			}

		}
	};

	public static final String ACCOUT = "com.sydavex.ACCOUT_RECEIVED_ACTION";

	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivity.unregisterReceiver(myReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the fragment, so a login or logout in another screen shows up
		// here without a broadcast.
		if (mActivity.appContext.user != null) {
			loginLayout.setVisibility(View.VISIBLE);
			unLoginLayout.setVisibility(View.INVISIBLE);
			if (!TextUtils
					.isEmpty(mActivity.appContext.user.nick_name)) {
				tvPersonName
						.setText(mActivity.appContext.user.nick_name);
			} else {
				tvPersonName.setText("");
			}

			// 头像图片地址
			if (mActivity.appContext.user
					.getUser_portrait_uri().contains("http://")
					|| mActivity.appContext.user
							.getUser_portrait_uri().contains("https://")) {
				ImageLoaderUtils.loaderImage(imgPerson,
						mActivity.appContext.user
								.getUser_portrait_uri());
			} else {
				ImageLoaderUtils.loaderImage(
						imgPerson,
						"http://api.example/app"
								+ mActivity.appContext.user
										.getUser_portrait_uri());
			}

			if (!TextUtils
					.isEmpty(mActivity.appContext.user.getMobile_phone_number())) {
				tvPhone.setText(mActivity.appContext.user.getMobile_phone_number());
			} else {
				tvPhone.setText("");
			}

			// When no sign was saved, the text view keeps whatever it already shows rather than
			// being cleared.
			if (!sharedPreferences.getString("sign", "").equals("")) {
				tvPersonSign.setText(sharedPreferences.getString("sign", ""));
			}

			// Sex "0" shows the female icon; any other value, including an empty string, shows the
			// male icon.
			if (mActivity.appContext.user.getSex().equals("0")) {
				imgPersonSex.setImageResource(R.drawable.women);
			} else {
				imgPersonSex.setImageResource(R.drawable.man);
			}

			tvSmailCount
					.setText(mActivity.appContext.user
							.getXiaodian());
		} else {
			loginLayout.setVisibility(View.INVISIBLE);
			unLoginLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * initWidget(初始化控件)
	 * 
	 * @return void
	 */
	public void initWidget() {

		ll_joke = (LinearLayout) view.findViewById(R.id.ll_Joke);
		imgPersonPen = (ImageView) view.findViewById(R.id.imgPersonPen);
		tvPersonSign = (TextView) view.findViewById(R.id.tvPersonSign);
		ll_joke.setOnClickListener(this);
		imgPersonPen.setOnClickListener(this);
		tvPersonSign.setOnClickListener(this);

		// isLogin
		loginLayout = (RelativeLayout) view.findViewById(R.id.loginLayout);
		unLoginLayout = (RelativeLayout) view
				.findViewById(R.id.unLoginLayout);

		imgPerson = (ImageView) view.findViewById(R.id.imgPerson);
		tvPersonName = (TextView) view.findViewById(R.id.tvPersonName);
		imgPersonSex = (ImageView) view.findViewById(R.id.imgPersonSex);
		tvSmailCount = (TextView) view.findViewById(R.id.tvSmailCount);
		tvPhone = (TextView) view.findViewById(R.id.tvPhone);

		centerGiftCard = (Button) view.findViewById(R.id.centerGiftCard);
		centerVouchers = (Button) view.findViewById(R.id.centerVouchers);
		centerMyReport = (Button) view.findViewById(R.id.centerMyReport);
		centerMyCollection = (Button) view
				.findViewById(R.id.centerMyCollection);
		centerMyOrder = (Button) view.findViewById(R.id.centerMyOrder);

		centerGiftCard.setOnClickListener(this);
		centerVouchers.setOnClickListener(this);
		centerMyReport.setOnClickListener(this);
		centerMyCollection.setOnClickListener(this);
		centerMyOrder.setOnClickListener(this);

		login = (Button) view.findViewById(R.id.login);
		register = (Button) view.findViewById(R.id.register);

		login.setOnClickListener(this);
		register.setOnClickListener(this);
	}

	/**
	 * Sign and joke clicks leave intent null because BtnSign and BtnJoke start their own
	 * activities. Every protected entry sends a signed-out user to Login instead.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;

		switch (v.getId()) {
		case R.id.imgPersonPen:
			BtnSign();
			break;
		case R.id.tvPersonSign:
			BtnSign();
			break;
		case R.id.ll_Joke:
			BtnJoke();
			break;
		case R.id.login:
			intent = new Intent(mActivity, Login.class);
			break;
		case R.id.register:
			intent = new Intent(mActivity, Register.class);
			break;
		case R.id.centerGiftCard:// 礼品卡
			if (mActivity.appContext.user == null) {
				intent = new Intent(mActivity, Login.class);
				break;
			}
			intent = new Intent(mActivity, GiftCard.class);
			break;
		case R.id.centerVouchers:// 优惠券
			if (mActivity.appContext.user == null) {
				intent = new Intent(mActivity, Login.class);
				break;
			}
			intent = new Intent(mActivity, Jackpot.class);
			break;
		case R.id.centerMyReport:// 我的报告
			if (mActivity.appContext.user == null) {
				intent = new Intent(mActivity, Login.class);
				break;
			}
			intent = new Intent(mActivity, MyReport.class);
			break;
		case R.id.centerMyCollection:// 我的收藏
			if (mActivity.appContext.user == null) {
				intent = new Intent(mActivity, Login.class);
				break;
			}
			intent = new Intent(mActivity, MyCollection.class);
			break;
		case R.id.centerMyOrder:// 我的订单
			if (mActivity.appContext.user == null) {
				intent = new Intent(mActivity, Login.class);
				break;
			}

			// Web receives the title and address as a HashMap under the "map" extra. The address
			// carries the user id as a query parameter plus the target order-list page.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("title", "我的订单");
			map.put("url",
					"http://api.example:8181/shop-web/login?userid="
							+ mActivity.appContext.user
									.getId()
							+ "&oldpage=http://api.example:8181/shop-web/site/mobile/Orderlist");
			intent = new Intent(mActivity, Web.class);
			intent.putExtra("map", map);
			break;

		}

		if (intent != null) {
			startActivity(intent);
		}

	}

	/**
	 * 打开Joke页面，未登录时跳转登录
	 */
	public void BtnJoke() {
		if (mActivity.appContext.user == null) {
			Intent intent = new Intent(mActivity, Login.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(mActivity, Joke.class);
			intent.putExtra("joke",
					mActivity.appContext.user.getXiaodian());
			startActivity(intent);
		}
	}

	/**
	 * 签名
	 */
	public void BtnSign() {
		if (mActivity.appContext.user == null) {
			Intent intent = new Intent(mActivity, Login.class);
			startActivity(intent);
		} else {
			inputDialog();
		}
	}

	/**
	 * 签名弹出框
	 */
	private void inputDialog() {
		inputDialog = new InputDialog(mActivity);
		inputDialog.initUI("记下此刻的心情~", "确定", "取消");
		inputDialog.yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String signEdit = inputDialog.signEdit.getText().toString();
				// The sensitive-word check runs before the empty check, so a blank entry is first
				// passed to FileUtils.contrast. A rejected entry keeps the dialog open for
				// editing.
				if (!FileUtils.contrast(mActivity, signEdit)) {
					Toast.makeText(mActivity, "含有敏感词汇...", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (!signEdit.equals("")) {
						editor.putString("sign", signEdit);
						// commit writes synchronously, so the new sign is on disk before the text
						// view and dialog change.
						editor.commit();
						tvPersonSign.setText(signEdit);
						inputDialog.dismissDialog();
					} else {
						Toast.makeText(mActivity, "请输入心情再提交",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		inputDialog.no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputDialog.dismissDialog();
			}
		});
		inputDialog.showDialog();
	}

	/**
	 * 
	 * @Title: getXiaoDian
	 * @Description: 获取用户的xiaodian值并显示
	 * @return void
	 */
	public void getXiaoDian() {
		RequestParams params = new RequestParams();
		params.put("user_id",
				mActivity.appContext.user.getId());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("http://api.example/app/mobile/user/xiaodian", params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						try {
							JSONObject datas = new JSONObject(responseString);
							if (datas.getString("result").equals("success")) {
								String xiaodian = datas.getString("xiaodian");
								mActivity.appContext.user
										.setXiaodian(xiaodian);
								tvSmailCount.setText(xiaodian);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

					}
				});
	}

}
