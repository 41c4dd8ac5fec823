package com.sydavex.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of target.json: the list of AR target images.
 */
public class Images {

	private List<ImageBean> images = new ArrayList<ImageBean>();

	public List<ImageBean> getImages() {
		return images;
	}
}
