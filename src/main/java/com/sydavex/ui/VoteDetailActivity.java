/*
 * Shows one vote and lets the user cast it. The description page is loaded into a WebView from the
 * id of the Vote passed in the intent, and a POST to the detail endpoint fills voteList with the
 * vote's options. When that list arrives, initShowOption fills the header fields and builds radio
 * buttons or check boxes, depending on the vote type. Options that already carry an
 * "option_tp_jieguo" value are drawn as coloured bars sized by their share instead. Submitting
 * posts the chosen option ids, then reloads the list so the results replace the controls.
 */
package com.sydavex.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sydavex.bean.Vote;
import com.sydavex.bean.VoteList;
import com.sydavex.commons.SharePlatform;
import com.sydavex.ui.base.BaseFloatActivity;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;

public class VoteDetailActivity extends BaseFloatActivity {

	
	private ImageButton btn_left;
	private ImageButton btn_right;
	
	private WebView wv_vote;
	private LinearLayout rl_vote_radio;
	private LinearLayout rl_vote_check;
	private RadioGroup rg_vote;
	private LinearLayout ll_vote_check;
	/**
	 * Holds one check box per open option, added in voteList order, so index i here matches entry
	 * i of voteList when the submit handler reads them together.
	 */
	private ArrayList<CheckBox> checks = new ArrayList<CheckBox>();
	private RelativeLayout rl_vote_after;
	private LinearLayout ll_vote;
	private TextView vote_time;
	private TextView vote_type;
	private TextView vote_count2;
	
