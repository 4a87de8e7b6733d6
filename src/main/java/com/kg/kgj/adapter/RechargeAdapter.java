/*
 * Adapts Recharge records into rows of amount, time and status, with the 元 unit appended to the
 * amount exactly as the record gives it. Row views are recycled through a ViewHolder tag.
 */
package com.kg.kgj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kg.kgj.R;
import com.kg.kgj.entity.Recharge;

import java.util.ArrayList;
import java.util.List;

public class RechargeAdapter extends BaseAdapter {

	private List<Recharge> record;
	private Context context;

	public RechargeAdapter(Context context, List<Recharge> record) {
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0.
		if (record == null) {
			this.record = new ArrayList<Recharge>();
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
		// Only a new row is inflated and searched for its children. A recycled row brings its
		// holder in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.recharge_records_item, null);
			viewholder = new ViewHolder();
			viewholder.status = (TextView) convertView
					.findViewById(R.id.recharge_record_status);
			viewholder.time = (TextView) convertView
					.findViewById(R.id.recharge_record_time);
			viewholder.money = (TextView) convertView
					.findViewById(R.id.recharge_record_money);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		Recharge cr = record.get(position);
		viewholder.money.setText(cr.getMoney() + "元");
		viewholder.time.setText(cr.getTime());
		viewholder.status.setText(cr.getStatus());
		return convertView;
	}

	static class ViewHolder {
		TextView money;
		TextView time;
		TextView status;
	}
}
