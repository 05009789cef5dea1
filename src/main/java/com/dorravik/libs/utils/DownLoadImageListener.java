/*
 * Callback interface taking a success flag and a save path.
 */
package com.dorravik.libs.utils;

public interface DownLoadImageListener {
    void onImageDownload(boolean isDownLoadSuccess,String savePath);
}
