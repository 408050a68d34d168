/*
 * Logs any object at info level; String.valueOf turns a null message into the text "null".
 */
package com.zalneren.freebook.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class L {
	public static void i(String tag, Object msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
