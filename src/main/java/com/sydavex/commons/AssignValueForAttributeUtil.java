/*
 * Fills an object's fields from JSON by name, using reflection. JsonToModel parses the text and
 * calls assign on the top-level object, then on the nested data object. Keys in data are applied
 * second, so they overwrite top-level values that have the same name.
 */
package com.sydavex.commons;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把JSON的键值按同名字段赋给对象
 */
public class AssignValueForAttributeUtil {

	/**
	 * 先取顶层的键，再取data对象里的键（服务器应答把数据放在data里）。
	 * 空串或不是JSON对象时不改动model。
	 */
	public static void JsonToModel(String json, Object model) {
		if (json == null || json.length() == 0 || model == null) {
			return;
		}
		try {
			JSONObject obj = new JSONObject(json);
			assign(obj, model);
			// Example: {"id":"1","data":{"id":"2"}} leaves id set to "2".
			JSONObject data = obj.optJSONObject("data");
			if (data != null) {
				assign(data, model);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static void assign(JSONObject obj, Object model) {
		// Walks up the class chain so inherited fields are filled too; static and final fields,
		// and keys that are absent or JSON null, are skipped, so those fields keep their value.
		for (Class<?> c = model.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())
						|| !obj.has(f.getName()) || obj.isNull(f.getName())) {
					continue;
				}
				f.setAccessible(true);
				try {
					Class<?> t = f.getType();
					String name = f.getName();
					if (t == String.class) {
						f.set(model, obj.optString(name));
					} else if (t == int.class || t == Integer.class) {
						// optInt gives 0 for text that is not a number; fields of types not listed
						// here are left untouched.
						f.set(model, obj.optInt(name));
					} else if (t == long.class || t == Long.class) {
						f.set(model, obj.optLong(name));
					} else if (t == double.class || t == Double.class) {
						f.set(model, obj.optDouble(name));
					} else if (t == boolean.class || t == Boolean.class) {
						f.set(model, obj.optBoolean(name));
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
