/*
 * Copies chosen top-level keys of a JSON object into a map, turning nested objects and arrays into
 * their JSON text through toValue and leaving other values as org.json parsed them.
 */
package com.talvovia.ftx.utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * json对象转Map
 */
public class JsonUtil {

	/**
	 * json对象文本转成Map，只取keys中列出的键（没有的键不放入，取出为null）。
	 * 值保持org.json解析出的类型：整数为Integer/Long（""+值 不带".0"），
	 * 字符串原样，嵌套对象/数组为其json文本，json的null为JSONObject.NULL（""+值 为"null"）。
	 *
	 * @param map 放入结果的Map，为null时新建
	 * @return 结果Map；json无效时为空（或传入的）Map，不返回null
	 */
	public static Map<String, Object> jsonStringToMap(String json,
			String[] keys, Map<String, Object> map) {
		if (map == null) {
			map = new HashMap<String, Object>();
		}
		if (json == null) {
			return map;
		}
		try {
			JSONObject obj = new JSONObject(json);
			if (keys != null) {
				for (int i = 0; i < keys.length; i++) {
					// Keys missing from the JSON are skipped, so a map passed in keeps any earlier
					// value under that key.
					if (obj.has(keys[i])) {
						map.put(keys[i], toValue(obj.opt(keys[i])));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	private static Object toValue(Object value) {
		// Nested containers are flattened to text so callers can handle them as strings.
		if (value instanceof JSONObject || value instanceof org.json.JSONArray) {
			return value.toString();
		}
		return value;
	}
}
