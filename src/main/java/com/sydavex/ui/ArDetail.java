/*
 * Shows an AR item's detail page in a WebView and, when the bottom bar is tapped, gets the item
 * ready and opens the AR screen. intalRes posts the item id, keeps the parsed media list both here
 * and in ArCallJava, and takes the image list. downloadRes writes target.json with each image's
 * local path, drops images already on disk and downloads the rest in parallel. Each finished
 * download raises countImg; once it reaches the size of queues, ArActivity opens with the JSON
 * path.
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
import android.widget.ImageButton;

import com.garretix.ArCallJava;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.socialize.UMShareAPI;
import com.sydavex.app.AppConfig;
import com.sydavex.app.AppException;
import com.sydavex.bean.ArBean;
import com.sydavex.bean.ArMediaBean;
import com.sydavex.bean.ImageBean;
import com.sydavex.bean.ImageParse;
import com.sydavex.bean.Images;
import com.sydavex.bean.Result;
import com.sydavex.commons.FileUtils;
import com.sydavex.commons.JsonParse;
import com.sydavex.commons.JsonUtils;
import com.sydavex.commons.SharePlatform;
import com.sydavex.commons.ShareUtils;
import com.sydavex.commons.UIHelper;
import com.sydavex.ui.base.BaseTitleActivity;
import com.sydavex.widget.ImageTextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ArDetail extends BaseTitleActivity {

	private ImageButton btn_left, btn_right, collect;
	private ArBean bean;
	private ImageBean imageBean;
	private String imagePath, detailUrl, fileName;
	private List<ImageBean> queues, imageBeans;
	private ImageTextView civ_bottom;
	private WebView wView;
	private static ArrayList<ArMediaBean> arMediaBeans;
	private String[] strs;
	/**
	 * Static, so one client serves every instance of this screen.
	 */
	private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	/**
	 * Counts finished image downloads and is reset to 0 once all of them are on disk or one fails.
	 */
	private int countImg = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ar_detail);
		// Without an arbean extra the page never loads and the bottom bar does nothing.
		bean = (ArBean) getIntent().getSerializableExtra("arbean");
		initalView();
		if (bean != null) {
			// The detail address is built from the bean id and also serves as the shared link.
			detailUrl = "http://appi.app-server.example:9080/sydavex/mobile/ar/detail?id="
					+ bean.getId();
			initWebView();
		}
	}

	@Override
	public void fillData() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初始化页面
	 */
	public void initalView() {
		btn_left = (ImageButton) findViewById(R.id.left);
		btn_right = (ImageButton) findViewById(R.id.right);
		collect = (ImageButton) findViewById(R.id.collect);
		// Share and collect stay invisible, so their listeners below get no taps while hidden.
		btn_right.setVisibility(View.INVISIBLE);
		collect.setVisibility(View.INVISIBLE);
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharePlatform sharePlatform = new SharePlatform(ArDetail.this);
				sharePlatform.defaultShare(bean.getTitle(), bean.getContent(),
						detailUrl,
						ShareUtils.parseToUMImage(ArDetail.this,bean.getImg_url()), null, null);
			}
		});

		collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.showToast(ArDetail.this, "敬请期待！");
			}
		});
		civ_bottom = (ImageTextView) findViewById(R.id.civ_bottom);
		civ_bottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bean != null) {
					intalRes();
				}
			}
		});
	}

	/**
	 * 先拿到资源名单列表再去下载资源
	 */
	private void intalRes() {
		// The dialog stays up until a callback branch below dismisses it.
		showLoadingDialog();
		RequestParams params = new RequestParams();
		params.put("id", bean.getId());
		asyncHttpClient.post("http://appi.app-server.example:9080/sydavex/mobile/ar/getMediaList", params,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						System.out.println("error=" + statusCode);
						dismissLoadingDialog();
						UIHelper.showToast(ArDetail.this, "网络异常");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						try {
							// The same response body is read three times: for the status, for
							// mediaList and for the image list.
							Result result = Result.parse(responseString);
							if (result.isSucces) {
								// 利用实体类来解析
								arMediaBeans = JsonParse.parseRows(
										responseString, ArMediaBean.class,
										"mediaList");
								// The media list is also stored in the static
								// ArCallJava.arMediaBeans field, so it can be read outside this
								// activity.
								ArCallJava.arMediaBeans = arMediaBeans;
								// 获取图片列表
								imageBeans = ImageParse.parse(responseString);
								if (imageBeans != null
										&& imageBeans.size() > 0) {
									downloadRes(imageBeans);
								} else {
									dismissLoadingDialog();
									// When there are no images, ArActivity opens without a
									// target_json extra.
									nextActivity(ArActivity.class);
								}
							} else {
								dismissLoadingDialog();
								UIHelper.showToast(ArDetail.this, "没有相关资源！");
							}
						} catch (AppException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 先下载图片将下载图片路径再写入到json里,然后跳到AR
	 * 
	 * @param list
	 */
	private void downloadRes(List<ImageBean> list) {
		String jsonName = "/target.json";
		// Each item gets its own folder under RES_DIR, named by its id, so a later visit finds
		// files downloaded earlier.
		String rootPath = AppConfig.RES_DIR + "/" + bean.getId();
		Images images = new Images();
		if (!FileUtils.fileIsExists(rootPath)) {
			FileUtils.makeRootDirectory(rootPath);
		}

		// 生成下载数据队列
		queues = new ArrayList<ImageBean>();
		for (int i = 0; i < list.size(); i++) {
			imageBean = list.get(i);
			fileName = FileUtils.fileName(imageBean.getUrl()); // 得到file.bin
			strs = fileName.split("\\."); // 得到file
			// Example: for fileName photo.png, splitting on the dot gives the name photo and the
			// image path rootPath/photo.png.
			imageBean.setName(strs[0]);
			imagePath = rootPath + "/" + fileName;
			imageBean.setImage(imagePath);
			images.getImages().add(imageBean);
			queues.add(imageBean);
		}

		String jsonString = "";
		try {
			// 将图片列表转成json字符串
			jsonString = JsonUtils.fromObject(images);
			System.out.println("jsonString=" + jsonString);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// 如果json存在先删除
		if (FileUtils.fileIsExists(rootPath + jsonName)) {
			FileUtils.deleteFile(rootPath + jsonName);
		}
		// 将数据写入targat.json
		FileUtils.writeTxtToFile(jsonString, rootPath, jsonName);
		// 从下载队列中移除本地已存在的图片
		for (int i = 0; i < queues.size(); i++) {
			// queues and list are trimmed at the same index, and i-- re-checks the element that
			// slid into slot i.
			if (FileUtils.fileIsExists(queues.get(i).getImage())) {
				queues.remove(i);
				list.remove(i);
				i--;
			}
		}
		// 已全部本地下载
		if (queues.size() == 0) {
			dismissLoadingDialog();
			nextActivity(ArActivity.class, "target_json", rootPath + jsonName);
		} else { // 多线程去下载剩下的
			for (int i = 0; i < list.size(); i++) {
				// All downloads start at once; their callbacks share countImg and queues.
				asyncDownloadImage(list.get(i).getUrl(), queues.get(i),
						rootPath + jsonName);
			}
		}
	}

	/**
	 * 异步线程下载图片
	 * 
	 * @param image
	 * @param queue
	 * @param target
	 */
	private void asyncDownloadImage(String image, final ImageBean queue,
			final String target) {
		// 只允许下载png和jpeg
        String[] ContentTypes= new String[] {"image/png", "image/jpeg"};    
        
		// BinaryHttpResponseHandler accepts only responses whose content type is in ContentTypes
		// and sends any other type to onFailure.
		asyncHttpClient.get(image, new BinaryHttpResponseHandler(ContentTypes) {  
	        @Override  
	        public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {  
	        	System.out.println("binaryData:共下载了："+ binaryData.length);
	        	FileUtils.saveImage(binaryData,queue.getImage());
				// The count rises only if the file now exists, so a save that wrote nothing does
				// not count toward completion.
				if (FileUtils.fileIsExists(queue.getImage())&&queues!=null&&queues.size()>0) {
					countImg++;
				}
				// Example: with queues holding 3, the third counted save makes countImg 3, so
				// ArActivity opens and the count goes back to 0.
				if (countImg >= queues.size() ) {
					countImg = 0;
					dismissLoadingDialog();
					nextActivity(ArActivity.class, "target_json", target);
				}
	        }  
	          
	        @Override  
	        public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {  
	        	System.out.println("下载失败");
	        	countImg = 0;
	        	dismissLoadingDialog();
	        	UIHelper.showToast(ArDetail.this, "资源下载失败");
	        }  
	          
	        //监听进度  
	        @Override  
	        public void onProgress(int bytesWritten, int totalSize) {  
	            super.onProgress(bytesWritten, totalSize);  
	              
	            // Example: 512 of 2048 bytes written gives 25.
	            int count=(int)((bytesWritten*1.0/totalSize)*100);  
	            System.out.println("下载count>>>>>"+count);
	        }  
	          
	        @Override  
	        public void onRetry(int retryNo) {  
	            super.onRetry(retryNo);  
	        }  
	    });  
	}

	/**
	 * webview
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView() {
		wView = (WebView) findViewById(R.id.webview);
		// Cache and history are cleared each time, so the detail page is fetched fresh.
		wView.clearCache(true);
		wView.clearHistory();
		WebSettings wSet = wView.getSettings();
		wSet.setJavaScriptEnabled(true);
		wView.loadUrl(detailUrl);
		showLoadingDialog();
		wView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Tapped links are loaded into this same WebView.
				wView.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		wView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The loading dialog shown above closes only when progress reaches 100.
				if (newProgress == 100) {
					dismissLoadingDialog();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results on to the sharing library, so it receives the results of the
		// screens it started.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
