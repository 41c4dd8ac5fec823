/*
 * A fragment where a user files a help request and browses their own past requests, in two panels
 * switched by a radio group. In the left panel the spinner is filled with request types from the
 * server. The user picks an image and an optional video through content pickers, and
 * onActivityResult turns each picked Uri into a file path and shows a thumbnail. Submit posts
 * everything as a multipart form and then resets the form. The right panel shows the user's
 * requests in a pull-to-refresh list. Pull-down reloads the list in place, and pull-up appends the
 * next page after the last item's id.
 */
package com.sydavex.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sydavex.adapter.MyQiuZhuAdapter;
import com.sydavex.bean.MyQiuZhu;
import com.sydavex.bean.MyQiuzhuList;
import com.sydavex.bean.QiuZhuList;
import com.sydavex.bean.QiuZhuType;
import com.sydavex.commons.BitmapUtils;
import com.sydavex.commons.RedirectUtils;
import com.sydavex.ui.Login;
import com.sydavex.ui.R;
import com.sydavex.ui.base.BaseFragment;
import com.sydavex.widget.LoadingDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.http.Header;

public class QiuZhuFragment extends BaseFragment {
	/**
	 * Request codes that onActivityResult uses to tell which picker returned, so they must stay
	 * distinct from each other.
	 */
	private static final int SELECT_FROM_GALLERY = 2;
	private static final int SELECT_FROM_VIDEO = 3;
	protected static final int UPLOAD_PICTURE_SUCCESS = 5;
	private View view;
	/**
	 * Set by the gallery result and cleared after a successful upload, so each new request needs a
	 * newly picked image.
	 */
	private File imageFile = null;
	/**
	 * Optional attachment; it is sent only when a video has been picked.
	 */
	private File videoFile = null;
	private ImageView iv_add_video;
	private ImageView iv_add_image;
	private LinearLayout ll_call_up;
	/**
	 * Filled by the type request in server order, and the spinner entries are added in that same
	 * order, so a spinner position indexes this list directly.
	 */
	private ArrayList<QiuZhuType> qiuZhuList;
	/**
	 * The same instance is handed to the adapter, so reFreshData and loadMoreData change it in
	 * place rather than replacing it.
	 */
	private ArrayList<MyQiuZhu> myQiuZhuList = new ArrayList<MyQiuZhu>();
	private Spinner sp_select;
	private EditText et_describe;
	private Button btn_qiuzhu_submit;
	private ImageButton btn_left;
	private ImageButton btn_right;
	private RadioButton rb1;
	private RadioButton rb2;
	private RadioGroup gr_state;
	private RelativeLayout rl_qiuzhu_main;
	private RelativeLayout rl_qiuzhu_main_right;
	private PullToRefreshListView mPullToRefreshListView;
	private MyQiuZhuAdapter mAdapter;
	/**
	 * Created in the upload's onStart and dismissed when the upload succeeds or fails.
	 */
	private LoadingDialog ld;

