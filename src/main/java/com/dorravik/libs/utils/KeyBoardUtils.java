package com.dorravik.libs.utils;

import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 键盘工具类
 */
public class KeyBoardUtils {
	/**
	 * 打开软键盘
	 *
	 * @param mEditText 输入框
	 * @param mContext  上下文
	 */
	public static void openKeybord(EditText mEditText, Context mContext) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// showSoftInput only takes effect when the EditText can hold input focus; the toggle asks
		// for the keyboard only when it did not, since a toggle would hide one just shown.
		if (!imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED)) {
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	/**
	 * 关闭软键盘
	 *
	 * @param mEditText 输入框
	 * @param mContext  上下文
	 */
	public static void closeKeybord(EditText mEditText, Context mContext) {
		Log.i("1111111", "closeKeybord");
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Uses the window token of the EditText, so the view must be attached to a window for the
		// hide to apply.
		imm.hideSoftInputFromWindow(mEditText.getApplicationWindowToken(), 0);
	}
}
