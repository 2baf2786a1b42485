/*
 * Logs at error level only in debug mode.
 */
package com.zaltevel.cloudtree.utils;

import android.util.Log;

import com.zaltevel.cloudtree.untils.cst.CST;

public class LogUtil {

	/** 调试模式(CST.DEBUG_MODEL)下输出错误级日志 */
	public static void LogE(String tag, String msg) {
		if (CST.DEBUG_MODEL) {
			// String.valueOf turns a null message into the text null.
			Log.e(tag, String.valueOf(msg));
		}
	}
}
