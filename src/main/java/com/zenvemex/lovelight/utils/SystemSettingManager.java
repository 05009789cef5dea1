/*
 * Loads and saves the app's SystemSettingModel as a JSON string in SPConfigInfo, creating and
 * persisting a default model the first time none is stored.
 */
package com.zenvemex.lovelight.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dorravik.libs.utils.JsonUtils;
import com.zenvemex.lovelight.model.SystemSettingModel;

/**
 * des: 基础信息管理
 */

public class SystemSettingManager {
    private static final String TAG = "SystemSettingManager";
    private static final boolean D = true;

    /**
     * 获取配置信息
     *
     * @param ctx Context
     * @return SystemSettingModel
     */
    public static SystemSettingModel getSystemSetting(Context ctx) {
        String json = SPConfigInfo.getSystemSettingInfo(ctx);
        // Null or empty stored text means no settings yet; otherwise the result is whatever
        // JsonUtils.JSONToObj parses from it.
        if (!TextUtils.isEmpty(json)) {
            return JsonUtils.JSONToObj(json, SystemSettingModel.class);
        }
        SystemSettingModel model = new SystemSettingModel();
        // Saving the fresh default means later calls take the parse branch instead of building a
        // new model.
        saveSystemSetting(ctx, model);
        return model;
    }

    /**
     * 保存配置信息
     *
     * @param ctx   Context
     * @param model SystemSettingModel
     */
    public static void saveSystemSetting(Context ctx, SystemSettingModel model) {
        saveSystemSetting(ctx, JsonUtils.objectToJson(model));
    }

    /**
     * 保存配置信息
     *
     * @param ctx  Context
     * @param json 配置文件的json字符串
     */
    public static void saveSystemSetting(Context ctx, String json) {
        SPConfigInfo.setSystemSettingInfo(ctx, json);
    }
}
