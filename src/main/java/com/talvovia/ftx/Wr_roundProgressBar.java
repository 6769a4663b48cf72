/*
 * Draws a grey ring, a coloured arc for progress out of max (100) and the whole percentage in the
 * centre, all sized from the smaller padded side. setProgress clamps the value and asks for a
 * redraw from any thread; onDraw reads the value once per frame.
 */
package com.talvovia.ftx;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形下载进度条：灰色圆环，上面按进度（0-100）画一段圆弧，中间显示百分比。
 * setProgress可以在下载线程中调用（用postInvalidate重绘）。
 */
public class Wr_roundProgressBar extends View {
	private Paint paint = new Paint();
	private RectF oval = new RectF();

	private int roundColor = 0xFFDDDDDD;// 圆环颜色
	private int progressColor = 0xFF2EA7E0;// 进度颜色
	private int textColor = 0xFF2EA7E0;// 文字颜色
	private int max = 100;
	/**
	 * volatile because setProgress may write it on a worker thread while onDraw reads it on the UI
	 * thread.
	 */
	private volatile int progress = 0;

	public Wr_roundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置进度（0-100），可在非UI线程调用
	 */
	public void setProgress(int progress) {
		// Out-of-range values are clamped, for example 150 becomes 100 and -5 becomes 0.
		if (progress < 0) {
			progress = 0;
		}
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		int size = Math.min(w, h);
		if (size <= 0) {
			return;
		}
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		// For a 240 px square the stroke is 20 px and the radius is 110 px, so the whole stroke
		// stays inside the square.
		float strokeWidth = Math.max(2f, size / 12f);
		float radius = size / 2f - strokeWidth / 2f;

		// 圆环
		paint.reset();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(cx, cy, radius, paint);

		// 进度圆弧，从顶部顺时针
		int p = progress;
		paint.setColor(progressColor);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// Starting at -90 degrees puts the start at the top; progress 25 sweeps 90 degrees
		// clockwise.
		canvas.drawArc(oval, -90, 360f * p / max, false, paint);

		// 百分比
		paint.reset();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(textColor);
		paint.setTextSize(size / 4f);
		paint.setTextAlign(Paint.Align.CENTER);
		String text = (p * 100 / max) + "%";
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Offsetting the baseline by half of ascent plus descent centres the text vertically on
		// cy.
		canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2f, paint);
	}
}
