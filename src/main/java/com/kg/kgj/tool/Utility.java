/*
 * Sets a ListView's height to the sum of its item heights plus its dividers, so every row shows
 * inside a scrolling parent.
 */
package com.kg.kgj.tool;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class Utility {

	/**
	 * 根据所有子项的高度设置ListView的高度，使其能放在ScrollView里完整显示
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int count = listAdapter.getCount();
		int totalHeight = 0;
		for (int i = 0; i < count; i++) {
			// Each row is inflated fresh with no convertView, so large adapters cost one inflation
			// per item per call.
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项的宽高
			listItem.measure(0, 0);
			// measure(0, 0) passes UNSPECIFIED specs, so each item reports its natural height, not
			// one bounded by the list width.
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// 加上分隔线的高度（n项之间有n-1条分隔线）
		if (count > 1) {
			// For example, 3 items of 50 px with a 2 px divider give 150 + 2 * 2 = 154 px.
			totalHeight += listView.getDividerHeight() * (count - 1);
		}
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}
}
