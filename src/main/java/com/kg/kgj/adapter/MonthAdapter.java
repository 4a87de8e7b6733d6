/*
 * Fills the month spinner. Each AllMonth shows its getMonth() text in a spinner_item row, and a
 * ViewHolder in the row tag avoids repeated lookups.
 */
package com.kg.kgj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kg.kgj.R;
import com.kg.kgj.entity.AllMonth;

import java.util.ArrayList;
import java.util.List;

/**
 * 投资期限（月份）下拉框的适配器
 */
public class MonthAdapter extends BaseAdapter {
	private Context context;
	private List<AllMonth> list;

	public MonthAdapter(Context context, List<AllMonth> list) {
		this.context = context;
		// A null list is replaced by an empty one, so the spinner shows no items instead of
		// throwing.
		if (list == null) {
			this.list = new ArrayList<AllMonth>();
		} else {
			this.list = list;
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new rows are inflated. Recycled rows reuse their holder from getTag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.spinner_item, parent, false);
			holder = new ViewHolder();
			holder.month = (TextView) convertView
					.findViewById(R.id.spinner_month);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row text is set on every call, so a reused row can't keep an old month.
		holder.month.setText(list.get(position).getMonth());
		return convertView;
	}

	static class ViewHolder {
		TextView month;
	}
}
