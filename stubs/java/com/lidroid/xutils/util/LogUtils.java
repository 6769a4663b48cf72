// Stand-in for xUtils 2 (com.lidroid.xutils): static logging helpers that write to android.util.Log,
// tagged with the calling class's simple name.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	private LogUtils() {
	}

	public static void d(String content) {
		Log.d(callerTag(), String.valueOf(content));
	}

	public static void i(String content) {
		Log.i(callerTag(), String.valueOf(content));
	}

	public static void e(String content) {
		Log.e(callerTag(), String.valueOf(content));
	}

	/** Simple name of the class that called d/i/e (stack: callerTag, d/i/e, caller). */
	private static String callerTag() {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		if (stack.length < 3) {
			return "LogUtils";
		}
		String name = stack[2].getClassName();
		name = name.substring(name.lastIndexOf('.') + 1);
		int inner = name.indexOf('$');
		return inner > 0 ? name.substring(0, inner) : name;
	}
}
