/*
 * Binds ExpTotal entries to exp_could_item rows, showing time, money, quit time and status as the
 * entity returns them. A recycled row reuses the four view references cached in a ViewHolder3 tag,
 * so findViewById runs only when a row is first inflated.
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

public class ExpTotlaAdapter extends BaseAdapter {
	private Context context;
	private List<ExpTotal> record;

	public ExpTotlaAdapter(Context context, List<ExpTotal> record) {
		super();
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0 and getView is never asked for a
		// row.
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
		ViewHolder3 viewholder;
		if (convertView == null) {
			// Inflated without a parent, so the XML root's layout_ attributes are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.exp_could_item, null);
			viewholder = new ViewHolder3();
		
			viewholder.time = (TextView) convertView.findViewById(R.id.exp_time);
			viewholder.money = (TextView) convertView.findViewById(R.id.exp_money);
			viewholder.quite_time = (TextView) convertView.findViewById(R.id.exp_qutie_time);
			viewholder.exp_status = (TextView) convertView.findViewById(R.id.exp_status);

			// The tag carries the holder so later calls with this recycled view can skip the
			// lookups.
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder3) convertView.getTag();
		}
		// All four values are set on every call, so a recycled row never keeps text from the
		// record it showed before.
		ExpTotal cr = record.get(position);
		viewholder.time.setText(cr.getTime());
		viewholder.money.setText(cr.getMoney());
		viewholder.quite_time.setText(cr.getQuitTime());
		viewholder.exp_status.setText(cr.getStatus());
		
		return convertView;
	}

	static class ViewHolder3 {
		TextView time,money,quite_time,exp_status;
	}

}