	public static final int CANCEL_OPERATION = 4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because every later findViewById call goes through it, including the
		// calls made in onActivityCreated.
		view = inflater.inflate(R.layout.fragment_qiuzhu, container, false);
		rb1 = (RadioButton) view.findViewById(R.id.btn_left);
		rb2 = (RadioButton) view.findViewById(R.id.btn_right);
		sp_select = (Spinner) view.findViewById(R.id.sp_select);
		initnav();
		callUp();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		rb1.setText("我要求助");
		rb2.setText("我的求助");
		// Wires the panel switch before the type request and the picker listeners are set up.
		changeRadioButton();
		getQiuZhuType();
		addResoureces();
	}

	public void initnav() {
		btn_left = (ImageButton) view.findViewById(R.id.left);
		btn_right = (ImageButton) view.findViewById(R.id.right);
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The left navigation button closes the hosting activity rather than popping the
				// fragment.
				mActivity.finish();
			}
		});
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_DIAL with no data opens the dialer with an empty number.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				getActivity().startActivity(intent);
			}
		});
	}

	/**
	 * 从服务器获取求助的类型！
	 */
	public void getQiuZhuType() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("http://api.helpdesk.example/sydavex/mobile/qiuzhutype/list", new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				System.out.println(statusCode + "----" + responseString);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				QiuZhuList qzl = new QiuZhuList();
				// Replaces the type list wholesale on every successful response.
				qiuZhuList = qzl.parseJsonList(responseString);
				ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(
						getActivity(), R.layout.item_simple_spinner);
				int len = qiuZhuList.size();
				for (int i = 0; i < len; i++) {
					typeAdapter.add(qiuZhuList.get(i).getName());
				}
				sp_select.setAdapter(typeAdapter);
			}
		});
	}

	/**
	 * 上传求助内容
	 * 
	 * @param user_id
	 * @param content
	 * @param phone_number
	 */
	public void postData(String user_id, String content, String phone_number) {
		// INVALID_POSITION is returned while the spinner has no adapter or no items, for example
		// before the type response arrives.
		int position = sp_select.getSelectedItemPosition();
		if (position == Spinner.INVALID_POSITION) {
			Toast.makeText(mActivity, "请选择求助类型", Toast.LENGTH_SHORT).show();
			return;
		}
		// For example, choosing the third spinner entry gives position 2, so the request carries
		// the id of qiuZhuList.get(2).
		QiuZhuType type = qiuZhuList.get(position);
		RequestParams params = new RequestParams();
		params.put("qiuzhu_type_id", type.getId());
		params.put("user_id", user_id);
		params.put("content", content);
		params.put("phone_number", phone_number);
		if (videoFile != null) {
			try {
				params.put("video", videoFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		try {
			params.put("image", imageFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// The request is sent only when an image has been picked. Otherwise a toast asks for one
		// and nothing is posted.
		if (imageFile == null) {
			Toast.makeText(mActivity, "请选择图片", Toast.LENGTH_SHORT).show();
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			client.post("http://api.helpdesk.example/sydavex/mobile/qiuzhu/qiuzhu", params,
					new TextHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							// The dialog is created when the request starts, so it stays on screen
							// for the whole upload.
							ld = new LoadingDialog(mActivity);
							ld.setLoadText("正在上传...");
							ld.show();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							System.out.println(statusCode + "," + responseString);
							if (ld != null) {
								ld.dismiss();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							System.out.println(responseString);
							// Resets the previews, text, files and type selection so the next
							// request starts from an empty form.
							iv_add_image.setImageResource(R.drawable.bg_btn_add_image);
							iv_add_video.setImageResource(R.drawable.bg_btn_add_video);
							et_describe.setText("");
							imageFile = null;
							videoFile = null;
							sp_select.setSelection(0);
							ld.dismiss();
							Toast.makeText(mActivity, "上传成功", Toast.LENGTH_SHORT)
									.show();
						}
					});
		}
	}

	public void addResoureces() {
		iv_add_video = (ImageView) view.findViewById(R.id.iv_add_video);
		iv_add_image = (ImageView) view.findViewById(R.id.iv_add_image);
		btn_qiuzhu_submit = (Button) view.findViewById(R.id.btn_qiuzhu_submit);
		iv_add_video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pickVideo();
			}
		});
		iv_add_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pickPhoto();
			}
		});
		btn_qiuzhu_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Looked up at click time, so et_describe stays null until submit is first
				// pressed.
				et_describe = (EditText) view.findViewById(R.id.et_describe);
				// Without a logged-in user, this opens the Login screen instead of posting. When
				// logged in, the id and phone come from the app context's user.
				if (RedirectUtils.isLogin()) {
					postData(mActivity.appContext.user
							.getId(), et_describe.getText().toString(),
							mActivity.appContext.user
									.getMobile_phone_number());
				} else {
					Intent intent = new Intent(mActivity, Login.class);
					startActivity(intent);
				}
			}
		});
	}

	private void pickPhoto() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// Started from the fragment, so the result comes back to this fragment's onActivityResult
		// with SELECT_FROM_GALLERY.
		startActivityForResult(intent, SELECT_FROM_GALLERY);
	}

	private void pickVideo() {
		Intent intent = new Intent();
		intent.setType("video/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, SELECT_FROM_VIDEO);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick fails the RESULT_OK test, so the earlier choice and its preview stay.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == SELECT_FROM_GALLERY) {
			Uri uri = data.getData();
			Log.e("uri", uri.toString());
			try {
				// If resolving the path throws, imageFile keeps its previous value. If only the
				// preview fails, the file has already been replaced.
				String imagePath = getRealPath(uri);
				imageFile = new File(imagePath);

				// Only the preview is compressed; the upload still sends the full file.
				Bitmap bitmap = BitmapUtils.compressBitmap(imagePath, 40);
				iv_add_image.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (resultCode == Activity.RESULT_OK
				&& requestCode == SELECT_FROM_VIDEO) {

			Uri uri = data.getData();
			Log.e("uri", uri.toString());
			try {
				String videoPath = getRealPath(uri);
				videoFile = new File(videoPath);
				// Builds a micro-kind video thumbnail, then scales it to 40 by 40.
				// OPTIONS_RECYCLE_INPUT frees the intermediate bitmap.
				Bitmap bitmap = ThumbnailUtils
						.extractThumbnail(ThumbnailUtils.createVideoThumbnail(
								videoPath, MediaStore.Video.Thumbnails.MICRO_KIND), 40, 40,
								ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				iv_add_video.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Passing the result on lets the base class see requests this fragment does not handle.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Resolves a content Uri to a file path by querying its DATA column and reading the first row.
	 * Video picks use it too, because image and video entries share the MediaColumns DATA column.
	 */
	public String getRealPath(Uri uri) {
		ContentResolver cr = mActivity.getContentResolver();
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = cr.query(uri, proj, null, null, null);
		int index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// Moves to the single expected row before reading. The column index was taken first, so a
		// missing column throws before this point.
		cursor.moveToFirst();
		return cursor.getString(index);
	}

	public void callUp() {
		ll_call_up = (LinearLayout) view.findViewById(R.id.ll_call_up);
		ll_call_up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly without showing the dialer first.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:000-55501234"));
				mActivity.startActivity(intent);
			}
		});
	}

	public void changeRadioButton() {
		gr_state = (RadioGroup) view.findViewById(R.id.top_buttons);
		rl_qiuzhu_main = (RelativeLayout) view
				.findViewById(R.id.rl_qiuzhu_main);
		rl_qiuzhu_main_right = (RelativeLayout) view
				.findViewById(R.id.rl_qiuzhu_main_right);
		gr_state.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked id is one of the two radio button ids. The left button shows the
				// form, and the right button shows the list.
				if (R.id.btn_left == checkedId) {
					rl_qiuzhu_main.setVisibility(View.VISIBLE);
					rl_qiuzhu_main_right.setVisibility(View.GONE);
				} else if (R.id.btn_right == checkedId) {
					rl_qiuzhu_main.setVisibility(View.GONE);
					rl_qiuzhu_main_right.setVisibility(View.VISIBLE);
					// Every switch to the right panel fetches the list again from the start.
					if (RedirectUtils.isLogin()) {
						getMyQiuZhuData(mActivity.appContext.user
								.getId());// 获取并加载数据适配器
					} else {
						Intent intent = new Intent(mActivity, Login.class);
						startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * 1.加载初始的数据！利用不带参数的url请求！ 2.利用PullToRefreshListView，上拉下拉加载更多功能！
	 * 带“更多”参数的url请求！
	 * 
	 * @param user_id
	 */
	public void getMyQiuZhuData(String user_id) {
		// Looked up on every call. The refresh listener below is set again each time, replacing
		// the earlier one.
		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.lv_my_qiuzhu);
		RequestParams params = new RequestParams();
		// The first load sends no paging parameters, so it gets the newest page.
		params.put("user_id", user_id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("http://api.helpdesk.example/sydavex/mobile/qiuzhu/myQiuzhuList", params,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						System.out.println(responseString);
						MyQiuzhuList mql = new MyQiuzhuList();
						// Swaps in a new list instance and a new adapter. Later refreshes and page
						// loads mutate this new instance.
						myQiuZhuList = mql.parseJsonList(responseString);
						mAdapter = new MyQiuZhuAdapter(mActivity,
								myQiuZhuList);
						mPullToRefreshListView.setAdapter(mAdapter);
					}
				});
		// Registered right after the request is queued, before its response arrives. A pull before
		// then reaches a list that may still be empty.
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 从网络重新加载数据！
						reFreshData(mActivity.appContext.user
								.getId());
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉加载更多数据！
						// 获得更多的另一个网络请求
						if (myQiuZhuList.size() != 0) {
							// Uses the last item's id as the paging cursor. For example, a list
							// ending in an item with id 17 asks for entries after 17, with
							// up_or_down set to up.
							loadMoreData(
									mActivity.appContext.user
											.getId(),
									myQiuZhuList.get(myQiuZhuList.size() - 1)
											.getId());
						} else {
							mPullToRefreshListView.onRefreshComplete();
						}
					}
				});
	}

	public void reFreshData(String user_id) {
		RequestParams params = new RequestParams();
		// "down" together with the user id asks for the list from the start, replacing what is
		// shown.
		params.put("up_or_down", "down");
		params.put("user_id", user_id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("http://api.helpdesk.example/sydavex/mobile/qiuzhu/myQiuzhuList", params,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						mPullToRefreshListView.onRefreshComplete();
						Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						MyQiuzhuList mql = new MyQiuzhuList();
						ArrayList<MyQiuZhu> temp = mql
								.parseJsonList(responseString);
						// Clearing and refilling the same instance keeps the adapter's list valid,
						// so notifyDataSetChanged is enough. An adapter is created only if none
						// exists yet.
						myQiuZhuList.clear();
						myQiuZhuList.addAll(temp);
						if (mAdapter == null) {
							mAdapter = new MyQiuZhuAdapter(mActivity, myQiuZhuList);
							mPullToRefreshListView.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
						// Ends the pull indicator. The failure branch calls this too, so the list
						// never stays stuck refreshing.
						mPullToRefreshListView.onRefreshComplete();
					}
				});
	}

	public void loadMoreData(String user_id, String qiuzhu_id) {
		RequestParams params = new RequestParams();
		params.put("up_or_down", "up");
		params.put("user_id", user_id);
		// The id of the last shown request tells the server where the next page starts.
		params.put("qiuzhu_id", qiuzhu_id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("http://api.helpdesk.example/sydavex/mobile/qiuzhu/myQiuzhuList", params,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						mPullToRefreshListView.onRefreshComplete();
						Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						MyQiuzhuList mql = new MyQiuzhuList();
						// Appends the page after the existing items. An empty page leaves the list
						// unchanged.
						myQiuZhuList.addAll(mql.parseJsonList(responseString));
						mAdapter.notifyDataSetChanged();
						// Called on both success and failure so the pull-up indicator always
						// finishes.
						mPullToRefreshListView.onRefreshComplete();
					}
				});
	}
}
