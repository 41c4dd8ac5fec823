/*
 * Collects an activity sign-up form and posts it, with an optional picture, as a multipart
 * request. onCreate binds the views and listeners, starts the province request, and wires up the
 * image picker and the submit button. The province, city and area spinners form a cascade: picking
 * a province fetches its cities, and picking a city fetches its areas. Each response replaces the
 * list field that the next listener indexes into. The chosen ids, the sex code and the picked file
 * are kept in fields and read only when submit is pressed; a success result closes the screen and
 * sends a broadcast.
 */
package com.sydavex.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sydavex.bean.AddressList;
import com.sydavex.commons.BitmapUtils;
import com.sydavex.ui.base.BaseFloatActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HuoDongJoinActivity extends BaseFloatActivity {
	/**
	 * Set by the gallery result; while it is null, no image part is added to the request.
	 */
	private File imageFile = null;
	private static final int SELECT_FROM_GALLERY = 2;
	private Spinner sp_province;
	private Spinner sp_city;
	private Spinner sp_area;
	private RadioGroup rg_sex;
	private TextView tv_huodong_rule;
	private String huodongId;
	private ImageView iv_join_add_image;
	private EditText et_join_name;
	private EditText et_join_age;
	private EditText et_join_job;
	private EditText et_join_phone;
	private CheckBox cb_join_rule;
	private Button btn_join_submit;
	/**
	 * Sex code sent as "sex"; it starts at "1" and the radio listener switches it between "1" and
	 * "0".
	 */
	private String sexType = "1";
	/**
	 * Each list is parallel to its spinner: the adapter array is built from this same list, so
	 * spinner position pos maps to the "id" at index pos.
	 */
	private ArrayList<Map<String, String>> provinceList;
	private ArrayList<Map<String, String>> cityList;
	private ArrayList<Map<String, String>> areaList;
	/**
	 * Current cascade selections, sent as province_id, city_id and qx_id; each stays null until
	 * its spinner reports a selection.
	 */
	private String currentProvinceId;
	private String currentCityId;
	private String currentAreaId;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huodong_join);
		// setListenner binds the spinner fields that the response callbacks later set adapters on.
		setListenner();
		getProvince();
		addImage();
		formSubmit();
	}

	// 取得全国的省
	public void getProvince() {
		// Posts with no parameters. The list field is replaced before the adapter is set, so the
		// selection listener indexes the matching list. A new non-empty adapter makes the spinner
		// report its first item, which starts getCity through the listener.
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("http://app.example/sydavex/mobile/province/list",
				new TextHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						AddressList al = new AddressList();
						provinceList = al.parseJsonToProvince(responseString);
						String[] array = al.instansToArray(provinceList);
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								HuoDongJoinActivity.this,
								R.layout.item_simple_spinner2, array);
						sp_province.setAdapter(adapter);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
					};
				});
	}

	// 取得个省的市
	public void getCity() {
		RequestParams params = new RequestParams();
		// Sends the id the province listener stored just before calling this method.
		params.put("province_id", currentProvinceId);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("http://app.example/sydavex/mobile/city/list",
				params, new TextHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						AddressList al = new AddressList();
						// City and area responses go through the same province parser, so they
						// must share its JSON shape.
						cityList = al.parseJsonToProvince(responseString);
						String[] array = al.instansToArray(cityList);
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								HuoDongJoinActivity.this,
								R.layout.item_simple_spinner2, array);
						sp_city.setAdapter(adapter);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
					};
				});
	}

	// 取得区商圈
	public void getArea() {
		RequestParams params = new RequestParams();
		// Sends the id the city listener stored just before calling this method.
		params.put("city_id", currentCityId);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(
				"http://app.example/sydavex/mobile/districtandcounty/list",
				params, new TextHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						AddressList al = new AddressList();
						areaList = al.parseJsonToProvince(responseString);
						String[] array = al.instansToArray(areaList);
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								HuoDongJoinActivity.this,
								R.layout.item_simple_spinner2, array);
						sp_area.setAdapter(adapter);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
					};
				});
	}

	// 设置监听
	public void setListenner() {
		sp_province = (Spinner) findViewById(R.id.sp_province);
		sp_city = (Spinner) findViewById(R.id.sp_city);
		sp_area = (Spinner) findViewById(R.id.sp_area);
		rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
		tv_huodong_rule = (TextView) findViewById(R.id.tv_huodong_rule);
		tv_huodong_rule.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The rules page opens in Web, which receives the title and url as a HashMap extra
				// under "map".
				Intent intent = new Intent(HuoDongJoinActivity.this, Web.class);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("title", "活动规则");
				map.put("url",
						"http://app.example/sydavex/mobile/activity/toBaomingXuzhiJsp");
				intent.putExtra("map", map);
				startActivity(intent);
			}
		});

		rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other checked id leaves sexType unchanged.
				if (checkedId == R.id.rb_boy) {
					sexType = "1";
				} else if (checkedId == R.id.rb_girl) {
					sexType = "0";
				}
			}
		});
		sp_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// A new province fetches a new city list, and the city spinner's first-item
				// selection then refreshes the areas. A change therefore always ripples down the
				// whole cascade.
				currentProvinceId = provinceList.get(pos).get("id");
				getCity();

			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		sp_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				currentCityId = cityList.get(pos).get("id");
				getArea();

			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		sp_area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// Last level of the cascade: it only records the id and makes no request.
				currentAreaId = areaList.get(pos).get("id");
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	public void addImage() {
		iv_join_add_image = (ImageView) findViewById(R.id.iv_join_add_image);
		iv_join_add_image.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Any app that returns image content can answer. Its result arrives in
				// onActivityResult under SELECT_FROM_GALLERY.
				Intent intent = new Intent();
				/* 开启Pictures画面Type设定为image */
				intent.setType("image/*");
				/* 使用Intent.ACTION_GET_CONTENT这个Action */
				intent.setAction(Intent.ACTION_GET_CONTENT);
				/* 取得相片后返回本画面 */
				startActivityForResult(intent, SELECT_FROM_GALLERY);
			}
		});

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or another request code is ignored, and the previous picture and file
		// are kept.
		if ((resultCode == android.app.Activity.RESULT_OK)
				&& requestCode == SELECT_FROM_GALLERY) {
			Uri uri = data.getData();
			Log.e("uri", uri.toString());

			try {
				// Any exception from resolving the path or decoding is printed. imageFile is
				// assigned before decoding, so it holds the new path even if the preview fails.
				String imagePath = getRealPath(uri);
				imageFile = new File(imagePath);
				// The compressed bitmap is only the on-screen preview; the upload sends the file
				// at imagePath.
				Bitmap bitmap = BitmapUtils.compressBitmap(imagePath, 40);
				iv_join_add_image.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Turns the content URI into a file path by querying the MediaStore DATA column and reading
	 * the first row.
	 */
	public String getRealPath(Uri photoUri) {
		ContentResolver cr = this.getContentResolver();
		String[] proj = { Media.DATA };

		Cursor cursor = cr.query(photoUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	// 表单提交
	public void formSubmit() {
		// Read once, from the "huodongId" extra; it is null if the launching Intent lacks it.
		huodongId = this.getIntent().getStringExtra("huodongId");
		cb_join_rule = (CheckBox) findViewById(R.id.cb_join_rule);
		et_join_name = (EditText) findViewById(R.id.et_join_name);
		et_join_age = (EditText) findViewById(R.id.et_join_age);
		et_join_job = (EditText) findViewById(R.id.et_join_job);
		et_join_phone = (EditText) findViewById(R.id.et_join_phone);
		btn_join_submit = (Button) findViewById(R.id.btn_join_submit);
		btn_join_submit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String name = et_join_name.getText().toString();
				String age = et_join_age.getText().toString();
				String job = et_join_job.getText().toString();
				String phone = et_join_phone.getText().toString();
				// The fields are checked in order: name, age, job, phone. Only the first empty one
				// is reported, for example name "Li" with empty age and job gives only the age
				// toast. Text made only of spaces counts as filled.
				if (name.equals("")) {
					Toast.makeText(HuoDongJoinActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
				} else if (age.equals("")) {
					Toast.makeText(HuoDongJoinActivity.this, "年龄不能为空", Toast.LENGTH_SHORT).show();
				} else if (job.equals("")) {
					Toast.makeText(HuoDongJoinActivity.this, "职业不能为空", Toast.LENGTH_SHORT).show();
				} else if (phone.equals("")) {
					Toast.makeText(HuoDongJoinActivity.this, "电话不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// The rules checkbox is checked only after all four fields pass; if it is
					// unchecked, a toast asks the user to read the rules first.
					if (cb_join_rule.isChecked()) {
						RequestParams params = new RequestParams();
						params.put("activity_id", huodongId);
						// user_id comes from the user object held by appContext.
						params.put("user_id", appContext.user.getId());
						params.put("name", name);
						params.put("age", age);
						params.put("sex", sexType);
						params.put("job", job);
						params.put("mobile_phone_number", phone);
						// These may still be null if a spinner level has not reported a selection.
						params.put("province_id", currentProvinceId);
						params.put("city_id", currentCityId);
						params.put("qx_id", currentAreaId);
						try {
							// put with a File declares FileNotFoundException; the part is added
							// only when a picture was picked.
							if (imageFile != null) {
								params.put("image", imageFile);
							}
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						}

						AsyncHttpClient client = new AsyncHttpClient();
						client.post(
								"http://app.example/sydavex/mobile/activity/joinActivity",
								params, new TextHttpResponseHandler() {
									public void onSuccess(int statusCode,
											Header[] headers,
											String responseString) {
										// The reply must be JSON with "msg" and "result". msg is
										// shown in both branches, and only "success" closes the
										// screen and broadcasts. A missing key throws
										// JSONException, which is printed without a toast.
										try {
											JSONObject datas = new JSONObject(
													responseString);
											String msg = datas
													.getString("msg");
											if ((datas.getString("result"))
													.equals("success")) {
												Toast.makeText(
														HuoDongJoinActivity.this,
														msg, Toast.LENGTH_SHORT).show();
												// finish does not end this method, so the broadcast
												// below is still sent and receivers registered for
												// that action are told of the join.
												finish();
												Intent intent = new Intent(
														"com.sydavex.HUODONG_JOIN_RECEIVED_ACTION");
												sendBroadcast(intent);
											} else {
												Toast.makeText(
														HuoDongJoinActivity.this,
														msg, Toast.LENGTH_SHORT).show();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}

									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										// A network failure only prints to stdout, and the form
										// stays filled in.
										System.out.println("失败");
									}
								});
					} else {
						Toast.makeText(HuoDongJoinActivity.this, "请先查看报名规则", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});

	}
}
