/*
 * Shows a grid of posts fetched over HTTP, with two tabs that choose between the plain list
 * endpoint and the hot-list endpoint, pull-down to reload and pull-up to append more. Every fetch
 * parses the response text through PaiList into baoliaoList, which backs a PaiAdapter. A full
 * reload replaces both the list and the adapter, while load-more appends to the same list and
 * keeps the adapter. Tapping an item stores it in currentBaoLiao and opens WebVideo, and a
 * broadcast receiver later writes a new like count into that same object so the grid can redraw
 * it. TABCURRENT, set only by the tab listener, tells refresh and load-more which endpoint to
 * call.
 */
package com.sydavex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.sydavex.adapter.PaiAdapter;
import com.sydavex.bean.BaoLiao;
import com.sydavex.bean.PaiList;
import com.sydavex.commons.RedirectUtils;
import com.sydavex.commons.UIHelper;
import com.sydavex.ui.base.BaseFloatActivity;
import com.sydavex.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class PaiActivity extends BaseFloatActivity {

    private ImageButton btn_left, btn_right;
    private PullToRefreshGridView mPullToRefreshGridView;
    /**
     * Shown and dismissed only by the two full-load methods, getNewData and getHotData;
     * pull-to-refresh and load-more never touch it.
     */
    private LoadingDialog ld;
    /**
     * 随手拍列表
     */
    public ArrayList<BaoLiao> baoliaoList = new ArrayList<BaoLiao>();
    /**
     * Recreated on every full fetch, so it wraps whatever list baoliaoList pointed to at that
     * moment; loadMoreData depends on that list object not having been replaced since.
     */
    private PaiAdapter mAdapter; // Adapter
    private RadioGroup rg_state;

    /**
     * The item most recently tapped while logged in, and the target of the like-count receiver; it
     * stays null until such a tap happens.
     */
    private BaoLiao currentBaoLiao = null;

    /**
     * TABCURRENT
     * 	0:change到最新
     *	1:change到最热
     */
    private int TABCURRENT = 0;

    /**
     * Because currentBaoLiao is the same object held in baoliaoList, changing its count and
     * notifying the adapter updates that grid cell without refetching anything.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in onCreate carries only this action, but the check keeps
            // other intents from touching the item.
            if (BROADCAST_RCEIVED_ACTION.equals(intent.getAction())) {
                System.out.println(intent.getStringExtra("zan_number"));
                currentBaoLiao.setZan_number(intent.getStringExtra("zan_number"));
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 广播接收消息，当视频点赞的时候
     */
    private final static String BROADCAST_RCEIVED_ACTION = "com.sydavex.ZAN_NUM_PAI_RECEIVED_ACTION";

    /**
     * The receiver is registered before any data loads so it is already listening when a detail
     * screen broadcasts. initWidget must run before clickItem, because clickItem attaches its
     * listener to the grid that initWidget looks up. getNewData loads the default tab, since
     * TABCURRENT starts at 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pai);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_RCEIVED_ACTION);
        registerReceiver(myReceiver, filter);
        ld = new LoadingDialog(PaiActivity.this);
        initWidget();
        getNewData();
        initnav();
        clickItem();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(myReceiver);
    }

    /**
     * The left button closes the screen, and the right button opens EditBaoLiaoActivity with an
     * int "type" extra of 1.
     */
    public void initnav() {
        btn_left = (ImageButton) findViewById(R.id.left);
        btn_right = (ImageButton) findViewById(R.id.right);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaiActivity.this, EditBaoLiaoActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
    }

    public void initWidget() {
        mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.lv_pai);
        rg_state = (RadioGroup) findViewById(R.id.tabCategory);
        changeTabRadio();

        // OnRefreshListener2 gives separate pull-down and pull-up callbacks, so reload and append
        // can take different paths.
        mPullToRefreshGridView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
                    // 下拉刷新
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                        reFreshData();
                    }

                    // 上拉加载更多
                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                        loadMoreData();
                    }
                });
    }

    /**
     * TABCURRENT is set before each fetch so that later refresh and load-more calls hit the same
     * endpoint as the visible tab. The listener fires only when the checked button changes, which
     * is why onCreate loads the first tab itself.
     */
    public void changeTabRadio() {
        rg_state.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.tabNew) {
                    TABCURRENT = 0; //请求最新列表
                    getNewData();
                } else if (checkedId == R.id.tabHot) {
                    TABCURRENT = 1;//请求最热列表
                    getHotData();
                }
            }
        });
    }

    /**
     * Posts with no parameters. On success, baoliaoList is reassigned rather than cleared, and a
     * fresh adapter is built on it, so nothing from the previous tab survives. On failure the
     * dialog closes and the old list and adapter stay in place.
     */
    public void getNewData() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.service.example/sydavex/mobile/suishoupai/list", new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                PaiList bll = new PaiList();
                baoliaoList = bll.parseJsonList(responseString);
                mAdapter = new PaiAdapter(PaiActivity.this, baoliaoList);
                mPullToRefreshGridView.setAdapter(mAdapter);
                ld.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                ld.setLoadText("正在加载...");
                ld.show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                ld.dismiss();
            }

        });
    }

    /**
     * Follows the same path as getNewData against the hot-list endpoint, and additionally installs
     * a scroll listener on the grid after the adapter is set.
     */
    public void getHotData() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.service.example/sydavex/mobile/suishoupai/hotSuishoupaiList", new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                PaiList bll = new PaiList();
                baoliaoList = bll.parseJsonList(responseString);
                mAdapter = new PaiAdapter(PaiActivity.this, baoliaoList);
                mPullToRefreshGridView.setAdapter(mAdapter);
                // With arguments (true, false), ImageLoader pauses loading while the user drags
                // the grid but keeps loading during a fling.
                mPullToRefreshGridView.setOnScrollListener(
                        new PauseOnScrollListener(ImageLoader.getInstance(), true, false));
                ld.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                ld.setLoadText("正在加载...");
                ld.show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                ld.dismiss();
            }

        });
    }

    /**
     * If the user is logged out, only the login screen opens and currentBaoLiao is left unchanged.
     */
    public void clickItem() {
        mPullToRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (RedirectUtils.isLogin()) {
                    Intent intent = new Intent(PaiActivity.this, WebVideo.class);
                    // Saved so that the like-count broadcast from the detail screen can update
                    // this exact object.
                    currentBaoLiao = baoliaoList.get(position);  //save current
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("title", "随手拍详情");
                    // The query combines the user id and the post id; for example, user 7 tapping
                    // post 42 gives user_id=7&suishoupai_id=42.
                    map.put("url", "http://api.service.example/sydavex/mobile/suishoupai/suishoupaiDetail" + "?user_id=" + appContext.user.getId() + "&suishoupai_id=" + currentBaoLiao.getId());
                    map.put("type", 2);
                    map.put("baoliao", currentBaoLiao);
                    // The whole HashMap travels as one Serializable extra, so every value in it,
                    // including the BaoLiao, has to be serializable.
                    intent.putExtra("map", map);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(PaiActivity.this, Login.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Chooses its endpoint from TABCURRENT and shows no loading dialog. On success it replaces the
     * list and adapter just as a full load does. animationHelper is called on both outcomes, with
     * the adapter on success and with the grid alone on failure, where a toast is also shown.
     */
    public void reFreshData() {
        String url;
        if (TABCURRENT == 0) {
            url = "http://api.service.example/sydavex/mobile/suishoupai/list";
        } else {
            url = "http://api.service.example/sydavex/mobile/suishoupai/hotSuishoupaiList";
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                PaiList bll = new PaiList();
                baoliaoList = bll.parseJsonList(responseString);
                mAdapter = new PaiAdapter(PaiActivity.this, baoliaoList);
                mPullToRefreshGridView.setAdapter(mAdapter);
                UIHelper.animationHelper(mPullToRefreshGridView, mAdapter);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                UIHelper.animationHelper(mPullToRefreshGridView);
                UIHelper.showToast(PaiActivity.this, "网络连接失败");
            }

        });
    }

    /**
     * The last item's id acts as the paging cursor, which is why nothing is requested when the
     * list is empty. For example, if the last item has id "88", the request sends up_or_down=up
     * and suishoupai_id=88, and the parsed results are appended after it.
     */
    public void loadMoreData() {
        if (baoliaoList.size() != 0) {
            String url;
            if (TABCURRENT == 0) {
                url = "http://api.service.example/sydavex/mobile/suishoupai/list";
            } else {
                url = "http://api.service.example/sydavex/mobile/suishoupai/hotSuishoupaiList";
            }
            String baoliao_id = baoliaoList.get(baoliaoList.size() - 1).getId();
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();

            params.put("up_or_down", "up");
            params.put("suishoupai_id", baoliao_id);

            client.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    PaiList bll = new PaiList();
                    // Appends to the list object the current adapter already holds, so no new
                    // adapter is needed.
                    baoliaoList.addAll(bll.parseJsonList(responseString));
                    UIHelper.animationHelper(mPullToRefreshGridView, mAdapter);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {

                }
            });
        }
        // Runs immediately after the request is queued, and also when the list is empty and no
        // request was sent.
        UIHelper.animationHelper(mPullToRefreshGridView, mAdapter);
    }
}