	/**
	 * Is replaced as a whole by each successful detail response; every rendering and submit step
	 * reads its entries by index.
	 */
	private ArrayList<Map<String,String>> voteList = new ArrayList<Map<String,String>>();
	private Vote vote;
	/**
	 * Holds two-thirds of the screen width in pixels; a result bar for a 100% share is this long.
	 */
	private int with = 0;
	private Button btn_submit;
	private Button btn_submit1;
	/**
	 * Result bars take these backgrounds in turn by option index, so the seventh option reuses the
	 * first colour.
	 */
	private int[] bg_colors = {R.drawable.bg_vote_red,R.drawable.bg_vote_yellow,R.drawable.bg_vote_blue,R.drawable.bg_vote_green,R.drawable.bg_vote_orange,R.drawable.bg_vote_purple};
	private SharePlatform sharePlatform;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_detail);
		// Multiplies before dividing in integer arithmetic, so a 1080-pixel-wide display gives
		// 720.
		with = getWindowManager().getDefaultDisplay().getWidth()*2/3;
		initnav();
		// The dialog stays up until the web page reports it has finished loading.
		showLoadingDialog();
		initWebView();
		// Must run after initWebView, because that method sets vote and this request reads
		// vote.getId().
		initRadioList();
		sharePlatform = new SharePlatform(this);
		sharePlatform.configPlatforms();
	}
	
	/**
	 * 初始化导航栏设置
	 */
	public void initnav() {
		btn_left = (ImageButton) findViewById(R.id.left);
		btn_right = (ImageButton) findViewById(R.id.right);
		btn_submit = (Button) findViewById(R.id.btn_vote_submit);
		
		btn_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btn_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shares the same detail page URL that initWebView loads, with no image.
				zhuanfa(null, "http://api.example/mobile/tpquestion/tpquestionDetail?tpquestion_id="+vote.getId());
			}
		});
		
		btn_submit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(vote.getType().equals("1")){
					// showRadioList sets each radio button's id to its option index, so the
					// checked id is a position in voteList, and -1 means nothing is selected.
					int position = rg_vote.getCheckedRadioButtonId();
					if(position != -1){
						Map<String,String> vote = voteList.get(position);
						String question_id = vote.get("question_id");
						String question_option_id = vote.get("id");
						voteOption(question_id, appContext.user.getId(),question_option_id);
					}else{
						Toast.makeText(VoteDetailActivity.this, "请选择投票", Toast.LENGTH_SHORT).show();
					}
				}else if(vote.getType().equals("2")){
					//多选获取选中项
					int checklen = checks.size();
					// Counts the boxes left unchecked, so the case where all of them are unchecked
					// can be caught before anything is posted.
					int uncheckedCount = 0;
					String question_id = "";
					String question_option_ids = "";
					for(int i=0;i<checklen;i++){
						Map<String,String> vote = voteList.get(i);
						// Every entry is read here, so the question id from the last entry is the
						// one sent.
						question_id = vote.get("question_id");
						boolean flag = checks.get(i).isChecked();
						if(!flag){
							uncheckedCount++;
						}else{
							// Each checked id gets a comma in front, so checking options with ids
							// 3 and 5 builds ",3,5".
							question_option_ids +=  "," + vote.get("id");
						}
					}
					if(uncheckedCount == checklen){
						Toast.makeText(VoteDetailActivity.this, "请选择投票，至少一项", Toast.LENGTH_SHORT).show();
					}else{
						voteOption(question_id, appContext.user.getId(),question_option_ids);
					}
				}
			}
			
		});
	}
	
	
	@SuppressLint("SetJavaScriptEnabled") 
	public void initWebView(){
		wv_vote = (WebView) findViewById(R.id.wv_vote);
		WebSettings webSettings = wv_vote.getSettings();  
		webSettings.setJavaScriptEnabled(true);
		// Sets vote here; everything later in onCreate and every handler depends on this being
		// non-null.
		vote = (Vote) getIntent().getSerializableExtra("vote");
		// Clears the cache and history so the page is fetched again on each open.
		wv_vote.clearCache(true);
		wv_vote.clearHistory();
		wv_vote.loadUrl("http://api.example/mobile/tpquestion/tpquestionDetail?tpquestion_id="+vote.getId());
		wv_vote.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Closes the dialog opened in onCreate once the page has loaded.
				dismissLoadingDialog();
			}
			
		});
	}
	
	
	public void initRadioList(){
		RequestParams params = new RequestParams();
		params.put("question_id", vote.getId());
		params.put("user_id", appContext.user.getId());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("http://api.example/mobile/tpquestion/detail", params, new TextHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				System.out.println("失败");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				VoteList vl = new VoteList();
				// When the parser sets msg, that message is shown and no options are built.
				voteList = vl.parseRadioList(responseString);
				if(vl.msg != null){
					Toast.makeText(VoteDetailActivity.this, vl.msg, Toast.LENGTH_SHORT).show();
				}else{
					initShowOption();
				}
			}
			
		});
	}
	
	/**
	 * 加载单选框,并显示结果，其中vote中的jieguo是唯一判断标识
	 */
	public void showRadioList(){
		rg_vote = (RadioGroup) findViewById(R.id.rg_vote);
		int len = voteList.size();
		for(int i=0;i<len;i++){
			Map<String,String> vote = voteList.get(i);
			// An entry without a result value is still open for voting; once the server includes
			// "option_tp_jieguo", the result view is shown instead.
			if(!vote.containsKey("option_tp_jieguo")){
					 rl_vote_after.setVisibility(View.GONE);
					 rl_vote_check.setVisibility(View.GONE);
					 rl_vote_radio.setVisibility(View.VISIBLE);
					 btn_submit.setVisibility(View.VISIBLE);
					 RadioButton rb = new RadioButton(this);
					 rb.setText(vote.get("name").toString());
					 rb.setTextColor(Color.BLACK);
					 rb.setButtonDrawable(R.drawable.bg_vote_radio_button);
					 rb.setTag(i);
					 // Using the index as the view id lets the submit handler map the checked
					 // button straight back to its voteList entry.
					 rb.setId(i);
					 rg_vote.addView(rb);
			}else{
				rl_vote_after.setVisibility(View.VISIBLE);
				rl_vote_check.setVisibility(View.GONE);
				rl_vote_radio.setVisibility(View.GONE);
				btn_submit.setVisibility(View.GONE);
				rl_vote_after = (RelativeLayout) findViewById(R.id.rl_vote_after);
				float jieguo = Float.parseFloat(vote.get("option_tp_jieguo").toString());
				int newWith = 0;
				// A zero share still gets a 50-pixel bar, so it stays visible.
				if(jieguo == 0){
					newWith = 50;
				}else{
					// With with = 720 and a share of 0.25, this gives 180, and adding 50 gives a
					// 230-pixel bar.
					newWith = (int) (jieguo*with);
					newWith = newWith+50;
				}
				ll_vote = (LinearLayout) findViewById(R.id.ll_vote);
				LinearLayout ll = new LinearLayout(this);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
	                 LinearLayout.LayoutParams.FILL_PARENT,
	                 LinearLayout.LayoutParams.WRAP_CONTENT);
				param.setMargins(0, 5, 0, 10);
				TextView tv_tiao = new TextView(this);
				tv_tiao.setWidth(newWith);
				tv_tiao.setBackgroundResource(bg_colors[i%6]);
				TextView tv_jieguo = new TextView(this);
				// Truncates the percentage, so 0.256 shows as "25%".
				tv_jieguo.setText(String.valueOf((int)(jieguo*100))+"%");
				tv_jieguo.setTextColor(Color.BLACK);
				TextView tv_option = new TextView(this);
				tv_option.setText((i+1)+"、"+vote.get("name").toString());
				tv_option.setTextSize(16f);
				tv_option.setTextColor(Color.BLACK);
				ll.addView(tv_tiao);
				ll.addView(tv_jieguo);
				ll_vote.addView(tv_option);
				ll_vote.addView(ll, param);
			}
		}
		// The listener only prints the checked id; the submit handler reads the selection itself.
		rg_vote.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				System.out.println(group.getCheckedRadioButtonId());
			}
		});
	}
	
	/**
	 * 加载多选框,并显示结果，其中vote中的jieguo是唯一判断标识
	 */
	public void showCheckList(){
		rg_vote = (RadioGroup) findViewById(R.id.rg_vote);
		int len = voteList.size();
		for(int i=0;i<len;i++){
			Map<String,String> vote = voteList.get(i);
			// Follows the same rule as the radio list: an entry without a result value becomes a
			// check box, and one with a value becomes a result bar.
			if(!vote.containsKey("option_tp_jieguo")){
					 rl_vote_after.setVisibility(View.GONE);
					 rl_vote_check.setVisibility(View.VISIBLE);
					 rl_vote_radio.setVisibility(View.GONE);
					 btn_submit.setVisibility(View.VISIBLE);
					 CheckBox rb = new CheckBox(this);
					 rb.setButtonDrawable(R.drawable.bg_vote_radio_button);
					 rb.setText(vote.get("name").toString());
					 rb.setTextColor(Color.BLACK);
					 rb.setTag(i);
					 // Kept in the checks list so the submit handler can read each box's state by
					 // index.
					 checks.add(rb);
					 ll_vote_check.addView(rb);
			}else{
				rl_vote_after.setVisibility(View.VISIBLE);
				rl_vote_check.setVisibility(View.GONE);
				rl_vote_radio.setVisibility(View.GONE);
				btn_submit.setVisibility(View.GONE);
				rl_vote_after = (RelativeLayout) findViewById(R.id.rl_vote_after);
				float jieguo = Float.parseFloat(vote.get("option_tp_jieguo").toString());
				int newWith = 0;
				if(jieguo == 0){
					newWith = 50;
				}else{
					// Unlike the radio view, no 50 pixels are added, so with = 720 and a share of
					// 0.25 give a 180-pixel bar.
					newWith = (int) (jieguo*with);
				}
				ll_vote = (LinearLayout) findViewById(R.id.ll_vote);
				LinearLayout ll = new LinearLayout(this);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
	                 LinearLayout.LayoutParams.FILL_PARENT,
	                 LinearLayout.LayoutParams.WRAP_CONTENT);
				param.setMargins(0, 5, 0, 10);
				TextView tv_tiao = new TextView(this);
				tv_tiao.setWidth(newWith);
				tv_tiao.setBackgroundResource(bg_colors[i%6]);
				TextView tv_jieguo = new TextView(this);
				tv_jieguo.setText(String.valueOf((int)(jieguo*100))+"%");
				tv_jieguo.setTextColor(Color.BLACK);
				TextView tv_option = new TextView(this);
				tv_option.setText((i+1)+"、"+vote.get("name").toString());
				tv_option.setTextSize(16f);
				tv_option.setTextColor(Color.BLACK);
				ll.addView(tv_tiao);
				ll.addView(tv_jieguo);
				ll_vote.addView(tv_option);
				ll_vote.addView(ll, param);
			}
			
		}
	}
	
	public void initShowOption(){
		// These views are looked up here, before showRadioList or showCheckList runs, since both
		// set their visibility.
		rl_vote_radio = (LinearLayout) findViewById(R.id.rl_vote_radio);
		rl_vote_check = (LinearLayout) findViewById(R.id.rl_vote_check);
		rl_vote_after = (RelativeLayout) findViewById(R.id.rl_vote_after);
		ll_vote_check = (LinearLayout) findViewById(R.id.ll_vote_check);
		vote_time = (TextView) findViewById(R.id.vote_time);
		vote_type = (TextView) findViewById(R.id.vote_type);
		vote_count2 = (TextView) findViewById(R.id.vote_count2);
		String type = "";
		// Any type other than "1" is treated as multiple choice.
		if(vote.getType().equals("1")){
			type = "单选";
		}else{
			type = "多选"; 
		}
		// Keeps the first ten characters of the creation time, so the value needs at least ten
		// characters or substring throws.
		vote_time.setText(vote.getCreated_time().substring(0,10));
		vote_count2.setText(vote.getToupiao_count());
		vote_type.setText(type);
		if(type.equals("单选")){
			showRadioList();
		}else if(type.equals("多选")){
			showCheckList();
		}
	}
	
	
	/**
	 * 提交投票
	 */
	public void voteOption(String question_id,String user_id,String question_option_id){
		RequestParams params = new RequestParams();
		params.put("question_id", question_id);
		params.put("user_id", user_id);
		// For multiple choice this carries the comma-joined ids built in the submit handler.
		params.put("question_option_id", question_option_id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("http://api.example/mobile/tpquestion/toupiao", params, new TextHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				System.out.println("失败");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// Fetches the options again so the server's reply, now with result values, redraws
				// the view as bars.
				initRadioList();
				btn_submit.setVisibility(View.GONE);
			}
			
		});
	}
	
	public void zhuanfa(String imageurl,String url) {
		// Adds the custom platforms before setting the content, whose title and text are built
		// from the app name and whose link is the vote page URL.
		sharePlatform.addCustomPlatforms();
		sharePlatform.setShareContent("来自"+getResources().getString(R.string.app_name)+"分享", getResources().getString(R.string.app_name)+"->投票"+"->转发", imageurl, url);
	}

}
