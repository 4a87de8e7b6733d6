// Part of the AndBase stand-in (see AbListViewHeader, AbListViewFooter): a progress bar and a line of text that tell
// the state of a pull of AbPullToRefreshView.
package com.ab.view.pullview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

class AbListViewState extends LinearLayout {

	static final int STATE_PULL = 0;
	static final int STATE_READY = 1;
	static final int STATE_WORKING = 2;

	final ProgressBar progressBar;
	private final TextView textView;
	// 每个状态的文字
	private final String[] texts;

	AbListViewState(Context context, String... texts) {
		super(context);
		this.texts = texts;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		int size = (int) (30 * getResources().getDisplayMetrics().density + 0.5f);
		progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		addView(progressBar, new LayoutParams(size, size));
		textView = new TextView(context);
		textView.setPadding(size / 3, 0, 0, 0);
		addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setState(STATE_PULL);
	}

	void setState(int state) {
		progressBar.setVisibility(state == STATE_WORKING ? View.VISIBLE : View.GONE);
		textView.setText(texts[state]);
	}
}
