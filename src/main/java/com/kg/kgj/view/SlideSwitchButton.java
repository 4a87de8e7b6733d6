/*
 * Draws a pill-shaped switch whose track color and thumb side follow a boolean status. A click
 * flips the status, redraws, and reports 1 or 0 to the listener; setStatus changes it without
 * reporting.
 */
package com.kg.kgj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击在开、关之间切换。开时滑块在右边，底色为绿色
 */
public class SlideSwitchButton extends View {

	// 开关状态：1开 0关
	private static final int SWITCH_ON = 1;
	private static final int SWITCH_OFF = 0;

	private static final int COLOR_ON = 0xFF4CB86A;
	private static final int COLOR_OFF = 0xFFCCCCCC;

	/**
	 * false is off: gray track, thumb on the left.
	 */
	private boolean status = false;
	private OnSwitchChangedListener onSwitchChangedListener;
	private Paint paint;
	private RectF rect = new RectF();
	private float density;

	/**
	 * 开关状态改变的监听
	 */
	public interface OnSwitchChangedListener {
		/**
		 * @param obj
		 *            被点击的开关
		 * @param status
		 *            新状态：1开 0关
		 */
		public void onSwitchChanged(SlideSwitchButton obj, int status);
	}

	public SlideSwitchButton(Context context) {
		this(context, null);
	}

	public SlideSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		paint = new Paint();
		paint.setAntiAlias(true);
		// Clickable, so taps reach performClick, which does the toggling.
		setClickable(true);
	}

	public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
		onSwitchChangedListener = listener;
	}

	/**
	 * 设置开关状态，不通知监听
	 */
	public void setStatus(boolean on) {
		// Also skips the listener when the value is unchanged, since nothing is reported at all.
		status = on;
		invalidate();
	}

	@Override
	public boolean performClick() {
		// 点击切换状态并通知监听
		status = !status;
		invalidate();
		if (onSwitchChangedListener != null) {
			onSwitchChangedListener.onSwitchChanged(this, status ? SWITCH_ON : SWITCH_OFF);
		}
		// super.performClick then runs any OnClickListener, after the new state has already been
		// drawn-requested and reported.
		return super.performClick();
	}

	/**
	 * resolveSize keeps the 50x30dp default unless the parent's spec is EXACTLY or a smaller
	 * AT_MOST. For example, at density 3 the default is 150 x 90 px.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 默认大小50dp x 30dp
		int width = resolveSize((int) (50 * density), widthMeasureSpec);
		int height = resolveSize((int) (30 * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth();
		float height = getHeight();
		// Half the height makes the track ends semicircles and also gives the thumb's vertical
		// center.
		float radius = height / 2;
		// 底
		paint.setColor(status ? COLOR_ON : COLOR_OFF);
		rect.set(0, 0, width, height);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// 滑块
		float margin = 2 * density;
		// The thumb is inset by 2dp. For example, 60 px tall at density 2 gives radius 30 and
		// thumb radius 30 - 4 = 26.
		float thumbRadius = radius - margin;
		// The thumb center sits one track radius from the chosen end. For example, at 100x60 px it
		// is at x 70 when on and x 30 when off.
		float cx = status ? width - radius : radius;
		paint.setColor(0xFFFFFFFF);
		canvas.drawCircle(cx, radius, thumbRadius, paint);
	}
}
