// Stand-in for android-wheel's kankan.wheel.widget.WheelView (no registry serves this version): draws the visible
// items of its adapter with the current one centred and highlighted. A tap above or below the centre moves by one
// item, a drag moves by one item per item height; changes are reported to the changing listeners.
package kankan.wheel.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends View {

	private ArrayWheelAdapter<String> adapter;
	private int visibleItems = 5;
	private int currentItem;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint textPaint;
	private Paint bandPaint;
	private int itemHeight;
	private int touchSlop;
	private float downY;
	private float stepY;
	private boolean dragged;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				getResources().getDisplayMetrics()));
		bandPaint = new Paint();
		bandPaint.setColor(0x22000000);
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36,
				getResources().getDisplayMetrics());
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * The type is narrowed to ArrayWheelAdapter<String> in this stub, while android-wheel's
	 * WheelView takes any wheel view adapter.
	 */
	public void setViewAdapter(ArrayWheelAdapter<String> adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An out-of-range index is clamped here to the first or last item, and with no adapter or no
	 * items it is still stored and reported, while android-wheel's WheelView ignores such an index
	 * unless the wheel is cyclic, where it wraps, and does nothing when there are no items.
	 */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count > 0) {
			index = Math.max(0, Math.min(count - 1, index));
		}
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize(visibleItems * itemHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerY = getHeight() / 2;
		canvas.drawRect(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2, bandPaint);
		int count = itemsCount();
		int half = visibleItems / 2 + 1;
		float textOffset = -(textPaint.descent() + textPaint.ascent()) / 2;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= count) {
				continue;
			}
			boolean current = i == currentItem;
			textPaint.setColor(current ? Color.BLACK : Color.GRAY);
			textPaint.setTypeface(current ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			float y = centerY + (i - currentItem) * itemHeight + textOffset;
			canvas.drawText(adapter.getItemText(i).toString(), getWidth() / 2f, y, textPaint);
		}
	}

	/**
	 * Moves straight from item to item with no fling or animated settling, while android-wheel's
	 * WheelView scrolls smoothly, flings, settles on the nearest item and tells scrolling
	 * listeners when scrolling starts and ends.
	 */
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
