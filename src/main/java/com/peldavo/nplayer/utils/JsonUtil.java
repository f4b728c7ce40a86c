/*
 * Reads typed values from a JSONObject without checked exceptions, returning a caller-supplied
 * default, or null for arrays, when a key is missing or its value can't be converted. It also
 * removes an element from a JSONArray in place.
 */
package com.peldavo.nplayer.utils;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * Reaches the array's private values list by reflection and removes the element there;
	 * negative or out-of-range indexes do nothing, and a JSONArray without a values field makes
	 * getDeclaredField throw.
	 */
	public static void JSONArray_remove(int index, JSONArray data) throws Exception {
		if (index < 0) {
			return;
		}

		Field valuesField = JSONArray.class.getDeclaredField("values");
		valuesField.setAccessible(true);
		List<Object> values = (List<Object>)valuesField.get(data);
		if (index >= values.size()) {
			return;
		}
		values.remove(index);
	}
	
	
	public static int getInt(JSONObject object, String name, int defaultValue) {
		try {
			return object.getInt(name);
		} catch (JSONException e) {
		}
		return defaultValue;
	}
	public static JSONArray getArray(JSONObject object, String name) {
		try {
			return object.getJSONArray(name);
		} catch (JSONException e) {
		}
		return null;
	}
	public static double getDouble(JSONObject object, String name, double defaultValue) {
		try {
			return object.getDouble(name);
		} catch (JSONException e) {
		}
		return defaultValue;
	}
	public static long getLong(JSONObject object, String name, long defaultValue) {
		try {
			return object.getLong(name);
		} catch (JSONException e) {
		}
		return defaultValue;
	}
	public static String getString(JSONObject object, String name, String defaultValue) {
		try {
			return object.getString(name);
		} catch (JSONException e) {
		}
		return defaultValue;
	}	
	public static boolean getBoolean(JSONObject object, String name, boolean defaultValue) {
		try {
			return object.getBoolean(name);
		} catch (JSONException e) {
		}
		return defaultValue;
	}	
}
