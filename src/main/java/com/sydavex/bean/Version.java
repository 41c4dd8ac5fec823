/*
 * Reads an update-check JSON reply into a Version, taking code, url and updateLog from its data
 * object.
 */
package com.sydavex.bean;

import com.sydavex.app.AppException;

import org.json.JSONException;
import org.json.JSONObject;

public class Version {
	public int code;
	public String updateLog = "更新描述信息";  
	public String url;
	public boolean isNeedUpdate;
	public String getUpdateLog() {
		return updateLog;
	}

	/**
	 * Any missing key throws AppException, so the result is never null; isNeedUpdate stays false.
	 */
	public static Version parse(String result) throws AppException {
		Version version =null;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			jsonObject=jsonObject.getJSONObject("data");
			version=new Version();
			version.code=jsonObject.getInt("version");
			version.url=jsonObject.getString("client_uri");
			version.updateLog=jsonObject.getString("summary");
		} catch (JSONException e) {
			throw AppException.json(e);
		}
		return version;
	}
}
