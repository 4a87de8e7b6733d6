// Stand-in for AndBase's com.ab.view.wheel.AbWheelView (no registry serves AndBase): a wheel of strings drawn with
// the current one centred over the centre-select drawable. A tap above or below the centre moves by one item, a drag
// moves by one item per item height.
package com.ab.view.wheel;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Keeps a copied item list and a current index clamped into it (0 when the list is empty, which
 * gives empty text), measures five 36dp rows tall plus padding, and draws up to three rows on each
 * side of the current one in gray, with the current one in bold black. Dragging the finger up
 * raises the index, and each change shows at once with no animation. On touch down the parent is
 * asked not to intercept the rest of the gesture.
 */
public class AbWheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private List<String> items = new ArrayList<String>();
	private int currentItem;
	private Drawable centerSelectDrawable;
	private Paint textPaint;
	private int itemHeight;
	private int touchSlop;
	private float downY;
	private float stepY;
	private boolean dragged;

	public AbWheelView(Context context) {
		super(context);
		init(context);
	}

	public AbWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AbWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				getResources().getDisplayMetrics()));
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36,
				getResources().getDisplayMetrics());
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setCenterSelectDrawable(Drawable drawable) {
		centerSelectDrawable = drawable;
		invalidate();
	}

	// Used by AbWheelUtil: the items shown and the one selected.
	void setItems(List<String> items, int current) {
		this.items = new ArrayList<String>(items);
		currentItem = 0;
		setCurrentItem(current);
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (items.isEmpty()) {
			currentItem = 0;
		} else {
			currentItem = Math.max(0, Math.min(items.size() - 1, index));
		}
		invalidate();
	}

	public String getCurrentItemText() {
		return items.isEmpty() ? "" : items.get(currentItem);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize(VISIBLE_ITEMS * itemHeight + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerY = getHeight() / 2;
		if (centerSelectDrawable != null) {
			centerSelectDrawable.setBounds(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2);
			centerSelectDrawable.draw(canvas);
		}
		int half = VISIBLE_ITEMS / 2 + 1;
		float textOffset = -(textPaint.descent() + textPaint.ascent()) / 2;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= items.size()) {
				continue;
			}
			boolean current = i == currentItem;
			textPaint.setColor(current ? Color.BLACK : Color.GRAY);
			textPaint.setTypeface(current ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			canvas.drawText(items.get(i), getWidth() / 2f, centerY + (i - currentItem) * itemHeight + textOffset,
					textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			stepY = downY;
			dragged = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getY() - downY) > touchSlop) {
				dragged = true;
			}
			if (dragged) {
				int steps = (int) ((stepY - event.getY()) / itemHeight);
				if (steps != 0) {
					stepY -= steps * itemHeight;
					setCurrentItem(currentItem + steps);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragged) {
				float centerY = getHeight() / 2f;
				if (event.getY() < centerY - itemHeight / 2f) {
					setCurrentItem(currentItem - 1);
				} else if (event.getY() > centerY + itemHeight / 2f) {
					setCurrentItem(currentItem + 1);
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			return true;
		}
		return super.onTouchEvent(event);
	}
}
