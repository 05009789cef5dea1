/*
 * Converts between JSON text and objects with a default Gson that is built fresh on each call.
 */
package com.dorravik.libs.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Json转换工具类
 */
public class JsonUtils{
	/**
	 * 将json字符串转换为指定类的对象，失败时返回null
	 * @param json
	 * @param cls
	 * @return
	 */
	public static <T> T JSONToObj(String json, Class<T> cls) {
		T t = null;
		try {
			Gson gson = new GsonBuilder().create();
			t = gson.fromJson(json, cls);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}
	
	/**
	 * 将object转换为json字符串，object为null时返回空字符串
	 * @param t
	 * @return
	 */
	public static <T> String objectToJson(T t) {
		String gsonStr = "";
		Gson gson = new GsonBuilder().create();
		if (t != null) {
			// Uses the runtime class of t rather than T, so fields declared in a subclass are
			// serialized too.
			gsonStr = gson.toJson(t, t.getClass());
		}
		return gsonStr;
	}
}
