/*
 * Serialises any object to a JSON string with fastjson.
 */
package com.sydavex.commons;

import com.alibaba.fastjson.JSON;

public class JsonUtils {

	/**
	 * 对象转json字符串
	 */
	public static String fromObject(Object object) {
		return JSON.toJSONString(object);
	}
}
