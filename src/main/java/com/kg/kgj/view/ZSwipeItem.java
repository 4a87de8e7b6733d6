/*
 * A FrameLayout row whose top child slides left to reveal the first child, which rides along
 * attached to its right edge. onInterceptTouchEvent claims horizontal drags past the touch slop,
 * and onTouchEvent then moves both children through setOffset. On release, a fling or the halfway
 * mark picks open or closed, and smoothSlideTo animates there with a Scroller stepped by
 * mSettleRunnable. Every offset change passes through setOffset, which clamps and reports start,
 * update and end events through dispatchSwipeEvent. With fewer than two children the row acts as a
 * plain FrameLayout.
 */
package com.kg.kgj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.kg.kgj.view.enums.DragEdge;
import com.kg.kgj.view.enums.ShowMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 可左右滑动的条目。第一个子View是藏在后面的操作按钮（bottom），最后一个子View是上层内容（surface）。
 * PullOut + Right：把上层向左拖动时，操作按钮从右边跟着被拉出来。
 */
public class ZSwipeItem extends FrameLayout {

	// 自动打开/关闭的动画时长
	private static final int SETTLE_DURATION = 250;

	/**
	 * Middle is any offset strictly between closed (0) and fully open (minus the bottom view's
	 * width).
	 */
	private enum Status {
		Middle, Open, Close
	}

	/**
	 * Listeners are called in the order they were added; a listener added twice is called twice.
	 */
	private List<SwipeListener> mSwipeListeners = new ArrayList<SwipeListener>();

	// 上层相对原位置的水平偏移，范围[-隐藏部分宽度, 0]
	private int mOffset = 0;
	// 上次通知监听时的状态
	private Status mEventStatus = Status.Close;

	private int mTouchSlop;
	/**
	 * Release speed in px/s above which the direction of a fling decides the outcome, e.g. 800
	 * px/s at density 2.
	 */
	private float mFlingVelocity;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	/**
	 * Set once a move is judged horizontal; from then on moves shift the surface, and the parent
	 * is asked not to intercept.
	 */
	private boolean mDragging = false;

	public ZSwipeItem(Context context) {
		this(context, null);
	}

