/*
 * Shows one topic received as the serializable "topic" extra of the launching Intent, rendering
 * its detail page in a WebView. It also lets the user post comments and share the topic. onCreate
 * first wires navigation, then the comment form, then initData, which loads the topic and page.
 * Posting sends user id, topic id and text to the server, then updates the count label and
 * broadcasts the new count. It also puts a locally built comment at the top of the list. Sharing
 * goes through a SharePlatform configured at the end of onCreate.
 */
package com.sydavex.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sydavex.adapter.TopicCommentAdapter;
import com.sydavex.bean.JsonBase;
import com.sydavex.bean.Topic;
import com.sydavex.bean.TopicComment;
import com.sydavex.commons.FileUtils;
import com.sydavex.commons.SharePlatform;
import com.sydavex.commons.Utility;
import com.sydavex.ui.base.BaseFloatActivity;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 话题详情界面
 * 
 */
public class TopicDetailActivity extends BaseFloatActivity {

	private ImageButton btn_left; // 左边按钮

	private ImageButton btn_right; // 右边按钮

	private TextView tv_topic_title; // 话题标题

	private EditText et_comment_content; // 回复内容

	private Button btn_comment_submit;// 提交评论

	private TextView tv_topic_detail_content;// 话题详情

	private TextView tv_topic_detail_count; // 评论统计

	private ImageView iv_topic_detail_icon; // 话题详情图标

	private TextView tv_topic_detail_time; // 话题详情发布时间

	private ListView lv_comments;// 评论详情

	private TopicCommentAdapter mAdapter;

	private SharePlatform sharePlatform; // 分享

	private Topic topic;

	private ArrayList<TopicComment> commentList;

	private WebView wView;

	private ArrayList<Topic> data = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_detail);
		initnav();
		// The topic is still null at this point; it is only read inside click callbacks, which run
		// after initData has set it.
		savaComment();
		initData();
		// Created after initnav has attached the share listener; the listener reaches
		// sharePlatform only when clicked, by which time it exists.
		sharePlatform = new SharePlatform(this);
		sharePlatform.configPlatforms();
	}

	/**
	 * 初始化导航
	 */
	public void initnav() {
		btn_left = (ImageButton) findViewById(R.id.left);
		btn_right = (ImageButton) findViewById(R.id.right);
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TopicDetailActivity.this.finish();
			}
		});
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares without an image URL, linking to the topic's detail page built from its
				// id.
				zhuanfa(null, "http://api.example/"
						+ "sydavex/mobile/topic/topicDetail?topic_id="
						+ topic.getId());
			}
		});
	}

	/**
	 * 初始化话题详细数据
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void initData() {
		// The launching Intent must carry a Topic under "topic", since its id is read right below.
		topic = (Topic) getIntent().getSerializableExtra("topic");
		wView = (WebView) findViewById(R.id.wv_topic);
		// Clearing cache and history makes the page load fresh and leaves no earlier page to go
		// back to.
		wView.clearCache(true);
		wView.clearHistory();
		WebSettings wSet = wView.getSettings();
		wSet.setJavaScriptEnabled(true);
		// The page URL carries both the topic id and the current user's id, so appContext.user
		// must already be set.
		String url = "http://api.example/"
				+ "sydavex/mobile/topic/topicDetail?topic_id=" + topic.getId()
				+ "&user_id=" + appContext.user.getId();
		wView.loadUrl(url);
		// The loading dialog stays up until the chrome client below reports progress 100.
		showLoadingDialog();
		wView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				wView.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		wView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Intermediate progress values are ignored; only a full load closes the dialog.
				if (newProgress == 100) {
					dismissLoadingDialog();
				}
			}
		});

	}

	/**
	 * 保存评论内容
	 */
	public void savaComment() {

		btn_comment_submit = (Button) findViewById(R.id.btn_comment_submit);
		et_comment_content = (EditText) findViewById(R.id.et_comment_content);
		tv_topic_detail_count = (TextView) findViewById(R.id.tv_topic_detail_count);
		lv_comments = (ListView) findViewById(R.id.lv_comments);
		// The list is shared with the adapter; the adapter is only attached to the ListView after
		// the first successful comment.
		commentList = new ArrayList<TopicComment>();
		mAdapter = new TopicCommentAdapter(this, commentList);
		btn_comment_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String content = et_comment_content.getText().toString();
				// Empty input shows the "enter a comment" toast and sends nothing.
				if (content != null && !content.equals("")) {
					// FileUtils.contrast decides whether the text may be posted; when it returns
					// false a sensitive-words toast is shown instead.
					if (FileUtils.contrast(TopicDetailActivity.this, content)) {
						RequestParams params = new RequestParams();
						params.put("user_id", appContext.user.getId());
						params.put("topic_id", topic.getId());
						params.put("content", content);
						AsyncHttpClient client = new AsyncHttpClient();
						String url = "http://api.example/"
								+ "sydavex/mobile/topic/saveCommentNew";
						client.post(url, params, new TextHttpResponseHandler() {
							@Override
							public void onSuccess(int arg0, Header[] arg1,
									String arg2) {
								// The server's "comment_count" value is kept as a string and
								// reused for the topic, the label and the broadcast.
								String comment_count = JsonBase.getJsonValue(
										arg2, "comment_count");
								topic.setComment_count(comment_count);
								tv_topic_detail_count.setText(comment_count);
								// Lets other screens that listen for this action update their
								// shown comment count.
								Intent intent = new Intent("com.sydavex.TOPIC_COMMENT_RECEIVED_ACTION");
								intent.putExtra("comment_count", comment_count);
								sendBroadcast(intent);
								// The new comment is built locally from the current user with a
								// "just now" time label, so the list is not reloaded from the
								// server.
								TopicComment comment = new TopicComment();
								comment.setContent(content);
								comment.setTimeStr("刚刚");
								comment.setNick_name(appContext.user
										.getNick_name());
								comment.setUser_portrait_uri(appContext.user
										.getUser_portrait_uri());
								// Index 0 puts the newest comment first.
								commentList.add(0, comment);
								// With fewer than 10 entries, such as the first comment making
								// size 1, the adapter is set again and the ListView height is
								// recomputed from its children. From 10 entries on, only
								// notifyDataSetChanged runs and the height is left as is.
								if (commentList.size() >= 10) {
									mAdapter.notifyDataSetChanged();
								} else {
									lv_comments.setAdapter(mAdapter);
									Utility.setListViewHeightBasedOnChildren(lv_comments);
								}
								et_comment_content.setText("");
								Toast.makeText(TopicDetailActivity.this,
										"评论成功", Toast.LENGTH_SHORT).show();
							}

							// A failed request is ignored: no message is shown and the typed text
							// stays in the field.
							@Override
							public void onFailure(int arg0, Header[] arg1,
									String arg2, Throwable arg3) {
							}
						});
					} else {
						Toast.makeText(TopicDetailActivity.this, "含有敏感词汇...", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(TopicDetailActivity.this, "请输出评论内容", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * 执行分享功能
	 */
	public void zhuanfa(String imgUrl, String url) {
		// Custom platforms are added on every share, then the title, summary, image URL and link
		// are set from the app name and the given URLs.
		sharePlatform.addCustomPlatforms();
		sharePlatform.setShareContent("来自"
				+ getResources().getString(R.string.app_name) + "分享",
				getResources().getString(R.string.app_name) + "->" + "话题"
						+ "->" + "转发", imgUrl, url);
	}

}
