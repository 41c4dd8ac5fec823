/*
 * Builds the home screen from one JSON request. On activity creation it looks up the buttons and
 * the twelve ad image slots, wires their click listeners, then fetches data that fills the
 * rotating banner, the ad slots and a list. The response callback refills the shared lists and
 * slot maps, and the click listeners read them later to choose a destination. Pull-to-refresh
 * stops the banner and repeats the same fetch. Most destinations need a logged-in user and open
 * the login screen otherwise, and isFirstStart limits the loading dialog to the first fetch.
 */
package com.sydavex.ui.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.sydavex.commons.ImageLoaderUtils;
import com.sydavex.commons.RedirectUtils;
import com.sydavex.commons.UIHelper;
import com.sydavex.commons.Utility;
import com.sydavex.ui.BespeakHelpActivity;
import com.sydavex.ui.BespeakMediatorActivity;
import com.sydavex.ui.BusinessArea;
import com.sydavex.ui.CraftsmanWeb;
import com.sydavex.ui.HTML5Web;
import com.sydavex.ui.LawyerAskActivity;
import com.sydavex.ui.Live;
import com.sydavex.ui.Login;
import com.sydavex.ui.OnDemand;
import com.sydavex.ui.R;
import com.sydavex.ui.ShakeActivity;
import com.sydavex.ui.adapter.CustomLayoutAdapter;
import com.sydavex.ui.base.BaseFragment;
import com.sydavex.widget.AutoRollViewpager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexFragment extends BaseFragment {
	private View view;
	private PullToRefreshScrollView ssv;
	private LinearLayout ll_ctjc, ll_yybnl, ll_yytjy, ll_lszx, ll_zb, ll_jmdb,
			ll_yxl, ll_sqyh, point;
	private List<ImageView> pointImages, scrollImages;
	private ImageView ad1, ad2, ad3, ad4, ad5, ad6, ad7, ad8, ad9, ad10,
			hengfu1, hengfu2;
	private ListView lv_yueba;
	private AutoRollViewpager viewPager;
	private ArrayList<Map<String, String>> program = new ArrayList<Map<String, String>>();
	private ArrayList<Map<String, String>> active = new ArrayList<Map<String, String>>();
	/**
	 * Banner entries in pager order, each with id, picture_url and type; initTop builds the image
	 * list from it and clickView indexes into it.
	 */
	private ArrayList<Map<String, String>> ad = new ArrayList<Map<String, String>>();
	/**
	 * Rows shown by the list adapter; each row's url is stored already made absolute and carrying
	 * its id as a query parameter.
	 */
	private ArrayList<Map<String, String>> integrate = new ArrayList<Map<String, String>>();
	private CustomLayoutAdapter mAdapter;
	/**
	 * urlMap, titleMap and picMap are keyed by slot number 1 to 12, written by initAdlist and read
	 * by imageClick. They are never cleared, so a slot missing from a newer response keeps its
	 * earlier target.
	 */
	private Map<String, String> urlMap = new HashMap<String, String>();
	private Map<String, String> titleMap = new HashMap<String, String>();
	private Map<String, String> picMap = new HashMap<String, String>();
	/**
	 * Stays true until the first response or failure arrives, whichever comes first.
	 */
	private boolean isFirstStart = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because every init method finds its children through it, so onCreateView
		// must run before any of them.
		view = inflater.inflate(R.layout.fragment_index, container, false);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// viewPager is only assigned by initTop, which needs a response with at least one banner
		// entry, so it can still be null here.
		if (viewPager != null) {
			viewPager.destory();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must come first because the response callback loads images into the ad views.
		// The callback arrives asynchronously after this method returns, so ssv, assigned in
		// initUpdate, is ready by then.
		initView();// 加载控件
		getTopData();// 获取顶部新数据
		initUpdate();// 下拉刷新

	}

	private void initUpdate() {
		ssv = (PullToRefreshScrollView) view.findViewById(R.id.ssv_index);
		// Only a pull down from the top of the page starts a refresh.
		ssv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ssv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (viewPager != null) {
					// Stops the running banner before refetching; initTop later reconfigures the
					// same pager view with the new items.
					viewPager.destory();
				}
				getTopData();
			}
		});
	}

	/**
	 * 按钮所在的控件加载
	 */
	public void initView() {
		ad1 = (ImageView) view.findViewById(R.id.ad1);
		ad2 = (ImageView) view.findViewById(R.id.ad2);
		ad3 = (ImageView) view.findViewById(R.id.ad3);
		ad4 = (ImageView) view.findViewById(R.id.ad4);
		ad5 = (ImageView) view.findViewById(R.id.ad5);
		ad6 = (ImageView) view.findViewById(R.id.ad6);
		ad7 = (ImageView) view.findViewById(R.id.ad7);
		ad8 = (ImageView) view.findViewById(R.id.ad8);
		ad9 = (ImageView) view.findViewById(R.id.ad9);
		ad10 = (ImageView) view.findViewById(R.id.ad10);
		hengfu1 = (ImageView) view.findViewById(R.id.hengfu1);
		hengfu2 = (ImageView) view.findViewById(R.id.hengfu2);

		ll_ctjc = (LinearLayout) view.findViewById(R.id.ll_ctjc);
		ll_yybnl = (LinearLayout) view.findViewById(R.id.ll_yybnl);
		ll_yytjy = (LinearLayout) view.findViewById(R.id.ll_yytjy);
		ll_lszx = (LinearLayout) view.findViewById(R.id.ll_lszx);
		ll_zb = (LinearLayout) view.findViewById(R.id.ll_zb);
		ll_jmdb = (LinearLayout) view.findViewById(R.id.ll_jmdb);
		ll_yxl = (LinearLayout) view.findViewById(R.id.ll_yxl);
		ll_sqyh = (LinearLayout) view.findViewById(R.id.ll_sqyh);

		// 上排按钮事件
		ll_ctjc.setOnClickListener(ocl);
		ll_yybnl.setOnClickListener(ocl);
		ll_yytjy.setOnClickListener(ocl);
		ll_lszx.setOnClickListener(ocl);
		ll_zb.setOnClickListener(ocl);
		ll_jmdb.setOnClickListener(ocl);
		ll_yxl.setOnClickListener(ocl);
		ll_sqyh.setOnClickListener(ocl);
		// 专栏
		ad1.setOnClickListener(imageClick);
		ad2.setOnClickListener(imageClick);
		ad3.setOnClickListener(imageClick);
		ad4.setOnClickListener(imageClick);
		ad5.setOnClickListener(imageClick);
		ad6.setOnClickListener(imageClick);
		ad7.setOnClickListener(imageClick);
		ad8.setOnClickListener(imageClick);
		ad9.setOnClickListener(imageClick);
		ad10.setOnClickListener(imageClick);
		hengfu1.setOnClickListener(imageClick);
		hengfu2.setOnClickListener(imageClick);
	}

	/**
	 * 获取网络动态
	 */
	private void getTopData() {
		// The dialog appears only on the first load; refreshes are shown only by the pull
		// indicator.
		if (isFirstStart) {
			mActivity.showLoadingDialog();
		}

		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://api.example:9080/app/mobile/user/topic", new TextHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {

				System.out.println(responseString);
				try {
					JSONObject datas = new JSONObject(responseString);

					// The lists change only when result is "success". Otherwise the previous
					// content stays, but the loading state below is still cleared.
					if (datas.getString("result").equals("success")) {

						// getJSONArray throws JSONException if any of the five keys is missing,
						// and that skips everything up to the catch. The clears come after all
						// five reads, so a missing key leaves the previous data intact.
						JSONArray array_program = datas
								.getJSONArray("program");
						JSONArray array_active = datas.getJSONArray("active");
						JSONArray array_ad = datas.getJSONArray("ad");
						JSONArray array_integrate = datas
								.getJSONArray("integrate");
						JSONArray array_adlist = datas.getJSONArray("adlist");

						int len_program = array_program.length();
						int len_active = array_active.length();
						int len_ad = array_ad.length();
						int len_integrate = array_integrate.length();
						int len_adlist = array_adlist.length();

						// A malformed element inside one of the loops below also lands in the
						// catch, leaving the lists only partly refilled.
						program.clear();
						active.clear();
						ad.clear();
						integrate.clear();
						// 获取有用的JSONObject
						for (int i = 0; i < len_program; i++) {
							JSONObject obj_program = array_program.getJSONObject(i);
							Map<String, String> map_program = new HashMap<String, String>();
							map_program.put("id", obj_program.getString("id"));
							map_program.put("name", obj_program.getString("name"));
							program.add(map_program);
						}
						for (int i = 0; i < len_active; i++) {
							JSONObject obj_active = array_active.getJSONObject(i);
							Map<String, String> map_active = new HashMap<String, String>();
							map_active.put("id", obj_active.getString("id"));
							map_active.put("name", obj_active.getString("name"));
							map_active.put("type", obj_active.getString("type"));
							active.add(map_active);
						}
						for (int i = 0; i < len_ad; i++) {
							JSONObject obj_ad = array_ad.getJSONObject(i);
							Map<String, String> map_ad = new HashMap<String, String>();
							map_ad.put("id", obj_ad.getString("id"));
							map_ad.put("picture_url", obj_ad.getString("picture_url"));
							map_ad.put("type", obj_ad.getString("type"));
							ad.add(map_ad);
						}
						for (int i = 0; i < len_integrate; i++) {
							JSONObject obj_integrate = array_integrate.getJSONObject(i);
							Map<String, String> map_integrate = new HashMap<String, String>();
							String id = obj_integrate.getString("id");
							map_integrate.put("id", id);
							map_integrate.put("picture_uri", obj_integrate.getString("picture_uri"));
							map_integrate.put("title", obj_integrate.getString("title"));
							// Joins the server prefix, the relative url and the id; for example,
							// url "/topic" with id "5" becomes the prefix followed by
							// "/topic?id=5".
							map_integrate.put("url", "http://api.example:9080/app/mobile" + obj_integrate.getString("url")
									+ "?id=" + id);
							integrate.add(map_integrate);
						}
						for (int i = 0; i < len_adlist; i++) {
							JSONObject obj_adlist = array_adlist.getJSONObject(i);
							Map<String, String> map_adlist = new HashMap<String, String>();
							// The entry's "flag" is stored under "id"; initAdlist reads it as an
							// on/off switch and drops entries whose flag is 0.
							map_adlist.put("id", obj_adlist.getString("flag"));
							map_adlist.put("ad_description",
									obj_adlist.getString("ad_description"));
							map_adlist.put("ad_pic", obj_adlist.getString("ad_pic"));
							map_adlist.put("sort", obj_adlist.getString("sort"));
							map_adlist.put("type", obj_adlist.getString("type"));
							map_adlist.put("ad_href", obj_adlist.getString("ad_href"));
							// Adlist entries are not kept in a list; each one is written straight
							// into its slot maps and image view.
							initAdlist(map_adlist);
						}
						// The banner and the list are rebuilt only when their arrays are nonempty;
						// an empty array leaves that part of the screen as it was.
						if (ad.size() != 0) {
							initTop();
						}
						if (integrate.size() != 0) {
							System.out.println(integrate.size());
							initCustomLayout();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs once, whether or not parsing succeeded, so the dialog is dismissed and the
				// flag flipped after the first response.
				if (isFirstStart) {
					mActivity.dismissLoadingDialog();
					ssv.onRefreshComplete();
					isFirstStart = false;
				}
				// Runs after every successful response, including refreshes.
				UIHelper.animationHelper(ssv);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Same one-time cleanup on failure, so a network error never leaves the loading
				// dialog showing.
				if (isFirstStart) {
					mActivity.dismissLoadingDialog();
					ssv.onRefreshComplete();
					isFirstStart = false;
				}
				UIHelper.animationHelper(ssv);
			}
		});
	}

	/**
	 * 顶部轮播图点击事件
	 * 
	 * @param type
	 *            轮播图类型
	 * @param id
	 *            对应的id
	 */
	public void getTopImageInstans(int type, String id) {

		// Only type 7 leads anywhere; any other type does nothing. When logged in, the web page
		// URL carries the topic id, user id and phone number, and the phone number is also passed
		// separately in the map.
		switch (type) {
			case 7:// 小辣椒话题
				HashMap<String, Object> map = new HashMap<String, Object>();
				if (RedirectUtils.isLogin()) {
					String mobile_phone_number = mActivity.appContext.user
							.getMobile_phone_number();
					map.put("url", "http://api.example:9080/app/mobile/integrate?id=" + id + "&userid="
							+ mActivity.appContext.user.getId()
							+ "&phone=" + mobile_phone_number);
					map.put("phone", mobile_phone_number);
					map.put("title", "笑啦");
					// HTML5Web receives its type as the string "1", not as an int.
					map.put("type", String.valueOf(1));
					mActivity.nextActivity(HTML5Web.class, true, "map", map);
				} else {
					mActivity.nextActivity(Login.class, true);
				}
				break;
		}
	}

	/**
	 * 加载顶部布局
	 */
	private void initTop() {

		// Each picture_url is appended to the app prefix, so it is expected to be a
		// server-relative path.
		viewPager = (AutoRollViewpager) view.findViewById(R.id.scrollbars);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < ad.size(); i++) {
			items.add("http://api.example:9080/app" + ad.get(i).get("picture_url"));
		}
		viewPager.setPointStyle(-1, -1, 6);
		viewPager.setDuration(4500);
		viewPager.setItems(items);
		viewPager.setOnInnerEventListener(rollInnerEventListener);

	}

	/**
	 * 图片点击跳转事件
	 */
	private AutoRollViewpager.OnRollInnerEvent rollInnerEventListener = new AutoRollViewpager.OnRollInnerEvent() {
		@Override
		public void clickView(int positon) {

			// The pager reports positions starting at 1, so position 1 maps to ad[0]. parseInt
			// throws NumberFormatException if the type is not numeric.
			Map<String, String> banner = ad.get(positon - 1);
			int type = Integer.parseInt(banner.get("type"));
			String id = banner.get("id");
			// Only type 7 banners respond to a tap.
			switch (type) {
			case 7:
				getTopImageInstans(7, id);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 首页好友动态Listview
	 */
	public void initCustomLayout() {
		lv_yueba = (ListView) view.findViewById(R.id.lv_yueba);
		// The adapter holds the integrate list itself, so the clear and add calls in getTopData
		// change its data directly.
		mAdapter = new CustomLayoutAdapter(mActivity, integrate);
		lv_yueba.setAdapter(mAdapter);
		// The two flags make the image loader pause while the user drags the list but keep loading
		// during a fling.
		lv_yueba.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, false));
		// Called after setAdapter so the measurement covers the freshly bound rows; the list sits
		// inside the scroll view.
		Utility.setListViewHeightBasedOnChildren(lv_yueba);
		// After the list is re-laid out, the page is scrolled back to its top.
		scrollToTop();
	}

	/**
	 * 所有按钮的点击事件
	 */
	private View.OnClickListener ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// ll_lszx, ll_zb and ll_jmdb open without a login check; every other button sends a
			// logged-out user to Login.
			switch (v.getId()) {
			case R.id.ll_ctjc:// 达人
				if (RedirectUtils.isLogin()) {
					mActivity.nextActivity(CraftsmanWeb.class, true);
				} else {
					mActivity.nextActivity(Login.class, true);
				}
				break;
			case R.id.ll_yybnl:// 喜剧辅导
				if (RedirectUtils.isLogin()) {
					mActivity.nextActivity(BespeakHelpActivity.class, true);
				} else {
					mActivity.nextActivity(Login.class, true);
				}
				break;
			case R.id.ll_yytjy:// 中介
				if (RedirectUtils.isLogin()) {
					mActivity.nextActivity(BespeakMediatorActivity.class, true);
				} else {
					mActivity.nextActivity(Login.class, true);
				}
				break;
			case R.id.ll_lszx:// 法律咨询
				mActivity.nextActivity(LawyerAskActivity.class, true);
				break;
			case R.id.ll_zb:// 直播间
				mActivity.nextActivity(Live.class, true);
				break;
			case R.id.ll_yxl:// 摇一摇
				if (RedirectUtils.isLogin()) {
					mActivity.nextActivity(ShakeActivity.class, true);
				} else {
					mActivity.nextActivity(Login.class, true);
				}
				break;
			case R.id.ll_jmdb:// 精彩点播
				mActivity.nextActivity(OnDemand.class, true);
				break;
			case R.id.ll_sqyh:// 商圈
				if (RedirectUtils.isLogin()) {
					mActivity.nextActivity(BusinessArea.class, true);
				} else {
					mActivity.nextActivity(Login.class, true);
				}
				break;
			}
		}
	};

	/**
	 * 顶部的专栏点击事件
	 */
	private View.OnClickListener imageClick = new View.OnClickListener() {

		// A field of the listener, shared by all clicks and overwritten on each logged-in click.
		private String mobile_phone_number = "";

		@Override
		public void onClick(View v) {

			// The connectivity check runs before any slot data is read, so an offline tap only
			// shows a toast.
			if (!isNetworkAvailable(mActivity)) {
				UIHelper.showToast(mActivity, "网络连接失败，请检查网络设置");
				return;
			}

			HashMap<String, String> map = new HashMap<String, String>();
			// ad1 to ad10 map to keys 1 to 10 and hengfu1 and hengfu2 to keys 11 and 12, matching
			// the numbering used by initAdlist.
			switch (v.getId()) {
			case R.id.ad1:
				map.put("url", urlMap.get("url1"));
				map.put("title", titleMap.get("title1"));
				map.put("img", picMap.get("ad_pic1"));

				break;
			case R.id.ad2:
				map.put("url", urlMap.get("url2"));
				map.put("title", titleMap.get("title2"));
				map.put("img", picMap.get("ad_pic2"));
				break;
			case R.id.ad3:
				map.put("url", urlMap.get("url3"));
				map.put("title", titleMap.get("title3"));
				map.put("img", picMap.get("ad_pic3"));
				break;
			case R.id.ad4:
				map.put("url", urlMap.get("url4"));
				map.put("title", titleMap.get("title4"));
				map.put("img", picMap.get("ad_pic4"));
				break;
			case R.id.ad5:
				map.put("url", urlMap.get("url5"));
				map.put("title", titleMap.get("title5"));
				map.put("img", picMap.get("ad_pic5"));
				break;
			case R.id.ad6:
				map.put("url", urlMap.get("url6"));
				map.put("title", titleMap.get("title6"));
				map.put("img", picMap.get("ad_pic6"));
				break;
			case R.id.ad7:
				map.put("url", urlMap.get("url7"));
				map.put("title", titleMap.get("title7"));
				map.put("img", picMap.get("ad_pic7"));
				break;
			case R.id.ad8:
				map.put("url", urlMap.get("url8"));
				map.put("title", titleMap.get("title8"));
				map.put("img", picMap.get("ad_pic8"));
				break;
			case R.id.ad9:
				map.put("url", urlMap.get("url9"));
				map.put("title", titleMap.get("title9"));
				map.put("img", picMap.get("ad_pic9"));
				break;
			case R.id.ad10:
				map.put("url", urlMap.get("url10"));
				map.put("title", titleMap.get("title10"));
				map.put("img", picMap.get("ad_pic10"));
				break;
			case R.id.hengfu1:
				map.put("url", urlMap.get("url11"));
				map.put("title", titleMap.get("title11"));
				map.put("img", picMap.get("ad_pic11"));
				break;
			case R.id.hengfu2:
				map.put("url", urlMap.get("url12"));
				map.put("title", titleMap.get("title12"));
				map.put("img", picMap.get("ad_pic12"));
				break;
			}
			if (RedirectUtils.isLogin()) {
				mobile_phone_number = mActivity.appContext.user
						.getMobile_phone_number();
				// User id and phone are joined with "&", so the stored ad_href is expected to
				// already contain a query string.
				String url = map.get("url") + "&userid="
						+ mActivity.appContext.user.getId()
						+ "&phone=" + mobile_phone_number;
				map.put("url", url);
				map.put("phone", mobile_phone_number);
				map.put("type", String.valueOf(1));
				mActivity.nextActivity(HTML5Web.class, true, "map", map);

			} else {
				mActivity.nextActivity(Login.class, true);
			}

		}
	};

	/**
	 * 根据不同的类别，将网络的图片和对应的文字加载到不同的位置
	 */
	public void initAdlist(Map<String, String> map) {
		// Every pass re-reads the same "id" value, so an entry with flag 0 is dropped on the first
		// pass. Integer.valueOf throws NumberFormatException on a non-numeric flag, and the
		// JSONException handler in the caller does not catch it.
		for (int i = 0; i < map.size(); i++) {
			int flag = Integer.valueOf(map.get("id"));
			if (flag == 0) {
				return;
			}
		}
		// Type "0" sends sorts 1 to 4 to slots 1 to 4, type "1" sends sorts 1 to 6 to slots 5 to
		// 10, and any other type sends sorts 1 and 2 to slots 11 and 12; any other sort is
		// ignored. For example, type "1" with sort "3" fills url7, title7 and ad_pic7 and loads
		// its picture into ad7.
		if (map.get("type").equals("0")) {
			if (map.get("sort").equals("1")) {
				urlMap.put("url1", map.get("ad_href"));
				titleMap.put("title1", map.get("ad_description"));
				picMap.put("ad_pic1", map.get("ad_pic"));
				ImageLoaderUtils.loaderImage(ad1, map.get("ad_pic"));
			}
			if (map.get("sort").equals("2")) {
				urlMap.put("url2", map.get("ad_href"));
				titleMap.put("title2", map.get("ad_description"));
				picMap.put("ad_pic2", map.get("ad_pic"));
				ImageLoaderUtils.loaderImage(ad2, map.get("ad_pic"));
			}
			if (map.get("sort").equals("3")) {
				urlMap.put("url3", map.get("ad_href"));
				titleMap.put("title3", map.get("ad_description"));
				picMap.put("ad_pic3", map.get("ad_pic"));
				ImageLoaderUtils.loaderImage(ad3, map.get("ad_pic"));
			}
			if (map.get("sort").equals("4")) {
				urlMap.put("url4", map.get("ad_href"));
				titleMap.put("title4", map.get("ad_description"));
				picMap.put("ad_pic4", map.get("ad_pic"));
				ImageLoaderUtils.loaderImage(ad4, map.get("ad_pic"));
			}
		} else if (map.get("type").equals("1")) {
			if (map.get("sort").equals("1")) {
				urlMap.put("url5", map.get("ad_href"));
				titleMap.put("title5", map.get("ad_description"));
				picMap.put("ad_pic5", map.get("ad_pic"));
				ImageLoaderUtils.loaderImage(ad5, map.get("ad_pic"));
			}
			if (map.get("sort").equals("2")) {
				urlMap.put("url6", map.get("ad_href"));
				titleMap.put("title6", map.get("ad_description"));
				picMap.put("ad_pic6", map.get("ad_pic"));
				ImageLoaderUtils.loaderImage(ad6, map.get("ad_pic"));
			}
			if (map.get("sort").equals("3")) {
				urlMap.put("url7", map.get("ad_href"));
				titleMap.put("title7", map.get("ad_description"));
				picMap.put("ad_pic7", map.get("ad_pic"));
				ImageLoaderUtils.loaderImage(ad7, map.get("ad_pic"));
			}
			if (map.get("sort").equals("4")) {
				urlMap.put("url8", map.get("ad_href"));
				titleMap.put("title8", map.get("ad_description"));
				picMap.put("ad_pic8", map.get("ad_pic"));
				ImageLoaderUtils.loaderImage(ad8, map.get("ad_pic"));
			}
			if (map.get("sort").equals("5")) {
				urlMap.put("url9", map.get("ad_href"));
				titleMap.put("title9", map.get("ad_description"));
				picMap.put("ad_pic9", map.get("ad_pic"));
				ImageLoaderUtils.loaderImage(ad9, map.get("ad_pic"));
			}
			if (map.get("sort").equals("6")) {
				urlMap.put("url10", map.get("ad_href"));
				titleMap.put("title10", map.get("ad_description"));
				picMap.put("ad_pic10", map.get("ad_pic"));
				ImageLoaderUtils.loaderImage(ad10, map.get("ad_pic"));
			}
		} else {
			if (map.get("sort").equals("1")) {
				urlMap.put("url11", map.get("ad_href"));
				titleMap.put("title11", map.get("ad_description"));
				picMap.put("ad_pic11", map.get("ad_pic"));
				ImageLoaderUtils.loaderImage(hengfu1, map.get("ad_pic"));
			}
			if (map.get("sort").equals("2")) {
				urlMap.put("url12", map.get("ad_href"));
				titleMap.put("title12", map.get("ad_description"));
				picMap.put("ad_pic12", map.get("ad_pic"));
				ImageLoaderUtils.loaderImage(hengfu2, map.get("ad_pic"));
			}
		}

	}

	/**
	 * 初始化ScrollBar-point
	 */
	public void initScrollBarPoint() {
		point.removeAllViews();
		pointImages = new ArrayList<ImageView>();
		for (int i = 0; i < scrollImages.size(); i++) {
			ImageView pointImage = new ImageView(mActivity);
			android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = 10;
			pointImage.setLayoutParams(params);
			pointImage.setBackgroundResource(R.drawable.point);
			pointImage.setId(i);
			point.addView(pointImage);
			pointImages.add(pointImage);
		}
	}

	/**
	 * 滚动到首页的位置
	 */
	public void scrollToTop() {
		// Scrolls the ScrollView wrapped by the pull-to-refresh view, not the wrapper itself.
		ssv.getRefreshableView().scrollTo(0, 0);

	}

	/**
	 * 判断是否有网络连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		// A missing connectivity service counts as no network.
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivity == null) {
			return false;
		} else {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// Returns true only when there is an active network that reports itself connected and
			// whose state is CONNECTED; anything else falls through to false.
			if (info != null && info.isConnected()) {
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}
}
