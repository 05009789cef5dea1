package com.zenvemex.lovelight.utils;

/**
 * Told when the light connects (true) or disconnects (false).
 */
public interface BlueSettingManagerCallback {
    /**
     * Called on the main thread, through BlueSettingManager's handler.
     */
    void onConnectionStateChange(boolean paramBoolean);
}
