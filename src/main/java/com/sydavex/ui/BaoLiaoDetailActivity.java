/*
 * Shows one reported item, passed in the launching intent under "baoliao", as a server page inside
 * a video-capable WebView, with like, favorite and share actions below it. onCreate reads the item
 * first because the action labels and the page URL both dereference it. The three action views are
 * bound before the like count is written, and the share helper is created last. Every action
 * requires login and opens the login screen otherwise. Like and favorite post asynchronously to
 * the server and toast its "msg" field; a successful like also rewrites the count label and
 * broadcasts the new count. comment and jubao send similar posts, and the WebView is paused and
 * resumed together with the activity.
 */
package com.sydavex.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sydavex.bean.BaoLiao;
import com.sydavex.bean.JsonBase;
import com.sydavex.commons.RedirectUtils;
import com.sydavex.commons.SharePlatform;
import com.sydavex.ui.base.BaseFloatActivity;
import com.sydavex.widget.VideoEnabledWebChromeClient;
import com.sydavex.widget.VideoEnabledWebView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 爆料详情画面
 * 
 * 
 */
public class BaoLiaoDetailActivity extends BaseFloatActivity {

    // 返回按钮
    private ImageButton btLeft;
    // 右侧按钮
    private ImageButton btRight;
    /**
     * Title text view of the shared top navigation bar.
     */
    private TextView tvTitle;

    // video view
    private FrameLayout videoLayout;
    /**
     * The normal content layout and the video frame are both handed to VideoEnabledWebChromeClient
     * together with this view in initWebView.
     */
    private VideoEnabledWebView wView;
    private RelativeLayout nonVideoLayout;

    /**
     * Detail page URL built in initWebView from the current user id and the item id; the share
     * action receives it as its argument.
     */
    private String url;
    private TextView tv_baoliao_zan;
    private TextView tv_baoliao_shoucang;
    private TextView tv_baoliao_zhuanfa;

