/*
 * Keeps one int colour per numeric id in a private preferences file, using the id's decimal string
 * as the key.
 */
package com.zenvemex.lovelight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressLint("CommitPrefEdits")
public class SharefMgr {
	
	/**
	 * SharedPreference文件名
	 */
	private static String sharf_name = "lovlight_sharf";
	
	/**
	 * 获取SharedPreference颜色值
	 */
	public static int getColor(Context context,int id) {
		
		SharedPreferences mySharedPreferences = 
				context.getSharedPreferences(sharf_name, Context.MODE_PRIVATE);
		// An id with no stored value returns 0xFFFFFFFF, opaque white as an ARGB int.
		return mySharedPreferences.getInt(Integer.toString(id), 0xFFFFFFFF);
	}
	
	/**
	 * 存储SharedPreference颜色值
	 */
	public static void setColor(Context context,int id,int color) {
		
		SharedPreferences mySharedPreferences = 
				context.getSharedPreferences(sharf_name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt(Integer.toString(id), color);
		// commit() writes synchronously on the calling thread.
		editor.commit();
	}
}
