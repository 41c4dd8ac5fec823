/*
 * Lets the user replace their portrait. It shows the current one, opens the gallery picker, copies
 * the chosen image into the cache directory and posts it as a multipart upload with the user id.
 * On a "success" result, the response JSON is merged into the cached user and saved, and a
 * changeIcon.success broadcast tells other screens to refresh before this one closes. Otherwise
 * the server's msg is shown.
 */
package com.sydavex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sydavex.app.AppConfig;
import com.sydavex.bean.URLs;
import com.sydavex.commons.AssignValueForAttributeUtil;
import com.sydavex.commons.ImageLoaderUtils;
import com.sydavex.commons.PrefUtils;
import com.sydavex.commons.UIHelper;
import com.sydavex.ui.base.BaseTitleActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改头像：从相册选图，上传后更新缓存的用户并通知设置页刷新
 */
public class EditPhoto extends BaseTitleActivity implements View.OnClickListener {

	/**
	 * Request code that ties onActivityResult back to the gallery pick.
	 */
	private static final int PICK_IMAGE = 1;
	private ImageView photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_edit_photo);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupView() {
		btLeft = (ImageButton) findViewById(R.id.left);
		btLeft.setVisibility(View.VISIBLE);
		btLeft.setImageResource(R.drawable.ico_back);
		((TextView) findViewById(R.id.title)).setText("修改头像");
		photo = (ImageView) findViewById(R.id.photo);
	}

	@Override
	public void setListener() {
		super.setListener();
		btLeft.setOnClickListener(this);
		findViewById(R.id.btn_album).setOnClickListener(this);
	}

	@Override
	public void fillData() {
		String uri = appContext.user.getUser_portrait_uri();
		ImageLoaderUtils.loaderImage(photo, uri.contains("http://") || uri.contains("https://") ? uri
				: "http://api.example:9080/sydavex" + uri);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.btn_album:
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_IMAGE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, and results without a content URI, are ignored.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				upload(copyToCache(data));
			} catch (Exception e) {
				UIHelper.showToast(this, "读取图片失败.");
			}
		}
	}

	private File copyToCache(Intent data) throws Exception {
		// The name is fixed, so each pick overwrites the previous copy.
		File file = new File(getCacheDir(), "portrait.jpg");
		// The picked content URI is copied into a real file because the upload parameters take a
		// File.
		InputStream in = getContentResolver().openInputStream(data.getData());
		OutputStream out = new FileOutputStream(file);
		byte[] buf = new byte[8192];
		// Loops until read reports the end of the stream.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		out.close();
		return file;
	}

	private void upload(File file) throws Exception {
		RequestParams params = new RequestParams();
		params.put("userid", appContext.user.getId());
		params.put("file", file, "image/jpeg");
		showLoadingDialog();
		new AsyncHttpClient().post(URLs.UPLOAD_PHOTO, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String body) {
				dismissLoadingDialog();
				try {
					JSONObject obj = new JSONObject(body);
					// Only the result "success" changes state. A body that is not JSON or lacks
					// these keys is only logged, leaving the dialog dismissed and the screen open.
					if ("success".equals(obj.getString("result"))) {
						// Copies matching response fields into the existing user object, then
						// persists it both in AppConfig and as raw JSON in PrefUtils.
						AssignValueForAttributeUtil.JsonToModel(body, appContext.user);
						AppConfig.doSaveUser(getApplicationContext(), appContext.user);
						PrefUtils.saveUserInfo(body);
						// Screens that listen for this action refresh the portrait.
						sendBroadcast(new Intent("changeIcon.success"));
						UIHelper.showToast(EditPhoto.this, "头像修改成功");
						finish();
					} else {
						UIHelper.showToast(EditPhoto.this, obj.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String body, Throwable e) {
				dismissLoadingDialog();
				UIHelper.showToast(EditPhoto.this, "头像上传失败.");
			}
		});
	}
}
