/*
 * A GridView that is measured with an unbounded height, so it is as tall as all its rows and does
 * no scrolling of its own.
 */
package com.talvovia.ftx.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView：高度按全部内容测量，用于弹出框等容器中
 */
public class MeetChatGridView extends GridView {

	public MeetChatGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is shifted right by two because the top two bits of a MeasureSpec hold the
		// mode; this gives the largest size that fits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
