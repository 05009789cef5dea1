/*
 * Shows one Toast at a time through a lazily created singleton, so rapid calls leave only the
 * latest message on screen.
 */
package com.dorravik.libs.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts; a new toast replaces the one still showing.
 */
public class ToastUtils {
    private static ToastUtils instance;
    private Toast mToast;

    public static synchronized ToastUtils getInstance() {
        if (instance == null) {
            instance = new ToastUtils();
        }
        return instance;
    }

    public void showToast(Context context, String text) {
        if (mToast != null) {
            // Cancelling the previous toast keeps messages from queueing behind each other.
            mToast.cancel();
        }
        // The application context keeps mToast from holding the calling activity.
        mToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public void showToast(Context context, int textId) {
        showToast(context, context.getString(textId));
    }
}
