/*
 * Adapts CashRecords into cash-flow rows showing time, a behaviour label and a signed, coloured
 * amount. The record's type selects a "-" sign with graly_black or a "+" sign with them_color. Row
 * views are recycled through a ViewHolder tag.
 */
package com.kg.kgj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kg.kgj.R;
import com.kg.kgj.entity.CashRecords;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends BaseAdapter {

	private List<CashRecords> record;
	private Context context;

	public RecordAdapter(Context context, List<CashRecords> record) {
		this.context = context;
		// A null list becomes an empty one, so no rows are produced.
		if (record == null) {
			this.record = new ArrayList<CashRecords>();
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
					R.layout.cash_record_item, null);
			viewholder = new ViewHolder();
			viewholder.behavier = (TextView) convertView
					.findViewById(R.id.cash_record_behavier);
			viewholder.time = (TextView) convertView
					.findViewById(R.id.cash_record_time);
			viewholder.money = (TextView) convertView
					.findViewById(R.id.cash_record_money);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		CashRecords cr = record.get(position);
		viewholder.time.setText(cr.getTime());
		String ptname=cr.getPtname();
		// An empty ptname shows the behaviour alone. Otherwise it is joined with a bar, so
		// behaviour "X" and ptname "Y" show "X|Y". A null ptname throws NullPointerException.
		if (ptname.equals("")) {
			viewholder.behavier.setText(cr.getBehavier());
		} else {
			viewholder.behavier.setText(cr.getBehavier()+"|"+ptname);
		}
		// Types "1" and "5" get a minus sign and graly_black, and types "2", "3" and "4" get a
		// plus sign and them_color. Example: type "5" with money "20" shows "-20". Any other type
		// leaves the amount text and colour of a recycled row unchanged.
		if (cr.getType().equals("1")) { // 支出
			viewholder.money.setText("-" + cr.getMoney());
			viewholder.money.setTextColor(context.getResources().getColor(
					R.color.graly_black));
		} else if (cr.getType().equals("2")) { // 收入
			viewholder.money.setText("+" + cr.getMoney());
			viewholder.money.setTextColor(context.getResources().getColor(
					R.color.them_color));
		} else if (cr.getType().equals("3")) { // 收入
			viewholder.money.setText("+" + cr.getMoney());
			viewholder.money.setTextColor(context.getResources().getColor(
					R.color.them_color));
		} else if (cr.getType().equals("4")) { // 收入
			viewholder.money.setText("+" + cr.getMoney());
			viewholder.money.setTextColor(context.getResources().getColor(
					R.color.them_color));
		}else if (cr.getType().equals("5")) { // 支出
			viewholder.money.setText("-" + cr.getMoney());
			viewholder.money.setTextColor(context.getResources().getColor(
					R.color.graly_black));
		}
		return convertView;
	}

	static class ViewHolder {
		TextView behavier;
		TextView time;
		TextView money;
	}
}
