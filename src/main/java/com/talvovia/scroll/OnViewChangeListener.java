package com.talvovia.scroll;

/**
 * MyScrollLayout翻页监听
 */
public interface OnViewChangeListener {
	/**
	 * 切换到第view页（从0开始）
	 */
	public void OnViewChange(int view);
}
