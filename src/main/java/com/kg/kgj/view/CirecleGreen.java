/*
 * Draws one green ring, 3dp wide, centered in the view and sized by its shorter side; it matches
 * Circle except for the color.
 */
package com.kg.kgj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 绿色圆环
 */
public class CirecleGreen extends View {

	// 圆环颜色：绿色
	private static final int RING_COLOR = 0xFF4CB86A;
	private Paint paint;

	public CirecleGreen(Context context) {
		this(context, null);
	}

	public CirecleGreen(Context context, AttributeSet attrs) {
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
		// For example, at density 2 the stroke is 6 px, so an 80 px square view gives radius 40 -
		// 3 = 37 px.
		float radius = Math.min(cx, cy) - paint.getStrokeWidth() / 2;
		if (radius > 0) {
			canvas.drawCircle(cx, cy, radius, paint);
		}
	}
}
