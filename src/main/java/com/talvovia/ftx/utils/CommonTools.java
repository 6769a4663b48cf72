/*
 * Reads screen size from the display metrics, converts dp to px and formats millisecond text as a
 * local date and time.
 */
package com.talvovia.ftx.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通用工具：屏幕尺寸、单位换算、时间格式化。
 */
public class CommonTools {

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕高度（像素）
	 */
	public static int getScreentHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * dp 转成 px
	 */
	public static int dip2px(Context context, int dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel, for example 3 dp at density
		// 1.5 is 4.5 + 0.5, which gives 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 毫秒数（文本）转成 "yyyy-MM-dd HH:mm"，不是数字时返回空字符串
	 */
	public static String getTime(String msText) {
		if (msText == null) {
			return "";
		}
		long ms;
		try {
			// Surrounding spaces are trimmed first, so " 1000 " parses as 1000.
			ms = Long.parseLong(msText.trim());
		} catch (NumberFormatException e) {
			return "";
		}
		// The format uses the device's default time zone, so the same milliseconds print
		// differently across zones.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(new Date(ms));
	}
}
