package com.zenvemex.lovelight;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the tab fragments: each sends its commands to the light through the hosting activity.
 */
public abstract class BaseFragment extends Fragment {
	protected Activity parentActivity;
	protected View inflaterView;
	private IFragmentCallback mCallback;

	/**
	 * The activity must implement IFragmentCallback.
	 */
	public void setCallback(Activity activity) {
		// Throws ClassCastException when the activity does not implement IFragmentCallback.
		mCallback = (IFragmentCallback) activity;
	}

	public IFragmentCallback getCallback() {
		return mCallback;
	}

	/**
	 * Each tab fragment decides how its command bytes are passed on.
	 */
	public abstract void sendCmd(byte[] data);
}
