/*
 * Shows a pull-to-refresh list of hot law question entries, fetched from a server in pages of
 * limit_num items and addressed by an offset. onActivityCreated builds the list and its adapter.
 * Each onResume then reloads the first page through getData, which replaces the adapter contents.
 * Pulling up calls getMoreData, which appends the next page. Both requests share start_num as the
 * offset of the next page, and getData resets it to 0. Tapping a row opens the detail screen with
 * that entry's fields.
 */
package com.sydavex.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sydavex.app.AppConfig;
import com.sydavex.bean.LawyerInfo;
import com.sydavex.commons.RedirectUtils;
import com.sydavex.commons.UIHelper;
import com.sydavex.ui.LawyerAskDetailActivity;
import com.sydavex.ui.R;
import com.sydavex.ui.adapter.LawyerMainAdapter;
import com.sydavex.ui.base.BaseFragment;

import java.util.List;

import org.apache.http.Header;

/**
 * 法律热门资讯界面
 */
public class LawyerHotFragment extends BaseFragment
{
    /**
     * Root of the inflated layout; initView looks the list up in it, so onCreateView must run
     * first.
     */
    private View view;
    private PullToRefreshListView lawyerListview;
    /**
     * Offset of the next page to request: getData sets it to 0 and then to limit_num after the
     * first page, and each non-empty extra page adds limit_num again, e.g. 0, then 5, then 10.
     */
    private int start_num;
    /**
     * Static, so every instance of this fragment posts its delayed refresh-completion tasks to one
     * shared handler.
     */
    private static Handler handler = new Handler();
    private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    private LawyerMainAdapter adapter;
    /**
     * Whether the tapped entry belongs to the logged-in user; it is only recomputed while someone
     * is logged in, so otherwise it keeps the value from the previous tap, starting at false.
     */
    private boolean isSelf = false;
    /**
     * Page size sent with every request and the step by which start_num advances.
     */
    private int limit_num = 5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_lawyer_main, container, false);
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, including the return from the detail screen, so the list goes back
        // to its first page each time.
        getData();//网络获取资讯
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // initView must run here, before the first onResume, because getData's callbacks write to
        // the adapter and list it creates.
        initView();
    }

    private void initView()
    {
        lawyerListview = (PullToRefreshListView) view.findViewById(R.id.pull_to_refresh_lawyer);
        // The adapter starts empty; getData fills it through replaceAll and getMoreData grows it
        // through addAll.
        adapter = new LawyerMainAdapter(mActivity, null);
        lawyerListview.setAdapter(adapter);
        // BOTH enables the pull-down and pull-up gestures handled by onRefreshListener.
        lawyerListview.setMode(PullToRefreshBase.Mode.BOTH);
        lawyerListview.setOnRefreshListener(onRefreshListener);
        lawyerListview.setOnItemClickListener(onItemClickListener);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            Intent intent = new Intent(mActivity, LawyerAskDetailActivity.class);
            LawyerInfo data = (LawyerInfo) parent.getItemAtPosition(position);
            if (RedirectUtils.isLogin())
            {
                // Compares the entry's member id with the stored user's id read as a long;
                // Long.parseLong throws NumberFormatException if that id is not a decimal number.
                if (data.getMber_id() == Long.parseLong(AppConfig.getUser(mActivity).getId()))
                {
                    isSelf = true;
                }
                else
                {
                    isSelf = false;
                }
            }
            intent.putExtra("isSelf", isSelf);
            intent.putExtra("title", data.getTitle());
            intent.putExtra("count", data.getClick_count());
            intent.putExtra("time", data.getCreated_time());
            intent.putExtra("id", data.getId());
            startActivity(intent);
        }
    };

    /**
     * PullToRefreshListView监听—刷新功能
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>()
    {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
        {
            // Pull-down reloads only when the list is empty; a filled list is kept as is and the
            // spinner is just stopped after 1500 ms.
            if (adapter.getCount() == 0)
            {
                getData();
            }
            else
            {
                handler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        lawyerListview.onRefreshComplete();
                    }
                }, 1500);
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
        {
            getMoreData();
        }
    };

    /**
     * 第一次刷新获取数据
     */
    private void getData()
    {
        start_num = 0;
        RequestParams params = new RequestParams();
        params.put("ask_id", 0);
        params.put("mber_id", 0);
        params.put("start_num", start_num);
        params.put("limit_num", limit_num);
        asyncHttpClient.get("http://server.example:9080/sydavex/mobile/lawyerask/getLawyerAskInfo", params, new TextHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString)
            {
                // The body must be a JSON object whose result field equals success; any other
                // result leaves the list, start_num and the spinner unchanged.
                String result = JSON.parseObject(responseString).getString("result");
                if ("success".equals(result))
                {
                    String data_str = JSON.parseObject(responseString).getString("hotList");
                    final List<LawyerInfo> data = JSON.parseArray(data_str, LawyerInfo.class);
                    // replaceAll drops any pages appended earlier, so the adapter then holds just
                    // this first page.
                    adapter.replaceAll(data);
                    // Moves the offset past the first page even when fewer than limit_num entries
                    // came back, e.g. from 0 to 5.
                    start_num = start_num + limit_num;
                    handler.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            lawyerListview.onRefreshComplete();
                        }
                    }, 1500);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                lawyerListview.onRefreshComplete();
                UIHelper.showToast(mActivity, "网络连接超时");
            }
        });
    }

    /**
     * 获取更多数据 然后更新当前锚点
     */
    protected void getMoreData()
    {
        // Asks for limit_num entries from the current offset, e.g. entries 5 to 9 right after the
        // first page.
        RequestParams params = new RequestParams();
        params.put("ask_id", 0);
        params.put("start_num", start_num);
        params.put("limit_num", limit_num);
        asyncHttpClient.get("http://server.example:9080/sydavex/mobile/lawyerask/getLawyerAskInfo", params, new TextHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString)
            {
                String result = JSON.parseObject(responseString).getString("result");
                if ("success".equals(result))
                {
                    String data_str = JSON.parseObject(responseString).getString("hotList");
                    final List<LawyerInfo> data = JSON.parseArray(data_str, LawyerInfo.class);
                    // The append and the offset update both wait 1500 ms, so start_num changes
                    // only when this task runs.
                    handler.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            // An empty page leaves the offset where it is and shows a no-more
                            // toast instead of appending.
                            if (data.size() != 0)
                            {
                                adapter.addAll(data);
                                start_num = start_num + limit_num;
                            }
                            else
                            {
                                UIHelper.showToast(mActivity, "没有更多了！");
                            }
                            lawyerListview.onRefreshComplete();

                        }
                    }, 1500);

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                // On a network error start_num is unchanged, so the next pull-up asks for the same
                // page again.
                lawyerListview.onRefreshComplete();
                UIHelper.showToast(mActivity, "网络连接超时");
            }
        });
    }

}