    // 赞/收藏/转发点击事件
    private View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // All three actions share one login check, so a logged-out tap on any of them only
            // opens the login screen.
            if (RedirectUtils.isLogin()) {
                switch (v.getId()) {
                    case R.id.tv_baoliao_zan:
                        zan(baoliao.getId());
                        break;
                    case R.id.tv_baoliao_shoucang:
                        shoucang(baoliao.getId());
                        break;
                    case R.id.tv_baoliao_zhuanfa:
                        zhuanfa(url);
                        break;
                    default:
                        break;
                }
            }
            else {
                nextActivity(Login.class);
            }
        }
    };
    private BaoLiao baoliao;
    private SharePlatform sharePlatform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baoliao_detail);
        // The item comes from the intent each time onCreate runs, not from savedInstanceState, and
        // it must be present because the next steps call its getters.
        baoliao = (BaoLiao) getIntent().getSerializableExtra("baoliao");
        initButtonSubmit();
        initTopNav();
        initWebView();
        // Shows the count inside full-width parentheses, so a count of 5 reads "赞（5）".
        tv_baoliao_zan.setText("赞（" + baoliao.getZan_number() + "）");
        // Created after the views are bound; the share action relies on this instance and its
        // configured platforms.
        sharePlatform = new SharePlatform(this);
        sharePlatform.configPlatforms();
    }

    // 在重建界面之前保存一些数据
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 保存baoliao对象
        outState.putSerializable("baoliao", baoliao);
        super.onSaveInstanceState(outState);
    }

    // 重建界面之后读取数据
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // These lines only log the saved item; the baoliao field is not reassigned here.
        System.out.println("读取");
        System.out.println("取出保存的数据：" + savedInstanceState.getSerializable("baoliao"));
    }

    // 返回按钮事件
    public void initTopNav() {
        btLeft = (ImageButton) findViewById(R.id.left);
        btRight = (ImageButton) findViewById(R.id.right);
        tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText("爆料详情");
        btLeft.setVisibility(View.VISIBLE);
        btRight.setVisibility(View.GONE);

        btLeft.setImageResource(R.drawable.arrow_back);
        btLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView() {
        // Calls getId on appContext.user directly, so a current user object must exist when this
        // screen opens.
        url = "http://service.example/sydavex/mobile/baoliao/baoliaoDetail?user_id=" + appContext.user.getId()
                + "&baoliao_id=" + baoliao.getId();
        // video view
        nonVideoLayout = (RelativeLayout) findViewById(R.id.nonVideoLayout);
        videoLayout = (FrameLayout) findViewById(R.id.videoLayout);
        wView = (VideoEnabledWebView) findViewById(R.id.webView);
        // Makes this activity's public methods callable from page JavaScript under the name
        // "_VideoEnabledWebView".
        wView.addJavascriptInterface(this, "_VideoEnabledWebView");
        // 支持javascript
        wView.getSettings().setJavaScriptEnabled(true);
        wView.loadUrl(url);
        // The loading dialog shown here is closed by the chrome client once progress reaches 100.
        showLoadingDialog();
        // 设置Web视图客户端
        wView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link the page opens is loaded again in this same WebView instead of
                // leaving the app, and the superclass's answer is returned.
                wView.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // 设置Web视图特殊加载事件
        wView.setWebChromeClient(new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, null, wView) {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Only full completion dismisses the dialog; partial progress values are ignored.
                if (progress == 100) {
                    dismissLoadingDialog();
                }
            }
        });

        // 物理返回键返回上一页面
        wView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key walks back through the WebView's own history first. With no history
                // left it returns false, so the activity handles back as usual.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)
                        && wView.canGoBack()) {
                    wView.goBack();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    public void initButtonSubmit() {
        tv_baoliao_zan = (TextView) findViewById(R.id.tv_baoliao_zan);
        tv_baoliao_shoucang = (TextView) findViewById(R.id.tv_baoliao_shoucang);
        tv_baoliao_zhuanfa = (TextView) findViewById(R.id.tv_baoliao_zhuanfa);

        // One listener serves all three labels and picks the action by view id.
        tv_baoliao_zan.setOnClickListener(ocl);
        tv_baoliao_shoucang.setOnClickListener(ocl);
        tv_baoliao_zhuanfa.setOnClickListener(ocl);
    }

    // 赞一个
    public void zan(String baoliao_id) {
        RequestParams params = new RequestParams();
        // The user id and item id are sent as form parameters.
        params.put("user_id", appContext.user.getId());
        params.put("baoliao_id", baoliao_id);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://service.example/sydavex/mobile/baoliao/zan", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject datas = new JSONObject(responseString);
                    // The server answers with JSON carrying "result" and "msg". On "fail" only the
                    // message is shown, and the count label and other screens are left unchanged.
                    if (datas.getString("result").equals("fail")) {
                    	String msg = datas.getString("msg");
                        Toast.makeText(BaoLiaoDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // The new count is read from the raw response text through JsonBase rather
                        // than through the parsed object.
                        String zanNum = JsonBase.getJsonValue(responseString, "zan_number");
                        String msg = datas.getString("msg");
                        Toast.makeText(BaoLiaoDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                        tv_baoliao_zan.setText("赞（" + zanNum + "）");
                        // Sends the new count under "zan_number" so any receiver listening for
                        // this action can refresh its own display.
                        Intent i = new Intent("com.sydavex.ZAN_NUM_BAOLIAO_RECEIVED_ACTION");
                        i.putExtra("zan_number", zanNum);
                        BaoLiaoDetailActivity.this.sendBroadcast(i);
                    }
                }
                catch (JSONException e) {
                    // A response that is not valid JSON is only printed, so the user sees no
                    // toast.
                    e.printStackTrace();
                }
            }

            // HTTP failures give the user no feedback.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    // 收藏
    public void shoucang(String baoliao_id) {
        RequestParams params = new RequestParams();
        params.put("user_id", appContext.user.getId());
        params.put("baoliao_id", baoliao_id);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://service.example/sydavex/mobile/baoliao/collection", params,
                new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // The favorite response's message is shown whatever its result value is.
                    String msg = new JSONObject(responseString).getString("msg");
                    Toast.makeText(BaoLiaoDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    // 转发爆料到其他网站
    public void zhuanfa(String url) {
        // Custom platforms are added before the content is set. The shared link carries only the
        // item id, the text joins the app name with the item content, and the item's picture is
        // attached.
        sharePlatform.addCustomPlatforms();
        sharePlatform.setShareContent("来自" + getResources().getString(R.string.app_name) + "分享", getResources()
                .getString(R.string.app_name)
                + "->帮女郎->爆料转发->"
                + baoliao.getContent(),
                baoliao.getPicture_uri(),
                "http://service.example/sydavex/mobile/baoliao/baoliaoDetail?baoliao_id=" + baoliao.getId());
    }

    // 评论一个爆料
    public void comment(String baoliao_id, String content) {
        // Same request shape as like and favorite, plus the comment text under "content".
        RequestParams params = new RequestParams();
        params.put("user_id", appContext.user.getId());
        params.put("baoliao_id", baoliao_id);
        params.put("content", content);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://service.example/sydavex/mobile/baoliao/saveComment", params,
                new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    String msg = new JSONObject(responseString).getString("msg");
                    Toast.makeText(BaoLiaoDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    // 举报一个爆料
    public void jubao(String baoliao_id, String content) {
        // The report response is ignored on both success and failure.
        RequestParams params = new RequestParams();
        params.put("user_id", appContext.user.getId());
        params.put("baoliao_id", baoliao_id);
        params.put("content", content);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://service.example/sydavex/mobile/baoliao/jubao", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarding pause and resume to the WebView lets page media and scripts pause and resume
        // together with the activity.
        wView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wView.onResume();
    }
}
