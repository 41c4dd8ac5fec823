package com.sydavex.bean;

import com.sydavex.commons.JsonParse;

import java.util.List;

/**
 * Reads the target images ("imageList", each with a url) from the ar/getMediaList answer.
 */
public class ImageParse {

	public static List<ImageBean> parse(String json) {
		return JsonParse.parseRows(json, ImageBean.class, "imageList");
	}
}
