/*
 * Redirects before the web screen appears. For type 1 or 2 it starts BaoLiaoDetailActivity or
 * PaiDetailActivity with the "baoliao" item and finishes; every other type falls through to the
 * EnableVideoWeb page.
 */
package com.sydavex.ui;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 视频/详情网页。与EnableVideoWeb同一画面（web_video，HTML5视频全屏、返回键后退网页、转发）；
 * extra "map"（HashMap<String,Object>）中读取 title、url 和 Integer type（0视频，1爆料，2随手拍）。
 * 爆料、随手拍转到带赞、收藏、转发的详情画面（map 中 "baoliao" 为该条），列表的赞数随其广播更新。
 */
public class WebVideo extends EnableVideoWeb {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		HashMap<?, ?> map = (HashMap<?, ?>) getIntent().getSerializableExtra("map");
		Object type = map.get("type");
		// Calling equals on Integer.valueOf keeps this working when type is null or not an
		// Integer.
		if (Integer.valueOf(1).equals(type) || Integer.valueOf(2).equals(type)) {
			boolean baoliao = type.equals(1);
			startActivity(new Intent(this, baoliao ? BaoLiaoDetailActivity.class : PaiDetailActivity.class)
					.putExtra(baoliao ? "baoliao" : "pai", (Serializable) map.get("baoliao")));
			finish();
		}
		// Still runs after finish, because an Activity must call through to super.onCreate.
		super.onCreate(savedInstanceState);
	}
}
