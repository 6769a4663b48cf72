/*
 * Custom View that draws a white line chart: a y axis with six ticks labelled 5 through 30 and an
 * arrowhead, an x axis, one dot per value, and segments joining neighbouring dots. setVars
 * computes all geometry from the given width and height and stores the list; onDraw reads these
 * values, so setVars must run before the first draw. The geometry lives in static fields, so every
 * LineView in the process uses the most recent setVars call. When the points need more width than
 * the visible area, onDraw widens its own layout so a scrolling parent can reveal them.
 */
package com.talvovia.ftx.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.List;

@SuppressLint("DrawAllocation")
public class LineView extends View {
	Paint mPaint = new Paint();
	
	private static int x_point; // 坐标原点X
	private static int y_point; // 坐标原点Y
	private static int y_len; // y轴长度
	private static int y_kedu; // y轴刻度
	private static int y_text_marginright; // y轴数字距离Y轴距离
	
	private static int x_show_w; // X轴显示长度（超过长度可以左滑）
	private static int x_kedu; // X轴刻度间距
	
	private static List<Float> val_list; // 要显示的值
	private static int point_w;//点的半径

	private MinfoUtils mfu;
	Context con;

	public LineView(Context context) {
		super(context);
		con = context;
		mfu = new MinfoUtils(con);
	}

	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		con = context;
		mfu = new MinfoUtils(con);
	}

	public LineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		con = context;
		mfu = new MinfoUtils(con);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		
		mPaint.setColor(0xffffffff);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(3);
		canvas.drawLine(x_point, y_point, x_point, y_point - y_len, mPaint);// y
		for (int i = 1; i <= 6; i++) {
			canvas.drawLine(x_point, y_point - y_kedu * i, x_point - 5,
					y_point - y_kedu * i, mPaint);// y
			try {
				String str_k = "";
				if (i == 1) {
					str_k = "5";
				} else if (i == 2) {
					str_k = "10";
				} else if (i == 3) {
					str_k = "15";
				} else if (i == 4) {
					str_k = "20";
				} else if (i == 5) {
					str_k = "25";
				} else {
					str_k = "30";
				}
				canvas.drawText(str_k, x_point - y_text_marginright, y_point
						- (y_kedu * i) + 5, mPaint);
			} catch (Exception e) {
			}
		}
		canvas.drawLine(x_point, y_point - y_len, x_point - 3, y_point - y_len
				+ 8, mPaint);// >
		canvas.drawLine(x_point, y_point - y_len, x_point + 3, y_point - y_len
				+ 8, mPaint);// <
		int val_num = val_list.size();
		// The x axis spans at least the visible width, or the full run of points when that run is
		// wider.
		if ((x_kedu * val_num) < x_show_w) {
			canvas.drawLine(x_point, y_point, x_show_w + x_point, y_point,
					mPaint);
		} else {
			canvas.drawLine(x_point, y_point, x_point + (x_kedu * val_num),
					y_point, mPaint);
		}
		for (int j = 0; j < val_num; j++) {
			canvas.drawCircle(x_point + x_kedu * j, y_point
					- getY(val_list.get(j)), point_w, mPaint);
			if (j > 0) {
				canvas.drawLine(x_point + (x_kedu * (j - 1)), y_point
						- getY(val_list.get(j - 1)), x_point + (x_kedu * j),
						y_point - getY(val_list.get(j)), mPaint);
			}
		}
		if ((x_kedu * val_num) > x_show_w) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(x_point + (x_kedu * val_num),
					RelativeLayout.LayoutParams.MATCH_PARENT);
			setLayoutParams(lp);
		}
	}

	private float getY(float val) {
		// Maps a value to pixels above the origin so that 30 lands on the sixth tick. With y_kedu
		// at 50, a value of 10 gives 6 * 10 * 50 / 30 = 100, exactly the second tick, which is
		// labelled 10.
		return 6 * val * y_kedu /30 ;
	}
	
	public void setVars(int sw,int sh,List<Float> list) {
		x_point = mfu.dip2px(con, 30);
		y_point = sh - mfu.dip2px(con, 20);
		y_len = sh - mfu.dip2px(con, 40);
		// The six tick intervals share the axis length minus a margin, which keeps the top tick
		// below the arrowhead drawn at the end of the axis.
		y_kedu = (y_len - mfu.dip2px(con, 40)) / 6;
		y_text_marginright = mfu.dip2px(con, 20);
		x_show_w = sw - x_point;
		x_kedu = mfu.dip2px(con, 10);
		point_w=mfu.dip2px(con, 3);
		val_list=list;
	}
}
