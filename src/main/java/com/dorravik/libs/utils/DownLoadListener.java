/*
 * Callback interface receiving a new width and height pair.
 */
package com.dorravik.libs.utils;

public interface DownLoadListener {
    /**
     * 大小改变
     */
    void onSizeChangedListener(int w,int h);
}
