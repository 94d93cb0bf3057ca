/*
 * Turns a JSON object string into nested Java collections by recursion. parseValue sends objects
 * to parseObject to become HashMaps, sends arrays to parseArray to become ArrayLists, and turns
 * every other value into its string form.
 */
package com.galdeto.directorclient.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Json解析：对象转为HashMap，数组转为ArrayList，其余值转为String.
 */
public class CommonJSONParser {

	/**
	 * @param jsonStr json字符串
	 * @return 解析后的Map；无法解析时返回空Map
	 */
	public Map<String, Object> parse(String jsonStr) {
		try {
			return parseObject(new JSONObject(jsonStr));
		} catch (JSONException e) {
			e.printStackTrace();
			return new HashMap<String, Object>();
		}
	}

	private Map<String, Object> parseObject(JSONObject json) throws JSONException {
		// HashMap keeps no key order, so callers that need a stable row order sort the keys
		// themselves.
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, parseValue(json.get(key)));
		}
		return map;
	}

	private List<Object> parseArray(JSONArray json) throws JSONException {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < json.length(); i++) {
			list.add(parseValue(json.get(i)));
		}
		return list;
	}

	private Object parseValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return parseObject((JSONObject) value);
		} else if (value instanceof JSONArray) {
			return parseArray((JSONArray) value);
		}
		// Plain values become text, so 5 becomes "5", true becomes "true" and a JSON null becomes
		// "null".
		return String.valueOf(value);
	}
}
