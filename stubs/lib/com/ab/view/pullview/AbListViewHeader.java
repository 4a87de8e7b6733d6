// Stand-in for AndBase's com.ab.view.pullview.AbListViewHeader (no registry serves AndBase): the pull-down header of
// AbPullToRefreshView, a progress bar and a line of text.
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class AbListViewHeader extends AbListViewState {

	public AbListViewHeader(Context context) {
		super(context, "下拉刷新", "松开刷新", "正在刷新...");
	}

	public void setHeaderProgressBarDrawable(Drawable drawable) {
		progressBar.setIndeterminateDrawable(drawable);
	}
}
