/*
 * A view that draws one antialiased gold ring, 3dp wide, centered and sized by the shorter of its
 * width and height.
 */
package com.kg.kgj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 金色圆环
 */
public class Circle extends View {

	// 圆环颜色：金色
	private static final int RING_COLOR = 0xFFD8AE4E;
	private Paint paint;

	public Circle(Context context) {
		this(context, null);
	}

	public Circle(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(RING_COLOR);
		// 圆环宽度3dp
		paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// A stroke is centered on its path, so half its width is subtracted to keep the ring
		// inside the bounds. A view too small for the stroke draws nothing.
		float radius = Math.min(cx, cy) - paint.getStrokeWidth() / 2;
		if (radius > 0) {
			canvas.drawCircle(cx, cy, radius, paint);
		}
	}
}
