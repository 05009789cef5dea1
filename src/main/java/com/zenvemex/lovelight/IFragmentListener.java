package com.zenvemex.lovelight;

/**
 * @ClassName: IFragmentListener 
 * @Description: MainActivity通知Fragment是否更新或者做一些恢复的相关操作
 */
public interface IFragmentListener {

	/**
	 * Receives the mode byte; MainActivity passes -1 when the mode is cleared.
	 */
	public void setType(byte type);
}
