/*
 * Custom view that draws a 3x3 grid of points and records the order in which a finger touches
 * them. onSizeChanged lays out the nine centres, and onTouchEvent collects point indexes into
 * selected while a gesture is active. onDraw renders lines and highlighted points from that same
 * list. When the finger lifts, the indexes are joined into a string and passed to the listener.
 * Storing, comparing and clearing the saved string go through the SharedPreferences helpers.
 */
package com.kg.kgj.lock;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码。手指划过的点按顺序连成线，抬起时把点的序号（0-8，用","连接，如"0,1,2,5,8"）
 * 交给OnCompleteListener。手势密码保存在SharedPreferences "handXML" 的 "password" 里。
 */
public class LocusPassWordView extends View {

	private static final String PREFS_NAME = "handXML";
	private static final String KEY_PASSWORD = "password";

	private static final int COLOR_NORMAL = 0xFFCCCCCC;
	private static final int COLOR_SELECTED = 0xFFD8AE4E;

	// 九个点的圆心
	private float[] pointX = new float[9];
	/**
	 * Both coordinate arrays stay zero until the first onSizeChanged; with pointRadius also 0,
	 * findPoint then only matches a touch exactly at the origin.
	 */
	private float[] pointY = new float[9];
	private float pointRadius;
	// 已经划过的点
	private List<Integer> selected = new ArrayList<Integer>();
	// 手指当前位置
	private float moveX;
	private float moveY;
	/**
	 * True from ACTION_DOWN until ACTION_UP or cancel; MOVE events are ignored while false, and
	 * onDraw draws the line to the finger only while true.
	 */
	private boolean drawing = false;
	private Paint circlePaint;
	private Paint linePaint;
	/**
	 * Optional; with none set, finished gestures are simply not reported.
	 */
	private OnCompleteListener mCompleteListener;

	/**
	 * 手势画完（手指抬起）时调用
	 */
	public interface OnCompleteListener {
		public void onComplete(String password);
	}

	public LocusPassWordView(Context context) {
		this(context, null);
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		circlePaint = new Paint();
		circlePaint.setAntiAlias(true);
		circlePaint.setStrokeWidth(2 * density);
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(COLOR_SELECTED);
		linePaint.setStrokeWidth(4 * density);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		mCompleteListener = listener;
	}

	private SharedPreferences getPrefs() {
		return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 保存的手势密码，没有时为""
	 */
	public String getPassword() {
		return getPrefs().getString(KEY_PASSWORD, "");
	}

	/**
	 * 是否还没有设置手势密码
	 */
	public boolean isPasswordEmpty() {
		return getPassword().equals("");
	}

	/**
	 * 校验手势密码
	 */
	public boolean verifyPassword(String password) {
		String stored = getPassword();
		// An empty stored value never matches, so with no saved gesture every input fails,
		// including "" and null.
		return !stored.equals("") && stored.equals(password);
	}

	/**
	 * 保存新的手势密码
	 */
	public void resetPassWord(String password) {
		// commit writes to storage before returning rather than in the background.
		getPrefs().edit().putString(KEY_PASSWORD, password).commit();
	}

	/**
	 * 清除画出的手势
	 */
	public void clearPassword() {
		selected.clear();
		drawing = false;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 在居中的正方形里均分三行三列
		float size = Math.min(w, h);
		// Example: w=300, h=600 gives size 300, cell 100, left 0, top 150 and radius 25, so point
		// 4 (column 1, row 1) sits at (150, 300).
		float cell = size / 3;
		float left = (w - size) / 2;
		float top = (h - size) / 2;
		// A quarter cell per radius leaves half a cell of gap between neighbouring circles.
		pointRadius = cell / 4;
		for (int i = 0; i < 9; i++) {
			pointX[i] = left + cell * (i % 3) + cell / 2;
			pointY[i] = top + cell * (i / 3) + cell / 2;
		}
	}

	// 手指所在的点，不在任何点上时为-1
	private int findPoint(float x, float y) {
		// The touch zone is 1.5 times the drawn radius; with cell 100 that is 37.5 against a
		// spacing of 100, so zones never overlap and at most one point matches.
		float hit = pointRadius * 1.5f;
		for (int i = 0; i < 9; i++) {
			float dx = x - pointX[i];
			float dy = y - pointY[i];
			if (dx * dx + dy * dy <= hit * hit) {
				return i;
			}
		}
		return -1;
	}

	private void addPoint(int index) {
		// A -1 from findPoint and points already chosen are ignored, so each index appears at most
		// once and a pattern has at most nine entries.
		if (index < 0 || selected.contains(index)) {
			return;
		}
		selected.add(index);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled view consumes nothing, so the touch can go to other views.
		if (!isEnabled()) {
			return false;
		}
		// The latest finger position is saved on every event so onDraw can draw the trailing line.
		moveX = event.getX();
		moveY = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 重新开始画
			selected.clear();
			drawing = true;
			// A down outside all points still starts drawing; points are picked up as the finger
			// later moves over them.
			addPoint(findPoint(moveX, moveY));
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (drawing) {
				addPoint(findPoint(moveX, moveY));
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (drawing) {
				// selected is kept after lifting, so the finished pattern stays on screen until
				// clearPassword or the next ACTION_DOWN.
				drawing = false;
				invalidate();
				// A gesture that touched no point is not reported.
				if (!selected.isEmpty() && mCompleteListener != null) {
					mCompleteListener.onComplete(toPassword());
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// Cancel drops the gesture without reporting it.
			clearPassword();
			return true;
		}
		// Other actions, such as extra pointers going down, are consumed but change nothing.
		return true;
	}

	// 点的序号用","连接
	private String toPassword() {
		// Example: selected [0, 4, 8] yields "0,4,8".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < selected.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(selected.get(i));
		}
		return sb.toString();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 连线
		for (int i = 1; i < selected.size(); i++) {
			// Segments join consecutive entries, so the line follows selection order, not index
			// order.
			int from = selected.get(i - 1);
			int to = selected.get(i);
			canvas.drawLine(pointX[from], pointY[from], pointX[to], pointY[to], linePaint);
		}
		if (drawing && !selected.isEmpty()) {
			// While the finger is down, one more segment runs from the last chosen point to the
			// finger.
			int last = selected.get(selected.size() - 1);
			canvas.drawLine(pointX[last], pointY[last], moveX, moveY, linePaint);
		}
		// 九个点
		for (int i = 0; i < 9; i++) {
			boolean on = selected.contains(i);
			circlePaint.setColor(on ? COLOR_SELECTED : COLOR_NORMAL);
			// Style is reset for every point because the shared Paint is switched to FILL for the
			// inner dot of chosen points.
			circlePaint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(pointX[i], pointY[i], pointRadius, circlePaint);
			if (on) {
				circlePaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(pointX[i], pointY[i], pointRadius / 3, circlePaint);
			}
		}
	}
}
