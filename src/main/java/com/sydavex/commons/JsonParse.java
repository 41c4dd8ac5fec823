package com.sydavex.commons;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class JsonParse {

	/**
	 * 判断接口状态
	 * 
	 * @param str
	 * @return
	 */
	public static boolean parseResult(String str) {
		// Only the exact value "success" under the top-level "result" key counts as success; any
		// other value returns false.
		String result = JSONObject.parseObject(str).getString("result");
		return result.equals("success");
	}

	/**
	 * 以bean类型返回json数据
	 * 
	 * @param str
	 * @param type
	 * @return
	 */
	public static Object parseBean(String str, Class<?> type) {// 带参数泛型
		String data = JSONObject.parseObject(str).getString("data");
		return JSON.parseObject(data, type);
	}

	/**
	 * 以ArrayList<bean>类型返回json数据
	 * 
	 * @param str
	 * @param type
	 * @return
	 */
	public static ArrayList<Object> parseRows(String str, Class<?> type) {
		String data = JSONObject.parseObject(str).getString("data");
		// Rows sit one level down, as in {"data":{"rows":[...]}}, and come back as beans of type.
		return (ArrayList<Object>) JSONObject.parseArray(
				JSONObject.parseObject(data).getString("rows"), type);
	}

	/**
	 * 以ArrayList<bean>类型返回json数据
	 * 
	 * @param str
	 * @param type
	 * @param matchStr
	 * @return
	 */
	public static <T> ArrayList<T> parseRows(String str, Class<T> type,
			String matchStr) {
		ArrayList<T> rows = null;
		// Returns null, not an empty list, when result is not "success"; the array is read from
		// the top-level matchStr key, not from "data".
		if (parseResult(str)) {
			String data = JSONObject.parseObject(str).getString(matchStr);
			rows = (ArrayList<T>) JSONObject.parseArray(data, type);
		}
		return rows;
	}

	/**
	 * 以error类型返回json数据
	 * 
	 * @param str
	 * @return
	 */
	public static String parseErrorMsg(String str) {
		return JSONObject.parseObject(str).getString("msg");
	}
}
