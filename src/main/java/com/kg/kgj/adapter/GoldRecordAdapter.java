/*
 * Binds GoldRecord entries to gold_record_item rows with four text views, recycled through a
 * ViewHolder kept as the row's tag. The behaviour label is joined with the record's platform name
 * when one is present, and the type code "1" to "4" picks the sign and colour of the weight text.
 */
package com.kg.kgj.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kg.kgj.R;
import com.kg.kgj.entity.GoldRecord;

import java.util.ArrayList;
import java.util.List;

public class GoldRecordAdapter extends BaseAdapter {
	private Context context;
	private List<GoldRecord> record;

	public GoldRecordAdapter(Context context, List<GoldRecord> record) {
		super();
		this.context = context;
		// A null list is replaced by an empty one so the list simply shows no rows.
		if(record==null){
			this.record = new ArrayList<GoldRecord>();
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
		ViewHolder viewholder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gold_record_item, null);
			viewholder = new ViewHolder();
			viewholder.behavier = (TextView) convertView.findViewById(R.id.gold_record_behavier);
			viewholder.time = (TextView) convertView.findViewById(R.id.gold_record_time);
			viewholder.price = (TextView) convertView.findViewById(R.id.gold_record_preice);
			viewholder.weight = (TextView) convertView.findViewById(R.id.gold_record_weight);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		GoldRecord cr = record.get(position);
		// Price and time are shown unchanged; only the behaviour and weight texts are built from
		// several fields.
		viewholder.price.setText(cr.getPrice());
		viewholder.time.setText(cr.getTime());
		// getPtname must not return null; an empty string shows the behaviour alone, otherwise
		// behaviour "Buy" with name "X" displays as "Buy|X".
		String ptname=cr.getPtname();
		if(ptname.equals("")){
			viewholder.behavier.setText(cr.getBehavier());
		}else{
			viewholder.behavier.setText(cr.getBehavier()+"|"+ptname);
		}
		// Types "1" and "4" use the theme colour and "2" and "3" gray; "1" adds a plus sign, "2"
		// and "3" a minus sign, and "4" shows the weight unsigned.
		if (cr.getType().equals("1")) {

			 viewholder.weight.setTextColor(context.getResources().getColor(R.color.them_color));
			 viewholder.weight.setText("+"+cr.getWeight());
		} else if (cr.getType().equals("2")){
			viewholder.weight.setTextColor(Color.GRAY);
			viewholder.weight.setText("-"+cr.getWeight());
		}else if (cr.getType().equals("3")){
			viewholder.weight.setTextColor(Color.GRAY);
			viewholder.weight.setText("-"+cr.getWeight());
		}else if (cr.getType().equals("4")){
			 viewholder.weight.setTextColor(context.getResources().getColor(R.color.them_color));
			 viewholder.weight.setText(cr.getWeight());
		}
		return convertView;
	}

	static class ViewHolder {
		TextView behavier, time, price, weight;

	}

}
