/*
 * Binds ShiWuOrder records to rows of the sworder_item layout, showing title, total weight, money,
 * status name and a thumbnail. The constructor's list is used by reference, and a null list
 * becomes an empty one. Views are recycled through a ViewHolder stored as the view tag.
 */
package com.kg.kgj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.kg.kgj.R;
import com.kg.kgj.entity.ShiWuOrder;
import com.kg.kgj.tool.Maths;

import java.util.ArrayList;
import java.util.List;

public class SwOrderAdapter extends BaseAdapter{
	private List<ShiWuOrder> list;
	private Context context;
	
	public SwOrderAdapter(Context context, List<ShiWuOrder> list) {
		this.context = context;
		if (list == null) {
			this.list = new ArrayList<ShiWuOrder>();			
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
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// On recycled views the holder comes from the tag, so the findViewById lookups run once
		// per inflated row rather than on every bind.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.sworder_item, null);
			holder = new ViewHolder();
			holder.tv_title =					(TextView) convertView.findViewById(R.id.tv_sw_orderid);
			holder.tv_addtime = 				(TextView) convertView.findViewById(R.id.tv_sw_time);
			holder.tv_ostatusname = 			(TextView) convertView.findViewById(R.id.tv_sw_status);
			holder.sw_amonut_weight_tv = 		(TextView) convertView.findViewById(R.id.tv_sw_name);
			holder.image = 						(ImageView) convertView.findViewById(R.id.sw_image);
			holder.tv_sworder_money =			(TextView) convertView.findViewById(R.id.tv_sworder_money);
		
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ShiWuOrder shiOrder = list.get(position);
		
		holder.tv_title.setText(shiOrder.getTitle());
		
		// The weight passes through Maths.weight and is wrapped in the fixed label and unit text.
		// The amount from Maths.fen is shown with no prefix or suffix.
		holder.sw_amonut_weight_tv.setText("金条总克重:" + new Maths().weight(shiOrder.getWeight()) + "克");
		holder.tv_sworder_money.setText(new Maths().fen(shiOrder.getTotalmoney()));
		holder.tv_ostatusname.setText(shiOrder.getOstatusname());
		// A new AbImageLoader is created on every bind and asked to display the thumb value into
		// this row's ImageView.
		new AbImageLoader(context).display(holder.image, shiOrder.getThumb());
		
		return convertView;
	}
	
	public final class ViewHolder {	
		public TextView tv_sw_orderid;
		public TextView tv_title;
		public TextView tv_amount;
		public TextView tv_addtime;
		public TextView tv_ostatusname;
		public TextView sw_amonut_weight_tv;
		public TextView tv_sworder_money;
		public ImageView image;
	}

}
