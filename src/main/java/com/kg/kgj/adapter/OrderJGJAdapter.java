/*
 * Adapts OrderJGJ records into rows showing amount, time, status and weight. Money and weight pass
 * through the fen and weight formatters of a new Maths instance, while time and status are shown
 * as given. Row views are recycled through a ViewHolder tag.
 */
package com.kg.kgj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kg.kgj.R;
import com.kg.kgj.entity.OrderJGJ;
import com.kg.kgj.tool.Maths;

import java.util.ArrayList;
import java.util.List;

public class OrderJGJAdapter extends BaseAdapter {

	private List<OrderJGJ> record;
	private Context context;

	public OrderJGJAdapter(Context context, List<OrderJGJ> record) {
		this.context = context;
		// A null list becomes an empty one, so the list shows no rows.
		if (record == null) {
			this.record = new ArrayList<OrderJGJ>();
		} else {
			this.record = record;
		}
	}

	@Override
	public int getCount() {
		return record.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		// Inflation and view lookup happen once per new row; recycled rows reuse the holder taken
		// from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_jgj_item, null);
			viewholder = new ViewHolder();
			viewholder.status = (TextView) convertView
					.findViewById(R.id.order_jgj_status);
			viewholder.money = (TextView) convertView
					.findViewById(R.id.order_jgj_money);
			viewholder.time = (TextView) convertView
					.findViewById(R.id.order_jgj_time);
			viewholder.weight = (TextView) convertView
					.findViewById(R.id.order_jgj_weight);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		OrderJGJ cr = record.get(position);
		viewholder.money.setText(new Maths().fen(cr.getMoney()));
		viewholder.time.setText(cr.getTime());
		viewholder.status.setText(cr.getStatus());
		viewholder.weight.setText(new Maths().weight(cr.getWeight()));
		return convertView;
	}

	static class ViewHolder {
		TextView money;
		TextView time;
		TextView status;
		TextView weight;
	}
}
