/*
 * Holds the app's fixed settings: a server base address, the Bluetooth name and signal-strength
 * threshold used to match a device, login values, a time format, flags, and cache folder paths
 * computed once when the class loads.
 */
package com.zenvemex.lovelight.constant;

import android.os.Environment;

import com.dorravik.libs.utils.SystemUtil;

public class ConstantParam {
    public static final String IP = "https://cloudapi.usr.cn/";


    public static final String PACKAGE_NAME = "com.bobwen.jizong.bluefullmachinesetting";

    public static final String MATCH_DEVICE_NAME = "Smart_Heat";

    /**
     * 蓝牙配对信号强度阈值
     */
    public static final int MATCH_DEVICE_RSSI = -90;


    /**
     * 用户名
     */
    public static final String USER_NAME = "YOUR_USER_NAME";

    /**
     * 密码
     */
    public static final String USER_PSW = "YOUR_PASSWORD";

    //帮助与反馈地址
    public static  final String HELP_FEEDBACK_URL = "http://www.sina.com.cn";

    /**
     * 缓存文件夹名
     */
    private static final String CACHR_DIR_NAME = "LoveLight";

    /**
     * 基础缓存文件夹
     */
    public static final String BASE_CACHR_DIR = getBaseCacheDir();

    /**
     * Each cache path calls getBaseCacheDir again during class initialization, so all of them
     * share whichever root is chosen at that moment and end with a slash, e.g. <external
     * storage>/LoveLight/Music/.
     */
    public static final String MUSIC_SAVE_CACHE = getBaseCacheDir() + "Music/";

    /**
     * 重要文档持久化文件保存地址
     */
    public static final String FILE_SAVE_CACHE = getBaseCacheDir() + "saveFile/";

    /**
     * 日志文档持久化文件保存地址
     */
    public static final String LOG_SAVE_CACHE = getBaseCacheDir() + "saveLog/";

    //默认时间格式
    public static final String DEFAULT_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 获取基础缓存地址
     */
    private static String getBaseCacheDir() {
        String baseDir;
        // When SystemUtil reports no SD card, the path falls back to the app's data directory,
        // built from PACKAGE_NAME.
        if (SystemUtil.isExistSD()) {
            baseDir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/" + CACHR_DIR_NAME + "/";
        } else {
            baseDir = "/data/data/" + PACKAGE_NAME + "/" + CACHR_DIR_NAME + "/";
        }
        return baseDir;
    }

    public static final boolean TEST_CONTROL = false;

    public static final int PACKET_RESEND_TIME = 3;

}
