package com.zenvemex.lovelight;

/**
 * @ClassName: IFragmentCallback
 * @Description: Fragment通知MainActivity的接口
 */
public interface IFragmentCallback {
	/**
	 * Sends raw command bytes through the hosting activity toward the BLE service.
	 */
	void writeCmd(byte[] data);
}
