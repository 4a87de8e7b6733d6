/*
 * Draws a ring, an arc from 12 o'clock sized by progress/max, and the integer percent centered
 * inside. setProgress stores the value, redraws, and tells the listener; the listener also gets
 * onComplete whenever progress is at or past a positive max.
 */
package com.kg.kgj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：灰色底环上画进度弧，中间显示百分比
 */
public class AbCircleProgressBar extends View {

	/**
	 * Defaults to 100, so progress reads as a percentage until setMax is called.
	 */
	private int max = 100;
	private int progress = 0;
	private Paint ringPaint;
	private Paint progressPaint;
	private Paint textPaint;
	/**
	 * Reused on every frame so onDraw allocates no rectangle.
	 */
	private RectF oval = new RectF();
	private AbOnProgressListener mAbOnProgressListener;

	/**
	 * 进度监听
	 */
	public interface AbOnProgressListener {
		// 进度改变
		public void onProgress(int progress);

		// 进度达到最大值
		public void onComplete();
	}

	public AbCircleProgressBar(Context context) {
		this(context, null);
	}

	public AbCircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		ringPaint = new Paint();
		ringPaint.setAntiAlias(true);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(6 * density);
		ringPaint.setColor(0xFFDDDDDD);
		// Copying ringPaint gives the arc the same antialiasing, stroke style and width, so it
		// lies exactly over the ring; only the color differs.
		progressPaint = new Paint(ringPaint);
		progressPaint.setColor(0xFFD8AE4E);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(0xFF333333);
		textPaint.setTextSize(18 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAbOnProgressListener(AbOnProgressListener listener) {
		mAbOnProgressListener = listener;
	}

	public void setMax(int max) {
		// Neither max nor progress is clamped, so progress past max shows a percent over 100.
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
		if (mAbOnProgressListener != null) {
			mAbOnProgressListener.onProgress(progress);
			// Fires on every call at or past max, so setProgress(100) twice gives two onComplete
			// calls. The max > 0 check stops a zero or negative max from counting as done.
			if (max > 0 && progress >= max) {
				mAbOnProgressListener.onComplete();
			}
		}
	}

	// 百分比，最大值为0时为0
	private int getPercent() {
		if (max <= 0) {
			return 0;
		}
		// Widened to long so progress * 100 cannot overflow an int. Integer division floors the
		// result, e.g. progress 2 of max 3 gives 66.
		return (int) ((long) progress * 100 / max);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Half the stroke is subtracted so the stroke stays inside the view. For example, 100x80
		// px with a 6 px stroke gives radius 40 - 3 = 37.
		float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth() / 2;
		if (radius <= 0) {
			return;
		}
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawCircle(cx, cy, radius, ringPaint);
		// 从顶部顺时针画进度
		canvas.drawArc(oval, -90, 360f * getPercent() / 100, false, progressPaint);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// ascent is negative and descent is positive, so subtracting their average from cy centers
		// the glyphs vertically. For example, ascent -20 and descent 6 put the baseline 7 px below
		// cy.
		float baseline = cy - (fm.ascent + fm.descent) / 2;
		canvas.drawText(getPercent() + "%", cx, baseline, textPaint);
	}
}
