/*
 * Swaps the activity's normal content for the full-screen video view a web page asks for, and
 * swaps it back when full screen ends. A non-null videoView is the only record of full-screen
 * state; VideoEnabledWebView reads it through isVideoFullscreen and calls onHideCustomView from
 * goBack. A hide while nothing is shown does nothing.
 */
package com.sydavex.widget;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * 网页中的视频进入全屏时，把视频界面放入videoLayout并隐藏nonVideoLayout，退出时还原
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {
	private View activityNonVideoView;
	private ViewGroup activityVideoView;
	private View loadingView;
	private VideoEnabledWebView webView;
	private View videoView;
	/**
	 * Kept so the page can be told when the video view has been taken down.
	 */
	private CustomViewCallback videoViewCallback;

	public VideoEnabledWebChromeClient(View activityNonVideoView,
			ViewGroup activityVideoView, View loadingView,
			VideoEnabledWebView webView) {
		this.activityNonVideoView = activityNonVideoView;
		this.activityVideoView = activityVideoView;
		this.loadingView = loadingView;
		this.webView = webView;
	}

	public boolean isVideoFullscreen() {
		return videoView != null;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// A second request while a video is already shown is refused at once by reporting it
		// hidden to its own callback.
		if (videoView != null) {
			callback.onCustomViewHidden();
			return;
		}
		videoView = view;
		videoViewCallback = callback;
		activityNonVideoView.setVisibility(View.INVISIBLE);
		// Fills the container so the video covers the whole video layout.
		activityVideoView.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		activityVideoView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onHideCustomView() {
		if (videoView == null) {
			return;
		}
		activityVideoView.setVisibility(View.INVISIBLE);
		activityVideoView.removeView(videoView);
		activityNonVideoView.setVisibility(View.VISIBLE);
		// Cleared before the callback runs, so a re-entrant call to onHideCustomView finds nothing
		// to hide and returns.
		videoView = null;
		if (videoViewCallback != null) {
			videoViewCallback.onCustomViewHidden();
		}
		// Gives focus back to the page now that its normal layout is visible again.
		webView.requestFocus();
	}

	@Override
	public View getVideoLoadingProgressView() {
		if (loadingView != null) {
			// The supplied view is made visible each time the page asks for a loading view.
			loadingView.setVisibility(View.VISIBLE);
			return loadingView;
		}
		return super.getVideoLoadingProgressView();
	}
}
