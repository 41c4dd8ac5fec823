/*
 * Builds a home screen that links its tiles and text links to other screens, then fetches one JSON
 * payload with programs, activities, banner ads and custom cards. The response fills four shared
 * lists, which the click listeners later read by index. It also sets the link texts and, when
 * there is data, builds an auto-flipping banner pager with indicator dots and a card grid. The
 * banner timer, the page listener and doUpdateScrollBarPosition all share currentCoverPosition, so
 * manual swipes and timed flips stay in step. Detail taps go through getTopImageInstans, which
 * maps a numeric type to a detail request and opens the matching screen with the parsed bean.
 */
package com.sydavex.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.sydavex.ui.adapter.CustomLayoutAdapter;
import com.sydavex.ui.adapter.ScrollPageAdapter;
import com.sydavex.api.ApiClient;
import com.sydavex.app.AppException;
import com.sydavex.bean.BaoLiao;
import com.sydavex.bean.BaoLiaoList;
import com.sydavex.bean.HuoDong;
import com.sydavex.bean.HuoDongList;
import com.sydavex.bean.PaiList;
import com.sydavex.bean.Result;
import com.sydavex.bean.Topic;
import com.sydavex.bean.TopicList;
import com.sydavex.bean.Vote;
import com.sydavex.bean.VoteList;
import com.sydavex.commons.ImageLoaderUtils;
import com.sydavex.commons.RedirectUtils;
import com.sydavex.commons.UIHelper;
import com.sydavex.ui.BaoLiaoDetailActivity;
import com.sydavex.ui.HelpLadyActivity;
import com.sydavex.ui.HuoDongActivity;
import com.sydavex.ui.HuoDongDetailActivity;
import com.sydavex.ui.LiveActivity;
import com.sydavex.ui.Login;
import com.sydavex.ui.PaiActivity;
import com.sydavex.ui.PaiDetailActivity;
import com.sydavex.ui.R;
import com.sydavex.ui.ShakeActivity;
import com.sydavex.ui.TopicDetailActivity;
import com.sydavex.ui.VideoActivity;
import com.sydavex.ui.VoteDetailActivity;
import com.sydavex.ui.Web;
import com.sydavex.ui.WebVideo;
import com.sydavex.ui.base.BaseFragment;
import com.sydavex.widget.JazzyViewPager;
import com.sydavex.widget.MyGridView;
import com.sydavex.widget.SpringScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexFragment extends BaseFragment {
	private RelativeLayout rl_bangnvlang, rl_game, rl_shop, rl_football,rl_video;
	private LinearLayout ll_live, ll_huodong, ll_pai, ll_yaoyiyao;
	/**
	 * Root view inflated in onCreateView. Every later findViewById in indexModel, initLiveAndShop,
	 * initTop and initCustomLayout searches this view, so none of them may run before onCreateView
	 * has stored it.
	 */
	private View view;
	private TextView tv_dianbo1, tv_dianbo2, tv_shop1, tv_shop2, tv_baoliao, tv_qiuzhu, tv_huodong1, tv_huodong2;

	private CustomLayoutAdapter mAdapter;
	private MyGridView gv_custom_layout;

	private ScrollPageAdapter mScrollbarAdapter;
	private JazzyViewPager viewPager;
	private LinearLayout point;
	private List<ImageView> scrollImages;
	private List<ImageView> pointImages;
	private Handler handler = new Handler();
	/**
	 * Timed banner flip. It is posted only from initTop, which runs only when ad is non-empty, so
	 * scrollImages.size() is never zero in the modulo below.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Wraps past the last page, for example with three banner images and current position
			// 2: (2 + 1) % 3 = 0, back to the first image.
			int coverPosition = (currentCoverPosition + 1) % scrollImages.size();
			doUpdateScrollBarPosition(coverPosition);
			// Reposts itself. After the first 5000 ms delay set in initTop, the banner advances
			// every 3000 ms until onDestroyView or the next initTop removes the callback.
			handler.postDelayed(this, 3000); // 设置循环播放间隔时间
		}
	};
	/**
	 * Index of the banner page now shown. It is written only by doUpdateScrollBarPosition and read
	 * by the runnable to pick the next page.
	 */
	private int currentCoverPosition = 0;
	/**
	 * Each map holds the keys id and name, filled by initTopData. The two text links read entries
	 * 0 and 1, so before data arrives the size checks make those taps do nothing.
	 */
	private ArrayList<Map<String, String>> program = new ArrayList<>();
	/**
	 * Each map holds id, name and type. The type string is parsed as an int by the tv_huodong
	 * handlers.
	 */
	private ArrayList<Map<String, String>> active = new ArrayList<>();
	/**
	 * Each map holds id, picture_url and type. The list index equals the tag of the matching
	 * banner ImageView.
	 */
	private ArrayList<Map<String, String>> ad = new ArrayList<>();
	/**
	 * Each map holds id, picture_uri, title and a full url. It is the data set behind the custom
	 * card grid.
	 */
	private ArrayList<Map<String, String>> integrate = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns the view and the framework attaches
		// it to the container.
		view = inflater.inflate(R.layout.fragment_index_old, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: the text views must be looked up in initLiveAndShop before initTopData's
		// response handler writes to them.
		indexModel(view);
		initLiveAndShop();
		initTopData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Stops the banner loop before the views go away, so a pending runnable does not keep
		// flipping a pager that is no longer shown.
		handler.removeCallbacks(runnable);
		super.onDestroyView();
	}

	/**
	 * Looks up the large tiles in the given root and routes all of them to the shared
	 * indexListener, which tells them apart by view id.
	 */
	public void indexModel(View view) {
		rl_bangnvlang = (RelativeLayout) view.findViewById(R.id.rl_bangnvlang);
		ll_live = (LinearLayout) view.findViewById(R.id.ll_live);
		ll_huodong = (LinearLayout) view.findViewById(R.id.ll_huodong);

		rl_video = (RelativeLayout) view.findViewById(R.id.rl_video);
		rl_shop = (RelativeLayout) view.findViewById(R.id.rl_shop);
		rl_game = (RelativeLayout) view.findViewById(R.id.rl_game);
		rl_football = (RelativeLayout) view.findViewById(R.id.rl_football);
		ll_pai = (LinearLayout) view.findViewById(R.id.ll_pai);
		ll_yaoyiyao = (LinearLayout) view.findViewById(R.id.ll_yaoyiyao);

		rl_bangnvlang.setOnClickListener(indexListener);
		ll_live.setOnClickListener(indexListener);
		ll_huodong.setOnClickListener(indexListener);

		rl_video.setOnClickListener(indexListener);
		rl_shop.setOnClickListener(indexListener);
		rl_game.setOnClickListener(indexListener);
		rl_football.setOnClickListener(indexListener);
		ll_pai.setOnClickListener(indexListener);
		ll_yaoyiyao.setOnClickListener(indexListener);
	}

	/**
	 * Looks up the text links that initTopData later fills with names, and routes their taps to
	 * ocl.
	 */
	public void initLiveAndShop() {
		tv_dianbo1 = (TextView) view.findViewById(R.id.tv_dianbo1);
		tv_dianbo2 = (TextView) view.findViewById(R.id.tv_dianbo2);
		tv_shop1 = (TextView) view.findViewById(R.id.tv_shop1);
		tv_shop2 = (TextView) view.findViewById(R.id.tv_shop2);
		tv_baoliao = (TextView) view.findViewById(R.id.tv_baoliao);
		tv_qiuzhu = (TextView) view.findViewById(R.id.tv_qiuzhu);
		tv_huodong1 = (TextView) view.findViewById(R.id.tv_huodong1);
		tv_huodong2 = (TextView) view.findViewById(R.id.tv_huodong2);

		tv_dianbo1.setOnClickListener(ocl);
		tv_dianbo2.setOnClickListener(ocl);
		tv_shop1.setOnClickListener(ocl);
		tv_shop2.setOnClickListener(ocl);
		tv_baoliao.setOnClickListener(ocl);
		tv_qiuzhu.setOnClickListener(ocl);
		tv_huodong1.setOnClickListener(ocl);
		tv_huodong2.setOnClickListener(ocl);

	}

	/**
	 * Opens a screen chosen by the tapped view id. Video, help lady, pai, shake, live and huodong
	 * open directly, while football, game and shop first require a login.
	 */
	private View.OnClickListener indexListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {

			case R.id.rl_video:
				intent = new Intent(mActivity, VideoActivity.class);
				break;
			case R.id.rl_football:
                // When the user is not logged in, the Login screen opens instead. The user object
                // is read only after this check passes.
                if (RedirectUtils.isLogin()) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("title", "2014-2015英超联赛");
                    // The Web screen gets a map extra with a title and a url that carries the
                    // current user's id.
                    map.put("url", "http://api.example/sydavex/mobile/premierleague/footbalStart?user_id=" + mActivity.appContext.user.getId());
                    intent = new Intent(mActivity, Web.class);
                    intent.putExtra("map", map);
                } else {
                    intent = new Intent(mActivity, Login.class);
                }
				break;
			case R.id.rl_game:
                if (RedirectUtils.isLogin()) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("title", "游戏");
                    map.put("url", "http://api.example/sydavex/mobile/hudong/toYouxiJsp?user_id=" + mActivity.appContext.user.getId());
                    intent = new Intent(mActivity, Web.class);
                    intent.putExtra("map", map);
                } else {
                    intent = new Intent(mActivity, Login.class);
                }
				break;
			case R.id.rl_shop:
                if (RedirectUtils.isLogin()) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("title", "商城");
                    map.put("url", "http://api.example:8181/ec-web/login?userid=" + mActivity.appContext.user.getId());
                    intent = new Intent(mActivity, Web.class);
                    intent.putExtra("map", map);
                } else {
                    intent = new Intent(mActivity, Login.class);
                }
				break;
			case R.id.rl_bangnvlang:// 邦女郎列表
				intent = new Intent(mActivity, HelpLadyActivity.class);
				break;
			case R.id.ll_pai:
				intent = new Intent(mActivity, PaiActivity.class);
				break;
			case R.id.ll_yaoyiyao:// 摇一摇
				intent = new Intent(mActivity, ShakeActivity.class);
				break;

			case R.id.ll_live:
				intent = new Intent(mActivity, LiveActivity.class);
				break;
			case R.id.ll_huodong:
				intent = new Intent(mActivity, HuoDongActivity.class);
				break;
			default:
				break;
			}
			startActivity(intent);
		}
	};
	//首页显示资讯处理
	private View.OnClickListener ocl = new View.OnClickListener() {

		// Handles the text links. Activity and video links act on the entries that initTopData
		// stored at the same index as the link.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The two links open the same screen and differ only in the int extra type, 0 here and
			// 1 for tv_qiuzhu.
			case R.id.tv_baoliao:
				Intent intent0 = new Intent(mActivity, HelpLadyActivity.class);
				intent0.putExtra("type", 0);
				startActivity(intent0);
				break;
			case R.id.tv_qiuzhu:
				Intent intent1 = new Intent(mActivity, HelpLadyActivity.class);
				intent1.putExtra("type", 1);
				startActivity(intent1);
				break;
			// 活动
			case R.id.tv_huodong1:
				// Requires a login, then routes the first activity. Types 4, 5 and 6 are passed to
				// getTopImageInstans with that activity's id, and any other type is ignored.
				if(RedirectUtils.isLogin())
				{
				if (active.size() > 0) {
					// Example: a first entry with type "5" and id "12" calls getTopImageInstans(5,
					// "12", userId), which asks for the vote detail and opens VoteDetailActivity.
					int type = Integer.parseInt(active.get(0).get("type"));
					String integrate_id = active.get(0).get("id");
					switch (type) {
					case 4:
						getTopImageInstans(4, integrate_id, mActivity.appContext.user.getId());
						break;
					case 5:
						getTopImageInstans(5, integrate_id, mActivity.appContext.user.getId());
						break;
					case 6:
						getTopImageInstans(6, integrate_id, mActivity.appContext.user.getId());
						break;
					default:
						break;
					}
				}
				}
				else
				{
					Intent intent = new Intent(mActivity, Login.class);
					startActivity(intent);
				}
				break;
			case R.id.tv_huodong2:
				if(RedirectUtils.isLogin())
				{
				if (active.size() == 2) {
					// Same routing as tv_huodong1, applied to the second activity entry.
					int type = Integer.parseInt(active.get(1).get("type"));
					String integrate_id = active.get(1).get("id");
					switch (type) {
					case 4:
						getTopImageInstans(4, integrate_id, mActivity.appContext.user.getId());
						break;
					case 5:
						getTopImageInstans(5, integrate_id, mActivity.appContext.user.getId());
						break;
					case 6:
						getTopImageInstans(6, integrate_id, mActivity.appContext.user.getId());
						break;
					default:
						break;
					}
				}
				}
				else
				{
					Intent intent = new Intent(mActivity, Login.class);
					startActivity(intent);
				}
				break;
			case R.id.tv_dianbo1:
				//播放一号频道视频
				if(RedirectUtils.isLogin())
				{
					// Nothing happens until at least one program has loaded, because the url needs
					// program.get(0)'s id.
					if(program.size()>0){
						Intent intent = new Intent(mActivity,WebVideo.class);
						// The map holds Object values because type is put as an int beside the
						// String entries.
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("title",getResources().getString(R.string.video_title));
						map.put("url", "http://api.example/sydavex/mobile/program/toProgramVideoJsp?program_video_id="
								+ program.get(0).get("id"));
						map.put("user_id", mActivity.appContext.user.getId());
						map.put("type", 0);
						intent.putExtra("map", map);
						startActivity(intent);
						// Starts the view-count report only after the video screen has been
						// launched, using the same program id as the url.
						playVideoAsync(program.get(0).get("id"));//播放视频接口统计观看次数
					}
				}
				else
				{
					Intent intent = new Intent(mActivity, Login.class);
					startActivity(intent);
				}
				break;
			case R.id.tv_dianbo2:
				//播放二号频道视频
				if(RedirectUtils.isLogin())
				{
					if(program.size() == 2){
						Intent intent = new Intent(mActivity,WebVideo.class);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("title",getResources().getString(R.string.video_title));
						map.put("url", "http://api.example/sydavex/mobile/program/toProgramVideoJsp?program_video_id="
								+ program.get(1).get("id"));
						map.put("user_id", mActivity.appContext.user.getId());
						map.put("type", 0);
						intent.putExtra("map", map);
						startActivity(intent);
						playVideoAsync(program.get(1).get("id"));//播放视频接口统计观看次数
					}
				}
				else
				{
					Intent intent = new Intent(mActivity, Login.class);
					startActivity(intent);
				}
				break;
			case R.id.tv_shop1:
				if (RedirectUtils.isLogin()) {
					HashMap<String, String> m = new HashMap<String, String>();
					m.put("title", "商城");
					// Same destination as the shop tile in indexListener, with the user id passed
					// as userid.
					m.put("url", "http://api.example:8181/ec-web/login?userid=" + mActivity.appContext.user.getId());
					Intent i = new Intent(mActivity, Web.class);
					i.putExtra("map", m);
					startActivity(i);
				} else {
					Intent intent = new Intent(mActivity, Login.class);
					startActivity(intent);
				}
				break;
			case R.id.tv_shop2:
				if (RedirectUtils.isLogin()) {
					HashMap<String, String> m = new HashMap<String, String>();
					m.put("title", "商城");
					// Same as tv_shop1, except that the url also carries an oldpage parameter.
					m.put("url", "http://api.example:8181/ec-web/login?userid=" + mActivity.appContext.user.getId() + "&oldpage=http://api.example:8181/ec-web/channel/banglvlang");
					Intent i = new Intent(mActivity, Web.class);
					i.putExtra("map", m);
					startActivity(i);
				} else {
					Intent intent = new Intent(mActivity, Login.class);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	};

	// 上述资讯数据加载
	public void initTopData() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.example/sydavex/mobile/user/topic";

		// Posts with no parameters. Everything below runs only when the response arrives, possibly
		// after the user has left the screen.
		client.post(url, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				// A view destroyed before the answer gets nothing and starts no banner roll.
				if (getView() == null) {
					return;
				}
				try {
					JSONObject datas = new JSONObject(arg2);
					// Any other result value leaves the lists, texts, banner and grid as they
					// were.
					if (datas.getString("result").equals("success")) {
						// All four arrays are read before any list is cleared, so a missing key
						// throws JSONException before the old data is wiped. A bad item inside a
						// loop, however, leaves the lists partly refilled.
						JSONArray array_program = datas.getJSONArray("program");
						JSONArray array_active = datas.getJSONArray("active");
						JSONArray array_ad = datas.getJSONArray("ad");
						JSONArray array_integrate = datas.getJSONArray("integrate");
						int len_program = array_program.length();
						int len_active = array_active.length();
						int len_ad = array_ad.length();
						int len_integrate = array_integrate.length();
						int i;
						JSONObject obj_program, obj_active, obj_ad, obj_integrate;
						// Clearing makes a repeated load replace the entries instead of appending
						// duplicates that would shift the index-based lookups.
						program.clear();
						active.clear();
						ad.clear();
						integrate.clear();
						for (i = 0; i < len_program; i++) {
							obj_program = array_program.getJSONObject(i);
							Map<String, String> map_program = new HashMap<>();
							map_program.put("id", obj_program.getString("id"));
							map_program.put("name", obj_program.getString("name"));
							program.add(map_program);
						}
						for (i = 0; i < len_active; i++) {
							obj_active = array_active.getJSONObject(i);
							Map<String, String> map_active = new HashMap<>();
							map_active.put("id", obj_active.getString("id"));
							map_active.put("name", obj_active.getString("name"));
							map_active.put("type", obj_active.getString("type"));
							active.add(map_active);
						}
						for (i = 0; i < len_ad; i++) {
							obj_ad = array_ad.getJSONObject(i);
							Map<String, String> map_ad = new HashMap<>();
							map_ad.put("id", obj_ad.getString("id"));
							map_ad.put("picture_url", obj_ad.getString("picture_url"));
							map_ad.put("type", obj_ad.getString("type"));
							ad.add(map_ad);
						}
						for (i = 0; i < len_integrate; i++) {
							obj_integrate = array_integrate.getJSONObject(i);
							Map<String, String> map_integrate = new HashMap<>();
							String id = obj_integrate.getString("id");
							map_integrate.put("id", id);
							map_integrate.put("picture_uri", obj_integrate.getString("picture_uri"));
							map_integrate.put("title", obj_integrate.getString("title"));
							// Builds an absolute url from the server's relative path and the id.
							// For example, path "/x/detail" with id "7" gives the mobile base
							// followed by "/x/detail?id=7".
							map_integrate.put("url", "http://api.example/sydavex/mobile" + obj_integrate.getString("url") + "?id=" + id);
							integrate.add(map_integrate);
						}
						
						// Zero entries blank both links, one entry fills only the first, and two
						// or more fill both with the first two names; later entries are not shown.
						if (active.size() == 0) {
							tv_huodong1.setText("");  
							tv_huodong2.setText("");
						} else if (active.size() == 1) {
							tv_huodong1.setText(active.get(0).get("name"));
							tv_huodong2.setText("");
						} else {
							tv_huodong1.setText(active.get(0).get("name"));
							tv_huodong2.setText(active.get(1).get("name"));
						}

						if (program.size() == 0) {
							tv_dianbo1.setText("");
							tv_dianbo2.setText("");
						} else if (program.size() == 1) {
							tv_dianbo1.setText(program.get(0).get("name"));
							tv_dianbo2.setText("");
						} else {
							tv_dianbo1.setText(program.get(0).get("name"));
							tv_dianbo2.setText(program.get(1).get("name"));
						}

						// The banner and the grid are built only when there is data. initTop
						// relies on ad being non-empty for the runnable's modulo and for selecting
						// dot 0.
						if (ad.size() != 0)
							initTop();
						if (integrate.size() != 0)
							initCustomLayout();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				// A failed request only prints a message. The earlier lists and texts stay as they
				// were.
				System.out.println("shibai");
			}
		});
	}

	//播放视频异步处理
	private void playVideoAsync(final String program_video_id) {
		// Reports a video view off the main thread. The request runs in doInBackground, so it
		// never blocks the tap that started the video.
		new AsyncTask<Void, Void, Result>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Result doInBackground(Void... params) {
				Result res = null;
				try {
					try {
						// Waits one second before the count request. An interrupt only prints its
						// stack trace, and the request still runs.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// If ApiClient throws AppException, it is swallowed and res stays null.
					res = ApiClient.playVideoCount(mActivity.appContext, program_video_id);

				} catch (AppException e) {
				}
				return res;
			}

			@Override
			protected void onPostExecute(Result res) {
			}
		}.execute();
	}

	// 首页轮播图初始化
	private void initTop() {
		// Builds one ImageView per ad entry, then the adapter, transition, page listener and dots.
		// It then shows page 0 and restarts the timer.
		viewPager = (JazzyViewPager) view.findViewById(R.id.scrollbars);
		point = (LinearLayout) view.findViewById(R.id.point);

		scrollImages = new ArrayList<>();

		int i;
		for (i = 0; i < ad.size(); i++) {
			ImageView image = new ImageView(mActivity);
			// Each picture_url is a path appended to the server base before ImageLoaderUtils loads
			// it into the view.
			ImageLoaderUtils.loaderImage(image, "http://api.example/sydavex" + ad.get(i).get("picture_url"));
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			// The tag is the index into ad. scrollBarClickListener reads it back to find which ad
			// was tapped.
			image.setTag(i);
			image.setOnClickListener(scrollBarClickListener);
			scrollImages.add(image);
		}

		mScrollbarAdapter = new ScrollPageAdapter(scrollImages);
		viewPager.setAdapter(mScrollbarAdapter);
		viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.FlipHorizontal);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		// The dots must exist before doUpdateScrollBarPosition(0), which indexes pointImages.
		initScrollBarPoint();
		doUpdateScrollBarPosition(0);
		// Removing first means a repeated initTop, for example after a second load, keeps only one
		// timer loop running.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 5000);
	}
    //更新轮播图指示点和当前页
	private void doUpdateScrollBarPosition(int position) {
		// Resets every dot to the plain drawable and then marks only the given position, so
		// exactly one dot is selected.
		for (int i = 0; i < pointImages.size(); i++) {
			pointImages.get(i).setBackgroundResource(R.drawable.point);
		}
		pointImages.get(position).setBackgroundResource(R.drawable.point_selected);
		// setCurrentItem can trigger onPageSelected, which calls back here with the same position.
		// That second pass leaves the dots and currentCoverPosition unchanged.
		viewPager.setCurrentItem(position);
		currentCoverPosition = position;
	}
	/**
	 * 首页轮播图指示点
	 * */
	public void initScrollBarPoint() {
		// Clears old dots so that repeated initialisation does not stack a second row. It then
		// makes one dot per banner image, so the two lists always have equal sizes.
		point.removeAllViews();
		pointImages = new ArrayList<>();

		for (int i = 0; i < scrollImages.size(); i++) {
			ImageView pointImage = new ImageView(mActivity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Adds a 10 px gap to the right of each dot.
			params.rightMargin = 10;
			pointImage.setLayoutParams(params);
			pointImage.setBackgroundResource(R.drawable.point);
			pointImage.setId(i);
			point.addView(pointImage);
			pointImages.add(pointImage);
		}

	}

	/**
	 * 首页轮播图点击事件
	 */
	private View.OnClickListener scrollBarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            // Requires a login, then finds the tapped ad through the view tag. If the user is not
            // logged in, the Login screen opens.
            if (RedirectUtils.isLogin()) {
                int positon = Integer.valueOf(v.getTag().toString());
                Map<String, String> map = ad.get(positon);
                int type = Integer.parseInt(map.get("type"));
                String id = map.get("id");
                // Types 1, 2, 4, 5, 6 and 7 are forwarded unchanged to getTopImageInstans. Any
                // other type, including 3, does nothing.
                switch (type) {
                    case 1:
                        getTopImageInstans(1, id, mActivity.appContext.user.getId());
                        break;
                    case 2:
                        getTopImageInstans(2, id, mActivity.appContext.user.getId());
                        break;
                    case 4:
                        getTopImageInstans(4, id, mActivity.appContext.user.getId());
                        break;
                    case 5:
                        getTopImageInstans(5, id, mActivity.appContext.user.getId());
                        break;
                    case 6:
                        getTopImageInstans(6, id, mActivity.appContext.user.getId());
                        break;
                    case 7:
                        getTopImageInstans(7, id, mActivity.appContext.user.getId());
                        break;
                    default:
                        break;
                }
            } else {
                Intent intent = new Intent(mActivity, Login.class);
                startActivity(intent);
            }
        }
	};

	/**
	 * 按类型加载详情并跳转
	 */
	public void getTopImageInstans(int type, String id, String user_id) {
		// Each type chooses an endpoint and an id parameter name, and user_id is always added.
		// Types 1, 2, 4, 5 and 6 post asynchronously and open a detail screen from the parsed
		// response, while type 7 opens WebVideo at once without a request.
		AsyncHttpClient client = new AsyncHttpClient();
		// The url is assigned in each case. For type 7 and unknown types it stays empty and no
		// request is made.
		String url = "";
		RequestParams params = new RequestParams();
		switch (type) {
		case 1:
			url = "http://api.example/sydavex/mobile/baoliao/detail";
			params.put("baoliao_id", id);
			params.put("user_id", user_id);
			client.post(url, params, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, String arg2) {
					BaoLiaoList bll = new BaoLiaoList();
					BaoLiao baoliao = bll.parseJsonItem(arg2);
					// The baoliao detail screen opens only when parsing produced an item, so a bad
					// response shows nothing.
					if (baoliao != null) {
						Intent intent = new Intent(mActivity, BaoLiaoDetailActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("baoliao", baoliao);
						intent.putExtras(mBundle);
						startActivity(intent);
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				}
			});
			break;
		case 2:
			url = "http://api.example/sydavex/mobile/suishoupai/detail";
			params.put("suishoupai_id", id);
			params.put("user_id", user_id);
			client.post(url, params, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, String arg2) {
					PaiList bll = new PaiList();
					BaoLiao baoliao = bll.parseJsonItem(arg2);
					Intent intent = new Intent(mActivity, PaiDetailActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("pai", baoliao);
					intent.putExtras(mBundle);
					startActivity(intent);
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				}
			});
			break;
		case 4:
			url = "http://api.example/sydavex/mobile/topic/detail";
			params.put("topic_id", id);
			params.put("user_id", user_id);
			client.post(url, params, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, String arg2) {
					TopicList bll = new TopicList();
					Topic topic = bll.parseJsonItem(arg2);
					Intent intent = new Intent(mActivity, TopicDetailActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("topic", topic);
					intent.putExtras(mBundle);
					startActivity(intent);
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				}
			});
			break;
		case 5:
			url = "http://api.example/sydavex/mobile/tpquestion/detail";
			params.put("question_id", id);
			params.put("user_id", user_id);
			client.post(url, params, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, String arg2) {
					VoteList bll = new VoteList();
					Vote vote = bll.parseJsonItem(arg2);
					// A non-null msg after parsing is shown as a toast instead of opening the vote
					// screen.
					if (bll.msg != null) {
						UIHelper.showToast(mActivity, bll.msg);
						return;
					}
					Intent intent = new Intent(mActivity, VoteDetailActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("vote", vote);
					intent.putExtras(mBundle);
					startActivity(intent);
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				}
			});
			break;
		case 6:
			url = "http://api.example/sydavex/mobile/activity/detail";
			params.put("activity_id", id);
			params.put("user_id", user_id);
			client.post(url, params, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, String arg2) {
					HuoDongList bll = new HuoDongList();
					HuoDong huodong = bll.parseJsonItem(arg2);
					Intent intent = new Intent(mActivity, HuoDongDetailActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("huodong", huodong);
					intent.putExtras(mBundle);
					startActivity(intent);
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				}
			});
			break;

		case 7:
			// No request is made here. The integrate id goes straight into the url that WebVideo
			// loads.
			Intent intent = new Intent(mActivity, WebVideo.class);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("user_id", mActivity.appContext.user.getId());
			map.put("title", "综合约吧");
			map.put("url", "http://api.example/sydavex/mobile/integrate?id=" + id);
			map.put("type", 0);
			intent.putExtra("map", map);
			mActivity.startActivity(intent);
			break;
		default:
			break;
		}
	}
	// 定制卡片高拓展性布局,首页资讯加载，其他资讯跳转
	public void initCustomLayout() {
		// Binds the grid to the integrate list through CustomLayoutAdapter, then returns the
		// scroll view to the top.
		gv_custom_layout = (MyGridView) view.findViewById(R.id.gv_custom_layout);
		mAdapter = new CustomLayoutAdapter(mActivity, integrate);
		gv_custom_layout.setAdapter(mAdapter);
		// Universal Image Loader pauses image loading while the user drags the grid, but not while
		// it flings.
		gv_custom_layout.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false));
		// 首页grid在布局内容过大重新定位处理
		SpringScrollView ssv = (SpringScrollView) view.findViewById(R.id.ssv_index);
		// Scrolls the outer SpringScrollView back to the top after the grid has been filled.
		ssv.smoothScrollTo(0, 0);

	}

	/**
	 * Only page selection is handled. The two scroll callbacks are left empty.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// A manual swipe updates the dots and currentCoverPosition, so the next timed flip
			// continues from the page the user chose.
			doUpdateScrollBarPosition(position);
		}
	}
}
