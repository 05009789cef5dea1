package com.zenvemex.lovelight.utils;

import android.content.Context;

/**
 * Local user cache; the app only initialises it.
 */
public class LocalUserCacheManager {
    private static Context mContext;

    public static void initial(Context context) {
        // The application context keeps this static from holding an activity.
        mContext = context.getApplicationContext();
    }
}
