/*
 * Binds ExpTotal entries to exp_profit_item rows, copying time, money, quit time and status
 * straight into four text views without any formatting. Views are inflated only when no
 * convertView is offered, and their references are cached in a ViewHolder2 kept as the row's tag
 * so recycled rows skip the lookups.
 */
package com.kg.kgj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kg.kgj.R;
import com.kg.kgj.entity.ExpTotal;

import java.util.ArrayList;
import java.util.List;

public class ExpProfitAdapter extends BaseAdapter {
	private Context context;
	private List<ExpTotal> record;

	public ExpProfitAdapter(Context context, List<ExpTotal> record) {
		super();
		this.context = context;
		// A null list is swapped for an empty one, so the adapter reports zero rows instead of
		// throwing.
		if(record==null){
			this.record = new ArrayList<ExpTotal>();
		}else{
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
		ViewHolder2 viewholder;
		if (convertView == null) {
			// Inflated without a parent, so the root's layout_ attributes are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.exp_profit_item, null);
			viewholder = new ViewHolder2();
			viewholder.add_time = (TextView) convertView.findViewById(R.id.exp_time);
			viewholder.money = (TextView) convertView.findViewById(R.id.exp_money);
			viewholder.quite_time = (TextView) convertView.findViewById(R.id.exp_qutie_time);
			viewholder.exp_status = (TextView) convertView.findViewById(R.id.exp_status);
			convertView.setTag(viewholder);
		} else {
			// Reuses the references cached when this row was first inflated.
			viewholder = (ViewHolder2) convertView.getTag();
		}
		
		// Each field is shown as the raw string the entity returns; no sign, colour or number
		// formatting is added.
		ExpTotal cr = record.get(position);
		viewholder.add_time.setText(cr.getTime());
		viewholder.money.setText(cr.getMoney());
		viewholder.quite_time.setText(cr.getQuitTime());
		viewholder.exp_status.setText(cr.getStatus());
		
		return convertView;
	}

	static class ViewHolder2 {
		TextView add_time,money,quite_time,exp_status;
 	}

}
