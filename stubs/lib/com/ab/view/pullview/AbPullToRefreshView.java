// Stand-in for AndBase's com.ab.view.pullview.AbPullToRefreshView (no registry serves AndBase): a vertical layout
// around the views of its XML body, with a header shown by pulling down at the top (refresh) and a footer shown by
// pulling up at the bottom (load more). Releasing past the threshold calls the listener; the header or footer stays
// in its busy state until onHeaderRefreshFinish / onFooterLoadFinish.
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class AbPullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}

	private static final int NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private AbListViewHeader headerView;
	private AbListViewFooter footerView;
	private OnHeaderRefreshListener headerListener;
	private OnFooterLoadListener footerListener;
	private boolean enableLoadMore = true;
	private boolean refreshing;
	private boolean loading;
	private int threshold;
	private int touchSlop;
	private float downY;
	private int mode = NONE;

	public AbPullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		threshold = (int) (60 * getResources().getDisplayMetrics().density + 0.5f);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerView = new AbListViewHeader(context);
		addView(headerView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		footerView = new AbListViewFooter(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The body fills what the header and footer leave.
		for (int i = 1; i < getChildCount(); i++) {
			ViewGroup.LayoutParams params = getChildAt(i).getLayoutParams();
			if (params instanceof LayoutParams && params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
				params.height = 0;
				((LayoutParams) params).weight = 1f;
			}
		}
		if (footerView.getParent() == null) {
			addView(footerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		footerListener = listener;
	}

	public AbListViewHeader getHeaderView() {
		return headerView;
	}

	public AbListViewFooter getFooterView() {
		return footerView;
	}

	public void setmEnableLoadMore(boolean enable) {
		enableLoadMore = enable;
		if (!enable && !loading) {
			setHeight(footerView, 0);
		}
	}

	public void onHeaderRefreshFinish() {
		refreshing = false;
		headerView.setState(AbListViewHeader.STATE_PULL);
		setHeight(headerView, 0);
	}

	public void onFooterLoadFinish() {
		loading = false;
		footerView.setState(AbListViewFooter.STATE_PULL);
		setHeight(footerView, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			mode = NONE;
		} else if (action == MotionEvent.ACTION_MOVE && mode == NONE) {
			mode = startMode(event.getY() - downY);
			if (mode != NONE) {
				pull(event.getY() - downY);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		float dy = event.getY() - downY;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			mode = NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mode == NONE) {
				mode = startMode(dy);
			}
			pull(dy);
			return true;
		case MotionEvent.ACTION_UP:
			pull(dy);
			release();
			return true;
		case MotionEvent.ACTION_CANCEL:
			pull(0);
			release();
			return true;
		}
		return super.onTouchEvent(event);
	}

	// Which pull a vertical drag of dy starts, if any.
	private int startMode(float dy) {
		if (dy > touchSlop && headerListener != null && !refreshing && !loading && isBodyAtTop()) {
			return PULL_DOWN;
		}
		if (dy < -touchSlop && footerListener != null && enableLoadMore && !refreshing && !loading
				&& isBodyAtBottom()) {
			return PULL_UP;
		}
		return NONE;
	}

	private void pull(float dy) {
		if (mode == PULL_DOWN) {
			int height = Math.max(0, (int) (dy / 2));
			setHeight(headerView, height);
			headerView.setState(height >= threshold ? AbListViewHeader.STATE_READY : AbListViewHeader.STATE_PULL);
		} else if (mode == PULL_UP) {
			int height = Math.max(0, (int) (-dy / 2));
			setHeight(footerView, height);
			footerView.setState(height >= threshold ? AbListViewFooter.STATE_READY : AbListViewFooter.STATE_PULL);
		}
	}

	private void release() {
		if (mode == PULL_DOWN) {
			if (headerView.getLayoutParams().height >= threshold) {
				refreshing = true;
				headerView.setState(AbListViewHeader.STATE_WORKING);
				setHeight(headerView, threshold);
				headerListener.onHeaderRefresh(this);
			} else {
				setHeight(headerView, 0);
			}
		} else if (mode == PULL_UP) {
			if (footerView.getLayoutParams().height >= threshold) {
				loading = true;
				footerView.setState(AbListViewFooter.STATE_WORKING);
				setHeight(footerView, threshold);
				footerListener.onFooterLoad(this);
			} else {
				setHeight(footerView, 0);
			}
		}
		mode = NONE;
	}

	private void setHeight(View view, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params != null && params.height != height) {
			params.height = height;
			view.setLayoutParams(params);
		}
	}

	private View body() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != headerView && child != footerView && child.getVisibility() == View.VISIBLE) {
				return child;
			}
		}
		return null;
	}

	private boolean isBodyAtTop() {
		View body = body();
		if (body == null) {
			return true;
		}
		if (body instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) body;
			if (list.getChildCount() == 0) {
				return true;
			}
			return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
		}
		if (body instanceof ScrollView) {
			return body.getScrollY() <= 0;
		}
		return !body.canScrollVertically(-1);
	}

	private boolean isBodyAtBottom() {
		View body = body();
		if (body == null) {
			return true;
		}
		if (body instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) body;
			int count = list.getChildCount();
			if (count == 0) {
				return true;
			}
			return list.getLastVisiblePosition() == list.getCount() - 1
					&& list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
		}
		if (body instanceof ScrollView) {
			ScrollView scroll = (ScrollView) body;
			if (scroll.getChildCount() == 0) {
				return true;
			}
			return scroll.getScrollY() + scroll.getHeight() >= scroll.getChildAt(0).getBottom();
		}
		return !body.canScrollVertically(1);
	}
}
