/*
 * Binds GoldRecord entries to exp_records_item rows, using convertView recycling with a ViewHolder
 * so the three view lookups happen only when a row is first inflated. The record's type code
 * decides the sign and colour of the price: type "1" shows a plus sign in the theme colour and
 * type "2" a minus sign in gray.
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

public class ExpAdapter extends BaseAdapter {
	private Context context;
	private List<GoldRecord> record;

	public ExpAdapter(Context context, List<GoldRecord> record) {
		super();
		this.context = context;
		// A null list is replaced by an empty one so getCount and getView never dereference null.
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
			// Inflated without a parent, so the root's layout_ attributes from the XML are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.exp_records_item, null);
			viewholder = new ViewHolder();
			viewholder.behavier = (TextView) convertView.findViewById(R.id.gold_record_behavier2);
			viewholder.time = (TextView) convertView.findViewById(R.id.gold_record_time2);
			viewholder.price = (TextView) convertView.findViewById(R.id.gold_record_preice2);
			convertView.setTag(viewholder);
		} else {
			// Reuses the view references cached in the tag when this row was first inflated.
			viewholder = (ViewHolder) convertView.getTag();
		}
		GoldRecord cr = record.get(position);
		viewholder.time.setText(cr.getTime());
		viewholder.behavier.setText(cr.getBehavier());
		// getType must not return null; a type other than "1" or "2" gets no price text or colour
		// set here.
		if (cr.getType().equals("1")) {

			 viewholder.price.setTextColor(context.getResources().getColor(R.color.them_color));
			 // Example: a price of "12.5" with type "1" displays as "+12.5" in the theme colour.
			 viewholder.price.setText("+"+cr.getPrice());
		} else if (cr.getType().equals("2")){
			viewholder.price.setTextColor(Color.GRAY);
			viewholder.price.setText("-"+cr.getPrice());
		}
		return convertView;
	}

	static class ViewHolder {
		TextView behavier, time, price;

	}

}
