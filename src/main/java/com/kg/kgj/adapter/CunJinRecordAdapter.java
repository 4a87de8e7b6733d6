/*
 * Shows deposit-booking records (name, phone number and booking time), one row per
 * CunJinRecordList. It uses a ViewHolder kept in the row's tag, so recycled rows skip
 * findViewById.
 */
package com.kg.kgj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kg.kgj.R;
import com.kg.kgj.entity.CunJinRecordList;

import java.util.ArrayList;
import java.util.List;

/**
 * 存金预约记录：预约人、手机号、预约时间
 */
public class CunJinRecordAdapter extends BaseAdapter {
	private Context context;
	private List<CunJinRecordList> record;

	/**
	 * A null list becomes an empty one, so getCount returns 0 instead of throwing. A non-null list
	 * is kept by reference, so the caller can change it and call notifyDataSetChanged.
	 */
	public CunJinRecordAdapter(Context context, List<CunJinRecordList> record) {
		this.context = context;
		if (record == null) {
			this.record = new ArrayList<CunJinRecordList>();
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
		return record.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new rows are inflated and looked up. Reused rows get their holder from getTag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.cunjin_record_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_cunjin_record_name);
			holder.mobile = (TextView) convertView
					.findViewById(R.id.tv_cunjin_record_mobile);
			holder.time = (TextView) convertView
					.findViewById(R.id.tv_cunjin_record_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on every call, so a recycled row never keeps text from its last
		// position.
		CunJinRecordList cr = record.get(position);
		holder.name.setText(cr.getPersonName());
		holder.mobile.setText(cr.getMobile());
		holder.time.setText(cr.getTime());
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView mobile;
		TextView time;
	}
}
