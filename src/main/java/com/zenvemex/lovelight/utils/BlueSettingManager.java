/*
 * Stores whether the light is connected and passes each change to one registered callback.
 * BluetoothLeService calls setConnect from its GATT callbacks; the flag changes at once, and the
 * callback runs later on the main thread.
 */
package com.zenvemex.lovelight.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Holds the connection state that BluetoothLeService reports and tells the registered callback on
 * the main thread.
 */
public class BlueSettingManager {
    private static BlueSettingManager instance;

    private boolean mIsConnect = false;
    private BlueSettingManagerCallback mCallback;
    /**
     * Bound to the main looper, so callbacks run there whatever thread calls setConnect.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public static void initial(Context context) {
        instance = new BlueSettingManager();
    }

    public static BlueSettingManager getInstance() {
        return instance;
    }

    public boolean isConnect() {
        return mIsConnect;
    }

    public void setConnect(final boolean isConnect) {
        // Set before posting, so isConnect already returns the new value while the callback is
        // still pending.
        mIsConnect = isConnect;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The callback is read when the post runs, so one unregistered in between is not
                // told.
                if (mCallback != null) {
                    mCallback.onConnectionStateChange(isConnect);
                }
            }
        });
    }

    public void registerCallback(BlueSettingManagerCallback callback) {
        // Only one callback is held; registering replaces the previous one.
        mCallback = callback;
    }

    public void unRegisterCallback(BlueSettingManagerCallback callback) {
        // An old owner unregistering cannot remove a newer callback.
        if (mCallback == callback) {
            mCallback = null;
        }
    }
}
