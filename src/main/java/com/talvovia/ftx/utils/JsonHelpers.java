/*
 * Two lenient org.json readers that return null or an empty list on bad input instead of throwing:
 * one reads a single top-level value as text, the other turns an array of objects into a list of
 * maps over chosen keys.
 */
package com.talvovia.ftx.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * json解析帮助类（org.json），解析失败不抛出异常
 */
public class JsonHelpers {

	/**
	 * 取json对象顶层某个键的值的文本：数字 0 得到 "0"，字符串原样，
	 * 对象/数组得到其json文本，json的null得到 "null"。
	 * json无效或没有该键时返回null。
	 */
	public static String getStateCode(String json, String key) {
		if (json == null || key == null) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(json);
			if (!obj.has(key)) {
				return null;
			}
			// getString turns non-string values into their text, which gives the results listed
			// above.
			return obj.getString(key);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * json数组转成列表：每个对象取keys中各键的值（没有的键为null）。
	 * json无效时返回空列表。
	 */
	public static List<Map<String, Object>> jsonArraytoList(String jsonArray,
			String[] keys) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (jsonArray == null) {
			return list;
		}
		try {
			JSONArray arr = new JSONArray(jsonArray);
			for (int i = 0; i < arr.length(); i++) {
				// Elements that are not objects are skipped, so [1, {"a":2}] with keys {"a"} gives
				// one map {a=2}.
				JSONObject obj = arr.optJSONObject(i);
				if (obj == null) {
					continue;
				}
				Map<String, Object> map = new HashMap<String, Object>();
				if (keys != null) {
					for (int j = 0; j < keys.length; j++) {
						// opt returns null for a missing key, so every listed key is present in
						// every map.
						map.put(keys[j], obj.opt(keys[j]));
					}
				}
				list.add(map);
			}
		} catch (Exception e) {
			// Invalid JSON fails in the JSONArray constructor, before the loop, so an empty list
			// is returned.
			e.printStackTrace();
		}
		return list;
	}
}
