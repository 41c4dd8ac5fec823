/*
 * Shows one consultation thread. The title, date and view count come from the launching intent,
 * and the thread itself is fetched from the server by ask id. The list shows the question first,
 * followed by the talk entries. The isSelf extra switches the bottom button between adding to
 * one's own question and starting a new one. Adding goes through AddAskActivity, and the thread is
 * reloaded when it returns RESULT_OK. A flag of 4 hides the button area and copies the refusal
 * reason and time from the intent into the first row.
 */
package com.sydavex.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sydavex.bean.LawyerInfo;
import com.sydavex.commons.RedirectUtils;
import com.sydavex.commons.UIHelper;
import com.sydavex.ui.adapter.LawyerAskDetailAdapter;
import com.sydavex.ui.base.BaseTitleActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * 跳转的咨询详情
 * 
 */
public class LawyerAskDetailActivity extends BaseTitleActivity {

    private ListView lv_lawyer_detail;
    private TextView ask_lawyer;
    private String cTime;
    private String lTitle;
    /**
     * Static, so every instance of this screen shares one client.
     */
    private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    private boolean isSelf;
    private int lCount;
    private long id;
    private int flag;
    private String refuse;
    private String refuse_time;
    /**
     * Request code for AddAskActivity, checked again in onActivityResult.
     */
    private static final int add = 0;
    private RelativeLayout rl_click;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_lawyer_detail);
        // initTop and initView must run before initData, which writes to tvTitle, ask_lawyer and
        // rl_click.
        initTop();
        initView();
        initData();
    }

    /**
     * 加载列表数据
     */
    private void initData() {
        TextView title = (TextView) findViewById(R.id.talk_title);
        TextView click_count = (TextView) findViewById(R.id.click_count);
        TextView created_time = (TextView) findViewById(R.id.created_time);
        // 判断请求来自“我要咨询”还是“我的咨询”，以此传递相应数据
        isSelf = getIntent().getBooleanExtra("isSelf", false);
        if (isSelf) {
            ask_lawyer.setText("我要追加");
            tvTitle.setText("我的咨询");
        } else {
            ask_lawyer.setText("我要咨询");
        }
        lTitle = getIntent().getStringExtra("title");
        String lTime = getIntent().getStringExtra("time");
        lCount = getIntent().getIntExtra("count", 0);
        // The converted date is kept because it is both displayed and passed as "time" to
        // AddAskActivity. An unparsable input gives an empty string.
        cTime = getChineseTime(lTime);
        title.setText(lTitle);
        created_time.setText("发布时间 " + cTime);
        click_count.setText(lCount + "人浏览");
        // Defaults to 0 when the extra is missing; the value is sent as ask_id.
        id = getIntent().getLongExtra("id", 0);
        flag = getIntent().getIntExtra("flag", 0);
        // The refusal extras are read only in this case, and getData later writes them into the
        // first row.
        if (flag == 4) {
            rl_click.setVisibility(View.GONE);
            refuse = getIntent().getStringExtra("refuse");
            String refuseTime = getIntent().getStringExtra("refuse_time");
            refuse_time = getChineseTime(refuseTime);
        }
        getData();
    }

    private void initTop() {
        btLeft = (ImageButton) findViewById(R.id.left);
        tvTitle = (TextView) findViewById(R.id.title);
        btLeft.setImageResource(R.drawable.ico_back);
        btLeft.setVisibility(android.view.View.VISIBLE);
        tvTitle.setText("律师咨询");
        btLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 加载View
     */
    private void initView() {
        lv_lawyer_detail = (ListView) findViewById(R.id.lv_lawyer_detail);
        ask_lawyer = (TextView) findViewById(R.id.ask_lawyer);
        rl_click = (RelativeLayout) findViewById(R.id.rl_click);
        ask_lawyer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isSelf) {
                    Intent intent = new Intent(LawyerAskDetailActivity.this, AddAskActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("title", lTitle);
                    intent.putExtra("count", lCount);
                    intent.putExtra("time", cTime);
                    startActivityForResult(intent, add);
                } else {
                    if (RedirectUtils.isLogin()) {
                        nextActivity(NewAskActivity.class, true);
                    } else {
                        nextActivity(Login.class, true);
                    }
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, requestCode, data);
        // Reloads only after a successful return from AddAskActivity, so the new entry appears in
        // the list.
        if (requestCode == add && resultCode == RESULT_OK) {
            getData();
        }
    }

    /**
     * 获得数据
     */
    private void getData() {
        RequestParams params = new RequestParams();
        params.put("ask_id", id);
        asyncHttpClient.get("http://api.example:9080/sydavex/mobile/lawyerask/getLawyerAskInfo", params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                        // The response body is parsed again for each field read. A result other
                        // than "success" leaves the current list unchanged, but the loading dialog
                        // is still dismissed.
                        String result = JSON.parseObject(responseString).getString("result");
                        if ("success".equals(result)) {
                            String infoJson = JSON.parseObject(responseString).getString("info");
                            LawyerInfo info = JSON.parseObject(infoJson, LawyerInfo.class);
                            // Values from the intent overwrite whatever the server returned for
                            // these two fields.
                            if (flag == 4) {
                                info.setRefuse_reason(refuse);
                                info.setUpdate_time(refuse_time);
                            }
                            String talkListJson = JSON.parseObject(responseString).getString(
                                    "talkList");
                            List<LawyerInfo> lawyerInfos = JSON.parseArray(talkListJson,
                                    LawyerInfo.class);
                            // Inserting at index 0 makes the question the first row, ahead of the
                            // talk entries.
                            lawyerInfos.add(0, info);
                            // 创建适配器
                            LawyerAskDetailAdapter adapter = new LawyerAskDetailAdapter(
                                    LawyerAskDetailActivity.this, lawyerInfos);
                            lv_lawyer_detail.setAdapter(adapter);
                        }
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                            Throwable throwable) {
                        dismissLoadingDialog();
                        UIHelper.showToast(LawyerAskDetailActivity.this, "网络连接失败！");
                    }
                });
    }

    /**
     * 将yyyy-MM-dd hh:mm:ss格式时间转换成中文日期格式（yyyy年MM月dd日）
     */
    @SuppressLint("SimpleDateFormat")
    public static String getChineseTime(String time) {
        // Returns an empty string when the input cannot be parsed; the exception is only printed.
        // Only year, month and day survive the conversion, so the time of day is dropped.
        String cTime = "";
        // 声明输入时间格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        try {
            // 将时间格式的时间转换成毫秒
            long millionSeconds = sdf.parse(time).getTime();
            // 将毫秒转换成Date
            Date date = new Date(millionSeconds);
            // 将时间装换成中文格式时间
            cTime = formatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return cTime;
    }

    @Override
    public void fillData() {
    }
}
