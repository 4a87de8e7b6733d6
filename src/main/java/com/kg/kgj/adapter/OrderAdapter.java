/*
 * Adapts Order records into rows that show a labelled title, an amount line and the add date. Row
 * views are reused through a ViewHolder kept in each row's tag.
 */
package com.kg.kgj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kg.kgj.R;
import com.kg.kgj.entity.Order;
import com.kg.kgj.tool.Maths;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter {

	private List<Order> record;
	private Context context;

	public OrderAdapter(Context context, List<Order> record) {
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if (record == null) {
			this.record = new ArrayList<Order>();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_item, null);
			viewholder = new ViewHolder();
			viewholder.title = (TextView) convertView
					.findViewById(R.id.money_agreenment_tv);
			viewholder.money = (TextView) convertView
					.findViewById(R.id.name_tv);
			viewholder.time = (TextView) convertView
					.findViewById(R.id.date_tv);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		Order cr = record.get(position);
		// The type string chooses the output. Types "1" and "2" each use a fixed label and show
		// the money formatted by Maths.fen. Type "3" shows the weight unformatted. The name is
		// always appended in parentheses, so name "A" ends the title with "(A)". Any other type
		// leaves the title and amount as a recycled row last had them, and a null type throws.
		String type=cr.getType();
		
		viewholder.time.setText(cr.getAdddate());
		if (type.equals("1")) {			
			viewholder.title.setText("金管家"+"("+cr.getName()+")");
			viewholder.money.setText("订单金额 ："+new Maths().fen(cr.getMoney()));
		} else if (type.equals("2")) {	
			viewholder.title.setText("无忧金"+"("+cr.getName()+")");
			viewholder.money.setText("订单金额 ："+new Maths().fen(cr.getMoney()));
		} else if (type.equals("3")) {
			viewholder.title.setText("金生金"+"("+cr.getName()+")");
			viewholder.money.setText("订单克重 ："+cr.getWeight());
		} 
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView money;
		TextView time;
	}
}
