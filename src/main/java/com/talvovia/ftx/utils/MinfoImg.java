/*
 * Sizes views in proportion to a 640x1136 design: getScaleSize converts design pixels to screen
 * pixels, getNewSize takes a share of the screen height, and addImg applies a width and height to
 * a view.
 */
package com.talvovia.ftx.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * 图片尺寸适配：界面按640x1136的设计图绘制，按当前屏幕等比缩放。
 */
public class MinfoImg {
	private Context context;

	public MinfoImg(Context context) {
		this.context = context;
	}

	/**
	 * 设置控件的宽高（像素）
	 */
	public void addImg(View v, int w, int h) {
		if (v == null) {
			return;
		}
		ViewGroup.LayoutParams params = v.getLayoutParams();
		if (params == null) {
			// A view that has no layout params yet gets new plain ViewGroup params.
			params = new ViewGroup.LayoutParams(w, h);
		} else {
			params.width = w;
			params.height = h;
		}
		v.setLayoutParams(params);
	}

	/**
	 * 设计尺寸换算成屏幕尺寸：design*screen/base（整数运算，截断）。
	 * 例如宽度 getScaleSize(228, 640, 720) = 256，高度 getScaleSize(61, 1136, sh)。
	 */
	public int getScaleSize(int design, int base, int screen) {
		// A zero base returns the design size unscaled instead of dividing by zero.
		if (base == 0) {
			return design;
		}
		// Multiplying before dividing keeps the integer precision that dividing first would lose.
		return design * screen / base;
	}

	/**
	 * 屏幕宽度（像素）
	 */
	public int getScreenWidth() {
		return getMetrics().widthPixels;
	}

	/**
	 * 屏幕高度（像素）
	 */
	public int getScreenHeight() {
		return getMetrics().heightPixels;
	}

	/**
	 * 按屏幕高度取间距：屏幕高度的 tenths/10，平均分给 parts 份，截断取整。
	 * 例如 getNewSize(1136, 1.5, 2)：1136的15%分成上下两份，每份85像素；
	 * getNewSize(1136, 1.7, 2) = 96。
	 */
	public int getNewSize(int sh, double tenths, int parts) {
		// A parts value of 0 or less is treated as 1, so the whole share goes to one part.
		if (parts <= 0) {
			parts = 1;
		}
		return (int) (sh * tenths / 10 / parts);
	}

	private DisplayMetrics getMetrics() {
		return context.getResources().getDisplayMetrics();
	}
}
