/*
 * Tells whether external storage is mounted for reading and writing by comparing its state with
 * MEDIA_MOUNTED.
 */
package com.dorravik.libs.utils;

import android.os.Environment;

public class SystemUtil {
    /**
     * 是否有可读写的SD卡
     */
    public static boolean isExistSD() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
