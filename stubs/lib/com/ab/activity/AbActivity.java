// Stand-in for AndBase's com.ab.activity.AbActivity (no registry serves AndBase): a support FragmentActivity whose
// setAbContentView puts its AbTitleBar above the inflated layout.
package com.ab.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.ab.view.titlebar.AbTitleBar;

public class AbActivity extends FragmentActivity {

	protected LayoutInflater mInflater;
	private AbTitleBar mAbTitleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		mAbTitleBar = new AbTitleBar(this);
	}

	public AbTitleBar getTitleBar() {
		if (mAbTitleBar == null) {
			mAbTitleBar = new AbTitleBar(this);
		}
		return mAbTitleBar;
	}

	public void setAbContentView(int layoutResID) {
		if (mInflater == null) {
			mInflater = LayoutInflater.from(this);
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		AbTitleBar titleBar = getTitleBar();
		if (titleBar.getParent() != null) {
			((ViewGroup) titleBar.getParent()).removeView(titleBar);
		}
		root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		View content = mInflater.inflate(layoutResID, root, false);
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);
	}
}
