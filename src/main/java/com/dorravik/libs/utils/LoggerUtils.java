/*
 * Gates Android log calls and standard output behind one public static threshold, LEVEL, so
 * changing it anywhere affects every later call. Each plain method writes only when LEVEL is
 * greater than its own constant. Each exception variant first checks the same condition, formats
 * the exception's class and message through getExceptionInfo, and passes the text to the matching
 * plain method, which checks again.
 */
package com.dorravik.libs.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志工具
 * 
 *
 */
public class LoggerUtils {

	// 日志输出级别
	public static final int VERBOSE = 1;

	public static final int DEBUG = 2;

	public static final int INFO = 3;

	public static final int WARN = 4;

	public static final int ERROR = 5;
	
	/**
	 * With the default LEVEL of 7 every method writes, since 7 exceeds all six constants. At LEVEL
	 * 4 only v, d and i pass (4 > 3 but not 4 > 4), and at LEVEL 1 nothing is written.
	 */
	public static final int OUT = 6;
	
	// 当前级别，只输出比它低的级别
	public static int LEVEL = 7;

	public static String getExceptionInfo(Exception e) {
		// String.valueOf on a Class gives text such as "class java.io.IOException". A null message
		// is appended as the word null, because string concatenation converts it.
		return "异常类型=="+String.valueOf(e.getClass())+"====="+e.getMessage();
	}
	
	public static String getExceptionInfo(String prefixInfo,Exception e) {
			// Same format as the one-argument form, with prefixInfo and a separator placed in
			// front.
			return prefixInfo+ "====异常类型=="+String.valueOf(e.getClass())+"====="+e.getMessage();
	}


	// ******************* INFO
	// *******************************************************************
	public static void i(String tag, String msg) {
		if (LEVEL > INFO) {
			Log.i(tag, msg);
		}
	}

	// *******************
	// VERB===========================================================

	public static void v(String tag, String msg) {
		if (LEVEL > VERBOSE) {
			Log.v(tag, msg);
		}
	}

	// *******************
	// DEBUG===========================================================

	public static void d(String tag, String msg) {
		if (LEVEL > DEBUG) {
			Log.d(tag, msg);
		}
	}

	// *******************
	// WARNING========================================================

	public static void w(String tag, String msg) {
		if (LEVEL > WARN) {
			Log.w(tag, msg);
		}
	}

	// *******************
	// ERROR========================================================

	public static void e(String tag, String msg) {
		if (LEVEL > ERROR) {
			Log.e(tag, msg);
		}
	}

	// ******************* INFO +++++ EXECEPTION
	// ***********************************************************

	public static void iE(String tag, Exception e) {
		if (LEVEL > INFO) {
			// The outer check repeats the one inside i, so the message string is built only when
			// it would be written.
			LoggerUtils.i(tag, getExceptionInfo(e));
		}
	}
	
	public static void iE(String tag,String prefixInfo, Exception e) {
		if (LEVEL > INFO) {
			// TextUtils.isEmpty is true for both null and "", so either one falls back to the
			// unprefixed format instead of printing a leading null.
			if (TextUtils.isEmpty(prefixInfo)) {
				iE(tag, e);
			} else {
				LoggerUtils.i(tag, getExceptionInfo(prefixInfo,e));
			}
		}
	}

	// ******************* VERB +++++ EXECEPTION
	// ***********************************************************

	public static void vE(String tag, Exception e) {
		if (LEVEL > VERBOSE) {
			LoggerUtils.v(tag, getExceptionInfo(e));
		}
	}
	
	public static void vE(String tag,String prefixInfo, Exception e) {
		if (LEVEL > VERBOSE) {
			if (TextUtils.isEmpty(prefixInfo)) {
				vE(tag, e);
			} else {
				LoggerUtils.v(tag, getExceptionInfo(prefixInfo,e));
			}
		}
	}
	
	
	
	public static void dE(String tag, Exception e) {
		if (LEVEL > DEBUG) {
			LoggerUtils.d(tag, getExceptionInfo(e));
		}
	}
	
	
	public static void dE(String tag,String prefixInfo, Exception e) {
		if (LEVEL > DEBUG) {
			if (TextUtils.isEmpty(prefixInfo)) {
				dE(tag, e);
			} else {
				LoggerUtils.d(tag, getExceptionInfo(prefixInfo,e));
			}
		}
	}

	// ******************* WARNING +++++ EXECEPTION
	// ***********************************************************

	public static void wE(String tag, Exception e) {
		if (LEVEL > WARN) {
			LoggerUtils.w(tag, getExceptionInfo(e));
		}
	}
	
	
	public static void wE(String tag,String prefixInfo, Exception e) {
		if (LEVEL > WARN) {
			if (TextUtils.isEmpty(prefixInfo)) {
				wE(tag, e);
			} else {
				LoggerUtils.w(tag, getExceptionInfo(prefixInfo,e));
			}
		}
	}
	

	// ******************* ERROR +++++ EXECEPTION
	// ***********************************************************

	public static void eE(String tag, Exception e) {
		if (LEVEL > ERROR) {
			LoggerUtils.e(tag, getExceptionInfo(e));
		}
	}
	
	public static void eE(String tag,String prefixInfo, Exception e) {
		if (LEVEL > ERROR) {
			if (TextUtils.isEmpty(prefixInfo)) {
				eE(tag, e);
			} else {
				LoggerUtils.e(tag, getExceptionInfo(prefixInfo,e));
			}
		}
	}
	

	/**
	 * 标准输出
	 * 
	 */
	public static void out(String msg) {
		if (LEVEL > OUT) {
			// Goes to System.out rather than android.util.Log, so no tag is attached.
			System.out.println(msg);
		}
	}
	
	/**
	 * 将异常信息打印到标准输出
	 * 
	 */
	public static void outE(Exception e) {
		if (LEVEL > OUT) {
			System.out.println(getExceptionInfo(e));
		}
	}

}