	public ZSwipeItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ZSwipeItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mFlingVelocity = 400 * context.getResources().getDisplayMetrics().density;
		mScroller = new Scroller(context);
	}

	// ShowMode和DragEdge都只有一种取值（PullOut、Right）
	public void setShowMode(ShowMode mode) {
	}

	public void setDragEdge(DragEdge dragEdge) {
	}

	public void addSwipeListener(SwipeListener l) {
		mSwipeListeners.add(l);
	}

	public void removeAllSwipeListener() {
		mSwipeListeners.clear();
	}

	/**
	 * 收起隐藏部分
	 */
	public void close() {
		// Already closed with no animation running, so nothing moves and no events fire. If an
		// opening slide is running, it is replaced by one back to 0.
		if (mOffset == 0 && mScroller.isFinished()) {
			return;
		}
		smoothSlideTo(0);
	}

	// 上层内容
	private View getSurfaceView() {
		// With fewer than two children neither role exists; callers treat null as no swipe.
		if (getChildCount() < 2) {
			return null;
		}
		return getChildAt(getChildCount() - 1);
	}

	// 后面的操作按钮
	private View getBottomView() {
		if (getChildCount() < 2) {
			return null;
		}
		return getChildAt(0);
	}

	// 能拉出的最大距离：隐藏部分的宽度
	private int getDragDistance() {
		View bottom = getBottomView();
		if (bottom == null) {
			return 0;
		}
		// Uses the measured width, so it is 0 before the first measure pass, which pins the offset
		// at 0.
		return bottom.getMeasuredWidth();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// FrameLayout puts each child back at its normal place, which undoes earlier offsets;
		// layoutChildren then reapplies mOffset so a relayout keeps an open row open.
		super.onLayout(changed, left, top, right, bottom);
		layoutChildren();
	}

	// PullOut + Right：隐藏部分紧贴在上层的右边，随上层一起移动
	private void layoutChildren() {
		View surface = getSurfaceView();
		View bottomView = getBottomView();
		if (surface == null || bottomView == null) {
			return;
		}
		// Clamps if the bottom view got narrower since the offset was set, e.g. -200 becomes -120
		// when it is now 120 px wide. No listener event is sent for this change.
		if (mOffset < -getDragDistance()) {
			mOffset = -getDragDistance();
		}
		if (mOffset != 0) {
			surface.offsetLeftAndRight(mOffset);
		}
		// The bottom view's left edge is placed at the surface's right edge, keeping its own top,
		// bottom and width; at offset 0 it sits just outside the row.
		int l = surface.getRight();
		bottomView.layout(l, bottomView.getTop(), l + bottomView.getMeasuredWidth(),
				bottomView.getBottom());
	}

	// 移动上层（和隐藏部分）到新的偏移
	private void setOffset(int offset) {
		// Clamped to [-distance, 0]. For example, with a 150 px bottom view, requests of -200 and
		// 30 become -150 and 0.
		int distance = getDragDistance();
		if (offset < -distance) {
			offset = -distance;
		}
		if (offset > 0) {
			offset = 0;
		}
		// Both children are shifted by the difference, not laid out again, so they keep their
		// relative place. A zero change returns early and fires no events.
		int dx = offset - mOffset;
		if (dx == 0) {
			return;
		}
		mOffset = offset;
		View surface = getSurfaceView();
		View bottomView = getBottomView();
		if (surface != null) {
			surface.offsetLeftAndRight(dx);
		}
		if (bottomView != null) {
			bottomView.offsetLeftAndRight(dx);
		}
		invalidate();
		dispatchSwipeEvent();
	}

	private Status getOpenStatus() {
		if (mOffset == 0) {
			return Status.Close;
		}
		// Open only at exactly the full distance. If the bottom view's width is 0, the offset is
		// always 0 and the row reports Close.
		if (mOffset == -getDragDistance()) {
			return Status.Open;
		}
		return Status.Middle;
	}

	// 根据状态变化通知监听
	private void dispatchSwipeEvent() {
		Status status = getOpenStatus();
		// Iterates a copy, so a callback may add or remove listeners without a
		// ConcurrentModificationException; the change applies from the next event.
		List<SwipeListener> listeners = new ArrayList<SwipeListener>(mSwipeListeners);
		// Order for each change: onStartOpen or onStartClose when leaving a resting state, then
		// onUpdate, then onClose or onOpen when reaching one. A single jump from closed to open
		// sends onStartOpen, onUpdate and onOpen.
		if (status != Status.Close && mEventStatus == Status.Close) {
			for (SwipeListener l : listeners) {
				l.onStartOpen(this);
			}
		} else if (status != Status.Open && mEventStatus == Status.Open) {
			for (SwipeListener l : listeners) {
				l.onStartClose(this);
			}
		}
		for (SwipeListener l : listeners) {
			l.onUpdate(this, mOffset, 0);
		}
		if (status == Status.Close && mEventStatus != Status.Close) {
			for (SwipeListener l : listeners) {
				l.onClose(this);
			}
		} else if (status == Status.Open && mEventStatus != Status.Open) {
			for (SwipeListener l : listeners) {
				l.onOpen(this);
			}
		}
		// Remembered so start events fire only on the first move away from a resting state, not on
		// every frame.
		mEventStatus = status;
	}

	private void dispatchHandRelease(float xvel, float yvel) {
		List<SwipeListener> listeners = new ArrayList<SwipeListener>(mSwipeListeners);
		for (SwipeListener l : listeners) {
			l.onHandRelease(this, xvel, yvel);
		}
	}

	private void smoothSlideTo(int target) {
		// Any running slide is stopped first so two slides never compete; the new one starts from
		// the current offset.
		mScroller.abortAnimation();
		// When not attached, the target is applied with one setOffset call, and its events fire at
		// once.
		if (getWindowToken() == null) {
			// 没有显示在界面上时直接移动
			setOffset(target);
			return;
		}
		// Only the Scroller's x is used, as the offset. For example, from -150 to 0 it runs dx 150
		// over 250 ms.
		mScroller.startScroll(mOffset, 0, target - mOffset, 0, SETTLE_DURATION);
		// Removing first keeps at most one frame callback pending, even when slides restart in
		// quick succession.
		removeCallbacks(mSettleRunnable);
		postOnAnimation(mSettleRunnable);
	}

	private Runnable mSettleRunnable = new Runnable() {
		@Override
		public void run() {
			// Each frame advances the Scroller and applies its x through setOffset, which clamps
			// and dispatches events. Once the time is up, computeScrollOffset yields the final x,
			// so the last frame lands on the target and reposting stops.
			boolean more = mScroller.computeScrollOffset();
			setOffset(mScroller.getCurrX());
			if (more && !mScroller.isFinished()) {
				postOnAnimation(this);
			}
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		// On detach a running slide is finished at once, so the row is left at its target rather
		// than midway.
		removeCallbacks(mSettleRunnable);
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
			setOffset(mScroller.getFinalX());
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Also cancels any settle slide, so the finger takes over from the current offset.
	 */
	private void startDrag(float x) {
		mDragging = true;
		mLastX = x;
		mScroller.abortAnimation();
		removeCallbacks(mSettleRunnable);
		ViewParent parent = getParent();
		if (parent != null) {
			// 横向拖动时不让列表拦截
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	private void trackMovement(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	/**
	 * VelocityTrackers come from a pool and must be recycled; the null check makes repeated calls
	 * do nothing.
	 */
	private void recycleVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	// 是否是横向拖动
	private boolean checkDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		// A drag is horizontal only when the x travel exceeds both the slop and the y travel. For
		// example, dx 20 and dy 25 stay with the list even past the slop.
		return Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Without a surface, or when disabled, the row behaves as a plain FrameLayout.
		if (getSurfaceView() == null || !isEnabled()) {
			return super.onInterceptTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Each gesture starts with a fresh tracker, so velocity from an older gesture is not
			// mixed in.
			recycleVelocityTracker();
			trackMovement(ev);
			mDownX = ev.getX();
			mDownY = ev.getY();
			mLastX = mDownX;
			mDragging = false;
			// Returning true sends this event and all later ones to onTouchEvent, and the children
			// get a cancel.
			if (!mScroller.isFinished()) {
				// 动画中按下，直接接着拖动
				startDrag(mDownX);
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			trackMovement(ev);
			// Claiming here sends the children ACTION_CANCEL, so a child's click does not fire
			// after a swipe.
			if (!mDragging && checkDrag(ev)) {
				startDrag(ev.getX());
			}
			return mDragging;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A gesture that ends without becoming a drag stays with the children, so their clicks
			// still work.
			mDragging = false;
			recycleVelocityTracker();
			return false;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getSurfaceView() == null || !isEnabled()) {
			return super.onTouchEvent(ev);
		}
		// Every event is tracked here as well, because after interception onInterceptTouchEvent is
		// no longer called.
		trackMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 子View都不处理的按下（拦截时已记录过也没关系）
			mDownX = ev.getX();
			mDownY = ev.getY();
			mLastX = mDownX;
			// Reached when no child took the down; returning true makes later moves and the up
			// come here.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && checkDrag(ev)) {
				startDrag(ev.getX());
			}
			if (mDragging) {
				// The cast drops the fraction, and mLastX advances only by the whole pixels
				// applied, so fractions carry into later moves. For example, with mLastX 100, x
				// 100.6 gives 0, then x 101.2 gives 1.
				int delta = (int) (ev.getX() - mLastX);
				if (delta != 0) {
					mLastX += delta;
					// Dragging past either limit is absorbed by the clamp in setOffset while
					// mLastX still follows the finger, so reversing moves the row at once.
					setOffset(mOffset + delta);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			float xvel = 0;
			float yvel = 0;
			if (mVelocityTracker != null) {
				// Units of 1000 give px per second, matching mFlingVelocity and the xvel passed to
				// listeners.
				mVelocityTracker.computeCurrentVelocity(1000);
				xvel = mVelocityTracker.getXVelocity();
				yvel = mVelocityTracker.getYVelocity();
			}
			// Saved before the reset because the choice below depends on whether this gesture
			// dragged.
			boolean wasDragging = mDragging;
			mDragging = false;
			recycleVelocityTracker();
			// Listeners get the release before the settle slide starts, so onHandRelease comes
			// before the resulting onOpen or onClose.
			dispatchHandRelease(xvel, yvel);
			if (wasDragging) {
				// 快速滑动按方向，否则超过一半就打开
				int distance = getDragDistance();
				// A fling overrides position: a fast leftward release opens and a fast rightward
				// one closes; otherwise, past half opens. For example, with distance 150 a slow
				// release at offset -80 opens, since -80 < -75.
				if (xvel < -mFlingVelocity) {
					smoothSlideTo(-distance);
				} else if (xvel > mFlingVelocity) {
					smoothSlideTo(0);
				} else if (mOffset < -distance / 2) {
					smoothSlideTo(-distance);
				} else {
					smoothSlideTo(0);
				}
			} else {
				// 点击打开的条目时收起
				close();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			recycleVelocityTracker();
			// A cancel carries no release velocity, so a half-open row settles by position only
			// and no onHandRelease is sent.
			if (getOpenStatus() == Status.Middle) {
				int distance = getDragDistance();
				smoothSlideTo(mOffset < -distance / 2 ? -distance : 0);
			}
			return true;
		}
		return true;
	}
}
