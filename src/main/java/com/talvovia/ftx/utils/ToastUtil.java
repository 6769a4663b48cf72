/*
 * Shows a short toast, or nothing when the context is null.
 */
package com.talvovia.ftx.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示框
 */
public class ToastUtil {

	public static void showToast(Context context, String msg) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
