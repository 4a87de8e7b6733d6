/*
 * Lists Txentity records as rows of time, money and a status text, colouring the status by
 * comparing it with one fixed value. A null list becomes empty, and views are recycled through a
 * tagged ViewHolder.
 */
package com.kg.kgj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kg.kgj.R;
import com.kg.kgj.entity.Txentity;

import java.util.ArrayList;
import java.util.List;

public class TxAdapter extends BaseAdapter {
	private Context context;
	private List<Txentity> record;

	public TxAdapter(Context context, List<Txentity> record) {
		this.context = context;
		if (record == null) {
			this.record = new ArrayList<Txentity>();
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
	public View getView(int position, View v,ViewGroup parent) {
		ViewHolder viewholder;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.tx_records_item, null);
			viewholder = new ViewHolder();
			viewholder.behavier = (TextView) v.findViewById(R.id.tx_record_behaver);
			viewholder.time = (TextView) v.findViewById(R.id.tx_record_time);
			viewholder.money = (TextView) v.findViewById(R.id.tx_record_money);
			v.setTag(viewholder);
		}else{
			viewholder = (ViewHolder) v.getTag();
		}
		Txentity cr = record.get(position);
		viewholder.time.setText(cr.getTime());
		viewholder.money.setText(cr.getMoney());
		viewholder.behavier.setText(cr.getBehaver());
		// getBehaver must be non-null. Only the exact text "成功" gets them_color, and every other
		// value is set to black. Both branches set a colour because a recycled row would otherwise
		// keep the previous row's colour.
		if (cr.getBehaver().equals("成功")) {
			viewholder.behavier.setTextColor( context.getResources().getColor(R.color.them_color));
		}else {
			viewholder.behavier.setTextColor( context.getResources().getColor(R.color.black));
		}
		return v;
	}

	static class ViewHolder {
		TextView time;
		TextView behavier;
		TextView money;
	}

}
