/*
 * Wraps android.util.Log behind one public, mutable static threshold, LOG_LEVEL, which every
 * method checks before writing and which all callers in the process share. Levels run 0 for print,
 * 1 verbose, 2 debug, 3 info, 4 warn and 5 error. A call writes only when LOG_LEVEL is at or below
 * its own level, so raising LOG_LEVEL silences the lower levels. Overloads without a tag use the
 * fixed tag QQLog.
 */
package com.tencent.qphone.base.util;

import android.util.Log;

/**
 * 日志输出类
 *
 */
public class QLog {
	
	/**默认标签*/
	private static final String LOG_TAG = "QQLog";
	
	/**日志等级*/
	public static int LOG_LEVEL = 1;
	
	/**
	 * 输出 VERBOSE 等级的日志，等日志包括VERBOSE，DEBUG，INFO，WARN和ERROR
	 * @param tag 标签
	 * @param msg 字符串
	 */
	public static void v(String tag, String msg) {
		// At the default LOG_LEVEL of 1 verbose output is on; setting it to 2 or higher drops it.
		if (LOG_LEVEL <= 1) {
			Log.v(tag, msg);
		}
	}
	
	/**
	 * 输出 VERBOSE 等级的日志，等日志包括VERBOSE，DEBUG，INFO，WARN和ERROR
	 * @param tag 标签
	 * @param msg 字符串
	 * @param tr 异常
	 */
	public static void v(String tag, String msg, Throwable tr) {
		if (LOG_LEVEL <= 1) {
			Log.v(tag, msg, tr);
		}
	}
	
	/**
	 * 输出 VERBOSE 等级的日志，等日志包括VERBOSE，DEBUG，INFO，WARN和ERROR
	 * @param msg 字符串
	 */
	public static void v(String msg) {
		// Tagless overloads delegate to the tagged form, so the same threshold check applies.
		v(LOG_TAG, msg);
	}
	
	/**
	 * 输出 DEBUG 等级的日志，等日志包括DEBUG，INFO，WARN和ERROR
	 * @param tag 标签
	 * @param msg 字符串
	 */
	public static void d(String tag, String msg) {
		// Debug output needs LOG_LEVEL of 2 or less, so it is on at the default.
		if (LOG_LEVEL <= 2) {
			Log.d(tag, msg);
		}
	}
	
	/**
	 * 输出 DEBUG 等级的日志，等日志包括DEBUG，INFO，WARN和ERROR
	 * @param tag 标签
	 * @param msg 字符串
	 * @param tr 异常
	 */
	public static void d(String tag, String msg, Throwable tr) {
		if (LOG_LEVEL <= 2) {
			Log.d(tag, msg, tr);
		}
	}
	
	/**
	 * 输出 DEBUG 等级的日志，等日志包括DEBUG，INFO，WARN和ERROR
	 * @param msg 字符串
	 */
	public static void d(String msg) {
		d(LOG_TAG, msg);
	}
	
	/**
	 * 输出 INFO 等级的日志，等日志包括INFO，WARN和ERROR
	 * @param tag 标签
	 * @param msg 字符串
	 */
	public static void i(String tag, String msg) {
		if (LOG_LEVEL <= 3) {
			Log.i(tag, msg);
		}
	}
	
	/**
	 * 输出 INFO 等级的日志，等日志包括INFO，WARN和ERROR
	 * @param tag 标签
	 * @param msg 字符串
	 * @param tr 异常
	 */
	public static void i(String tag, String msg, Throwable tr) {
		if (LOG_LEVEL <= 3) {
			Log.i(tag, msg, tr);
		}
	}
	
	/**
	 * 输出 INFO 等级的日志，等日志包括INFO，WARN和ERROR
	 * @param msg 字符串
	 */
	public static void i(String msg) {
		i(LOG_TAG, msg);
	}
	
	/**
	 * 输出 WARN 等级的日志，等日志包括WARN和ERROR
	 * @param tag 标签
	 * @param msg 字符串
	 */
	public static void w(String tag, String msg) {
		if (LOG_LEVEL <= 4) {
			Log.w(tag, msg);
		}
	}
	
	/**
	 * 输出 WARN 等级的日志，等日志包括WARN和ERROR
	 * @param tag 标签
	 * @param msg 字符串
	 * @param tr 异常
	 */
	public static void w(String tag, String msg, Throwable tr) {
		if (LOG_LEVEL <= 4) {
			Log.w(tag, msg, tr);
		}
	}
	
	/**
	 * 输出 WARN 等级的日志，等日志包括WARN和ERROR
	 * @param msg 字符串
	 */
	public static void w(String msg) {
		w(LOG_TAG, msg);
	}
	
	/**
	 * 输出 ERROR 等级的日志，只有ERROR
	 * @param tag 标签
	 * @param msg 字符串
	 */
	public static void e(String tag, String msg) {
		// Error output is dropped only when LOG_LEVEL is set above 5.
		if (LOG_LEVEL <= 5) {
			Log.e(tag, msg);
		}
	}
	
	/**
	 * 输出 ERROR 等级的日志，只有ERROR
	 * @param tag 标签
	 * @param msg 字符串
	 * @param tr 异常
	 */
	public static void e(String tag, String msg, Throwable tr) {
		if (LOG_LEVEL <= 5) {
			Log.e(tag, msg, tr);
		}
	}
	
	/**
	 * 输出 ERROR 等级的日志，只有ERROR
	 * @param msg 字符串
	 */
	public static void e(String msg) {
		e(LOG_TAG, msg);
	}
	
	/**
	 * 以 ERROR 等级输出日志及异常栈
	 * @param msg 异常栈输出
	 * @param tr 异常
	 */
	public static void t(String msg, Throwable tr) {
		// Uses the ERROR threshold under the fixed tag, so the stack trace of tr is written
		// whenever errors are.
		e(LOG_TAG, msg, tr);
	}
	
	/**
	 * 调试输出代替System.out.println
	 * @param msg 字符串
	 */
	public static void print(Object msg) {
		// Only level 0 enables print, so it is off at the default of 1, and it goes to standard
		// output rather than to Log.
		if (LOG_LEVEL <= 0) {
			System.out.println(msg);
		}
	}
	
}
