/*
 * Shows one post, received as the serialized "pai" extra, by loading its detail page in a
 * VideoEnabledWebView, with like, collect and share labels underneath. All three labels share one
 * click listener, which sends logged-out users to Login and otherwise dispatches by view id. Like,
 * collect, comment and report each post the user id and the post id; a successful like also
 * updates the label and broadcasts the new count on the action PaiActivity's receiver listens for.
 * The web view is paused, resumed and destroyed along with the activity.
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
import com.sydavex.commons.PrefUtils;
import com.sydavex.commons.RedirectUtils;
import com.sydavex.commons.SharePlatform;
import com.sydavex.ui.base.BaseFloatActivity;
import com.sydavex.widget.VideoEnabledWebChromeClient;
import com.sydavex.widget.VideoEnabledWebView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PaiDetailActivity extends BaseFloatActivity {

    private ImageButton btLeft;
    private ImageButton btRight;
    private TextView tvTitle;

    private TextView tv_baoliao_zan, tv_baoliao_shoucang, tv_baoliao_zhuanfa;

    private VideoEnabledWebView wView;
    /**
     * Read from the intent in onCreate; every action method takes its id from here.
     */
    private BaoLiao baoliao;
    private RelativeLayout nonVideoLayout;
    private FrameLayout videoLayout;
    /**
     * Configured once in onCreate and used only by the share action.
     */
    private SharePlatform sharePlatform;
    /**
     * Built in initWebView from the user id and post id, and passed to zhuanfa when the share
     * label is clicked.
     */
    private String url;

    /**
     * The login check runs before the switch, so none of the three actions is attempted without a
     * logged-in user.
     */
    private View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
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
            } else {
                //if not login,then to login activity
                nextActivity(Login.class);
            }
        }
    };

    /**
     * baoliao must be read before initWebView, which builds the page URL from its id, and
     * initButtonSubmit must run before the setText call because it is what finds tv_baoliao_zan.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baoliao_detail);

        initTopNav();
        baoliao = (BaoLiao) getIntent().getSerializableExtra("pai");
        initWebView();
        initButtonSubmit();
        tv_baoliao_zan.setText("赞（" + baoliao.getZan_number() + "）");

        sharePlatform = new SharePlatform(this);
        sharePlatform.configPlatforms();
    }

    public void initTopNav() {
        btLeft = (ImageButton) findViewById(R.id.left);
        btRight = (ImageButton) findViewById(R.id.right);
        tvTitle = (TextView) findViewById(R.id.title);

        tvTitle.setText("随手拍详情");
        btLeft.setVisibility(View.VISIBLE);
        // Only the back arrow is shown in this screen's top bar.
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
        // Dereferences appContext.user, so a user object must already exist when this screen
        // opens.
        url = "http://api.service.example/sydavex/mobile/suishoupai/suishoupaiDetail" + "?user_id=" + appContext.user.getId()
                + "&suishoupai_id=" + baoliao.getId();
        nonVideoLayout = (RelativeLayout) findViewById(R.id.nonVideoLayout);
        videoLayout = (FrameLayout) findViewById(R.id.videoLayout);

        wView = (VideoEnabledWebView) findViewById(R.id.webView);

        // webSettings
        wView.getSettings().setJavaScriptEnabled(true);
        wView.loadUrl(url);

        // The dialog is closed by the chrome client below, once page progress reaches 100.
        showLoadingDialog();

        // Links clicked inside the page are loaded into this same WebView.
        wView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                wView.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });


        // The two layouts and wView are handed to the chrome client, with null in the third slot.
        // The override adds only dialog dismissal when progress reaches 100.
        wView.setWebChromeClient(new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, null, wView) {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    dismissLoadingDialog();
                }
            }
        });

        /** 响应后退键 used by wView */
        wView.setOnKeyListener(new View.OnKeyListener() {
            // Back on key-down walks the page history while there is any. Returning false when
            // there is none lets the activity handle back normally.
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (wView.canGoBack()) {
                            wView.goBack();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * All three labels use the shared listener ocl, which tells them apart by view id.
     */
    public void initButtonSubmit() {
        tv_baoliao_zan = (TextView) this.findViewById(R.id.tv_baoliao_zan);
        tv_baoliao_shoucang = (TextView) this.findViewById(R.id.tv_baoliao_shoucang);
        tv_baoliao_zhuanfa = (TextView) this.findViewById(R.id.tv_baoliao_zhuanfa);

        tv_baoliao_zan.setOnClickListener(ocl);
        tv_baoliao_shoucang.setOnClickListener(ocl);
        tv_baoliao_zhuanfa.setOnClickListener(ocl);
    }

    /**
     * Opens Login only when the cached login state is false; it does nothing otherwise.
     */
    public void getUserInfo() {
        if (!PrefUtils.getCacheLoginState()) {
            Intent intent = new Intent(PaiDetailActivity.this, Login.class);
            startActivity(intent);
        }
    }

    /**
     * When "result" is "fail", only the server's msg is shown. Any other result shows msg, sets
     * the label from zan_number and broadcasts that value; for example, zan_number "13" makes the
     * label 赞（13） and sends "13". A malformed body only prints a stack trace, and a network
     * failure shows nothing.
     */
    public void zan(String suishoupai_id) {
        RequestParams params = new RequestParams();
        params.put("user_id", appContext.user.getId());
        params.put("suishoupai_id", suishoupai_id);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.service.example/sydavex/mobile/suishoupai/zan", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                System.out.println(responseString);
                try {
                    JSONObject datas = new JSONObject(responseString);
                    // getString throws JSONException when the key is absent; the catch below
                    // handles that case.
                    if (datas.getString("result").equals("fail")) {
                        String msg = datas.getString("msg");
                        Toast.makeText(PaiDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        String zanNum = JsonBase.getJsonValue(responseString, "zan_number");
                        String msg = datas.getString("msg");
                        Toast.makeText(PaiDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                        tv_baoliao_zan.setText("赞（" + zanNum + "）");

                        // This action string matches BROADCAST_RCEIVED_ACTION in PaiActivity,
                        // which is how the list screen learns the new count.
                        Intent i = new Intent("com.sydavex.ZAN_NUM_PAI_RECEIVED_ACTION");
                        i.putExtra("zan_number", zanNum);
                        sendBroadcast(i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {

            }
        });
    }

    /**
     * Posts the same two ids as zan and shows only the server's msg; a parse error prints a stack
     * trace.
     */
    public void shoucang(String suishoupai_id) {
        RequestParams params = new RequestParams();
        params.put("user_id", appContext.user.getId());
        params.put("suishoupai_id", suishoupai_id);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.service.example/sydavex/mobile/suishoupai/collection", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject datas = new JSONObject(responseString);
                    String msg = datas.getString("msg");
                    Toast.makeText(PaiDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {

            }
        });
    }

    //分享，url为本页的链接地址
    public void zhuanfa(String url) {
        System.out.println("http://api.service.example/sydavex/mobile/suishoupai/suishoupaiDetail" + "?suishoupai_id=" + baoliao.getId());
        // Custom platforms are added before the content is set. The shared link carries only the
        // post id, not the user id, and the text appends the post content after the app name.
        sharePlatform.addCustomPlatforms();
        sharePlatform.setShareContent("来自" + getResources().getString(R.string.app_name) + "分享",
                getResources().getString(R.string.app_name) + "->帮女郎->随手拍转发->" + baoliao.getContent(),
                baoliao.getPicture_uri(),
                "http://api.service.example/sydavex/mobile/suishoupai/suishoupaiDetail" + "?suishoupai_id=" + baoliao.getId());
    }

    /**
     * Sends the comment text together with both ids; the reply's msg is shown as a toast.
     */
    public void comment(String suishoupai_id, String content) {
        RequestParams params = new RequestParams();
        params.put("user_id", appContext.user.getId());
        params.put("suishoupai_id", suishoupai_id);
        params.put("content", content);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.service.example/sydavex/mobile/suishoupai/saveCommentNew", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject datas = new JSONObject(responseString);
                    String msg = datas.getString("msg");
                    Toast.makeText(PaiDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {

            }
        });
    }

    /**
     * Posts the user id, post id and text to the baoliao report endpoint; neither callback reads
     * the response.
     */
    public void jubao(String suishoupai_id, String content) {
        RequestParams params = new RequestParams();
        params.put("user_id", appContext.user.getId());
        params.put("suishoupai_id", suishoupai_id);
        params.put("content", content);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.service.example/sydavex/mobile/baoliao/jubao", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView after the activity's own teardown.
        wView.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView's page processing together with the activity.
        wView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the page processing that onPause suspended.
        wView.onResume();
    }

}
