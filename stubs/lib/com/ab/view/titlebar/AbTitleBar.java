// Stand-in for AndBase's com.ab.view.titlebar.AbTitleBar (no registry serves AndBase): a horizontal bar with a logo on
// the left (the screens' back arrow), a title taking the remaining width, and a box for right-side views.
package com.ab.view.titlebar;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AbTitleBar extends LinearLayout {

	private ImageView logoView;
	private TextView titleTextView;
	private LinearLayout rightLayout;

	public AbTitleBar(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int padding = dp(8);
		setMinimumHeight(dp(48));

		logoView = new ImageView(context);
		logoView.setPadding(padding, padding, padding, padding);
		logoView.setVisibility(View.GONE);
		// the logo is the screens' back arrow: unless a screen sets its own click, it closes the screen
		if (context instanceof Activity) {
			final Activity activity = (Activity) context;
			logoView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		}
		addView(logoView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		titleTextView = new TextView(context);
		titleTextView.setSingleLine(true);
		titleTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		titleTextView.setPadding(padding, 0, padding, 0);
		addView(titleTextView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

		rightLayout = new LinearLayout(context);
		rightLayout.setOrientation(HORIZONTAL);
		rightLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		addView(rightLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setTitleText(int resId) {
		titleTextView.setText(resId);
	}

	public void setTitleText(String text) {
		titleTextView.setText(text);
	}

	public void setTitleTextSize(int sizeSp) {
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
	}

	public void setTitleTextColor(int color) {
		titleTextView.setTextColor(color);
	}

	public void setTitleBarBackgroundColor(int color) {
		setBackgroundColor(color);
	}

	public void setLogo(int drawableId) {
		logoView.setImageResource(drawableId);
		logoView.setVisibility(View.VISIBLE);
	}

	// The first gravity places the title text, the second the right-side views.
	public void setTitleBarGravity(int titleGravity, int rightGravity) {
		titleTextView.setGravity(titleGravity);
		rightLayout.setGravity(rightGravity);
	}

	public ImageView getLogoView() {
		return logoView;
	}

	public void setLogoOnClickListener(View.OnClickListener listener) {
		logoView.setOnClickListener(listener);
	}

	public void clearRightView() {
		rightLayout.removeAllViews();
	}

	public void addRightView(View view) {
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		rightLayout.addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
