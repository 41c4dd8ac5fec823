/*
 * Builds the category list from a reply's rows array, one OnDemandCategory per row in server
 * order, each field copied only when present and non-null. Any failure, including a missing rows
 * array, becomes AppException.json.
 */
package com.sydavex.bean;

import com.sydavex.app.AppException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点播类别列表，与节目列表同一接口（program/programList）
 */
public class OnDemandCategoryList {
	public static OnDemandCategoryList parse(String jsonStr) throws AppException {
		OnDemandCategoryList list = new OnDemandCategoryList();
		try {
			JSONArray rows = new JSONObject(jsonStr).getJSONArray("rows");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject json = rows.getJSONObject(i);
				OnDemandCategory category = new OnDemandCategory();
				if (!json.isNull("id")) {
					category.setId(json.getString("id"));
				}
				if (!json.isNull("name")) {
					category.setName(json.getString("name"));
				}
				if (!json.isNull("summary")) {
					category.setSummary(json.getString("summary"));
				}
				// A row with none of the keys still adds an all-null category, so the list size
				// always equals the rows length.
				list.categorys.add(category);
			}
		} catch (Exception e) {
			throw AppException.json(e);
		}
		return list;
	}

	public List<OnDemandCategory> categorys = new ArrayList<OnDemandCategory>();
}
