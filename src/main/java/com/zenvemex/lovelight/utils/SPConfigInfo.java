/*
 * Stores four text values, mostly JSON, under fixed keys in one private SharedPreferences file,
 * with a getter and setter per key; SystemSettingManager builds its settings model on top of the
 * system-info pair.
 */
package com.zenvemex.lovelight.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 基础参数查询
 */
public class SPConfigInfo {
    /**
     * Mode 0 in each getSharedPreferences call is Context.MODE_PRIVATE, so the file is readable
     * only by this app.
     */
    private static String SP_CONFIG_INFO = "SPConfigInfo";// 文件名
    private static String SP_KEY_LAST_CONNECTED_ADDRESS = "SPKeyLastConnectedAddress";
    private static String SP_KEY_SYSTEM_INFO = "SP_KEY_SYSTEM_INFO";
    private static String SP_KEY_USER_INFO = "SP_KEY_USER_INFO";
    private static String SP_KEY_COLLECT_INFO = "SP_KEY_COLLECT_INFO";

    public static String getSystemSettingInfo(Context context) {
        // Like the other getters, returns null when nothing has been stored for this key.
        return context.getSharedPreferences(SP_CONFIG_INFO, 0).getString(SP_KEY_SYSTEM_INFO, null);
    }

    public static void setSystemSettingInfo(Context context, String json) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_CONFIG_INFO, 0).edit();
        editor.putString(SP_KEY_SYSTEM_INFO, json);
        // apply() updates the in-memory copy at once and writes to disk asynchronously, so a read
        // right after sees the new value but a crash before the write may lose it.
        editor.apply();
    }

    public static String getUserInfo(Context context) {
        return context.getSharedPreferences(SP_CONFIG_INFO, 0).getString(SP_KEY_USER_INFO, null);
    }

    public static void setUserInfo(Context context, String json) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_CONFIG_INFO, 0).edit();
        editor.putString(SP_KEY_USER_INFO, json);
        editor.apply();
    }

    public static String getCollectInfo(Context context) {
        return context.getSharedPreferences(SP_CONFIG_INFO, 0).getString(SP_KEY_COLLECT_INFO, null);
    }

    public static void setCollectInfo(Context context, String json) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_CONFIG_INFO, 0).edit();
        editor.putString(SP_KEY_COLLECT_INFO, json);
        editor.apply();
    }

    public static String getLastConnectedAddress(Context context) {
        return context.getSharedPreferences(SP_CONFIG_INFO, 0).getString(SP_KEY_LAST_CONNECTED_ADDRESS, null);
    }

    public static void setLastConnectedAddress(Context context, String address) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_CONFIG_INFO, 0).edit();
        editor.putString(SP_KEY_LAST_CONNECTED_ADDRESS, address);
        editor.apply();
    }

    /**
     * clear() removes every key in the file, so all four values read back as null afterwards.
     */
    public static void deleteAll(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_CONFIG_INFO, 0).edit();
        editor.clear();
        editor.apply();
    }
}
