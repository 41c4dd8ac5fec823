package com.sydavex.ui;

/**
 * 视频/详情网页。与EnableVideoWeb同一画面（web_video，HTML5视频全屏、返回键后退网页、转发）；
 * extra "map"（HashMap<String,Object>）中读取 title、url，type为Integer（0视频，1爆料，2随手拍）不影响显示。
 */
public class WebVideo extends EnableVideoWeb {
}
