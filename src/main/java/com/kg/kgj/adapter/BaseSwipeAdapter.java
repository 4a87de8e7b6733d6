/*
 * Base adapter for list rows that hold a ZSwipeItem. getView lets the subclass build a new row
 * with generateView. When a row is reused, it first clears the swipe listeners left from the old
 * position and closes the row. It then always calls fillValues to bind the new position and add
 * that position's listeners.
 */
package com.kg.kgj.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.kg.kgj.view.ZSwipeItem;

/**
 * 可滑动条目（ZSwipeItem）的适配器基类：generateView生成条目，fillValues绑定数据
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

	/**
	 * 条目中ZSwipeItem的id
	 */
	public abstract int getSwipeLayoutResourceId(int position);

	/**
	 * 生成条目的View
	 */
	public abstract View generateView(int position, ViewGroup parent);

	/**
	 * 给条目绑定数据
	 */
	public abstract void fillValues(int position, View convertView);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = generateView(position, parent);
		} else {
			// 复用的条目：去掉上一个位置的监听并收起，fillValues会重新添加
			ZSwipeItem swipeItem = (ZSwipeItem) convertView
					.findViewById(getSwipeLayoutResourceId(position));
			// Rows without the swipe layout id are left alone, and the row is still filled.
			if (swipeItem != null) {
				swipeItem.removeAllSwipeListener();
				swipeItem.close();
			}
		}
		fillValues(position, convertView);
		return convertView;
	}
}
