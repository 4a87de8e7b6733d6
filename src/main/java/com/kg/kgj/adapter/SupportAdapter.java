/*
 * Feeds a list of supported banks into a list view, one row per SupportBankEntity showing its name
 * and a logo picked from its bank code. The constructor keeps the caller's list by reference, so
 * getCount and getView read whatever it holds at call time. Rows reuse inflated views through a
 * ViewHolder stored as the view's tag.
 */
package com.kg.kgj.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kg.kgj.R;
import com.kg.kgj.entity.SupportBankEntity;

import java.util.ArrayList;
import java.util.List;

public class SupportAdapter extends BaseAdapter {
	private Activity context;
	private List<SupportBankEntity> card;
	private SupportBankEntity bankcard;
	private String bankcode;
	/**
	 * A null list is replaced by an empty one so getCount returns 0 instead of throwing. Otherwise
	 * the caller's list is shared, not copied.
	 */
	public SupportAdapter(Activity context,List<SupportBankEntity> card) {
		this.context = context;
		if (card == null) {
			this.card = new ArrayList<SupportBankEntity>();
		}else {
			this.card= card;
		}
	}
	@Override
	public int getCount() {
		return  card.size();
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
	public View getView(int position, View v, ViewGroup parent) {
		// A fresh holder is built on every call but is only filled when v is null. For a recycled
		// view it is replaced by the holder stored in the tag when that view was inflated.
		ViewHolder viewHolder = new ViewHolder();
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.support_bank_item, null);
			viewHolder.bank_name = (TextView) v.findViewById(R.id.support_bank_name);
			viewHolder.banklogo  = (ImageView) v.findViewById(R.id.support_bank_img);
			v.setTag(viewHolder);
		}else {
			 viewHolder=   (ViewHolder) v.getTag();
		}
		 // bankcard and bankcode are fields, so they hold only the last row bound, not state for
		 // any particular row.
		 bankcard = card.get(position);
		 viewHolder.bank_name.setText(bankcard.getBankName());
		 		 bankcode =    bankcard.getBankcode();
		  // bankcode must be non-null because equals is called on it. Matching is exact and
		  // case-sensitive: "ICBC" sets bank_102, while "icbc" or any code missing from this chain
		  // sets no image on this row's ImageView.
		  if (bankcode.equals("ICBC")) {
			   viewHolder.banklogo.setImageResource(R.drawable.bank_102);
		   }else if (bankcode.equals("ABC")) {
			   viewHolder.banklogo.setImageResource(R.drawable.bank_103);
		   }else if (bankcode.equals("BOC")) {
			   viewHolder.banklogo.setImageResource(R.drawable.bank_104);
		   }else if (bankcode.equals("CCB")) {
			   viewHolder.banklogo.setImageResource(R.drawable.bank_105);
		   }else if (bankcode.equals("POST")) {
			   viewHolder.banklogo.setImageResource(R.drawable.bank_403);
		   }else if (bankcode.equals("BOCO")) {
			   viewHolder.banklogo.setImageResource(R.drawable.bank_301);
		   }else if (bankcode.equals("CMBCHINA")) {
			   viewHolder.banklogo.setImageResource(R.drawable.bank_308);
		   }else if (bankcode.equals("CEB")) {
			   viewHolder.banklogo.setImageResource(R.drawable.bank_303);
		   }else if (bankcode.equals("SPDB")) {
			   viewHolder.banklogo.setImageResource(R.drawable.bank_310);
		   }else if (bankcode.equals("HXB")) {
			   viewHolder.banklogo.setImageResource(R.drawable.bank_304);
		   }else if (bankcode.equals("GDB")) {
			   viewHolder.banklogo.setImageResource(R.drawable.bank_306);
		   }else if (bankcode.equals("ECITIC")) {
			   viewHolder.banklogo.setImageResource(R.drawable.bank_302);
		   }else if (bankcode.equals("CIB")) {
			   viewHolder.banklogo.setImageResource(R.drawable.bank_309);
		   }else if (bankcode.equals("CMBC")) {
			   viewHolder.banklogo.setImageResource(R.drawable.bank_305);
		   }else if (bankcode.equals("PINGAN")) {
			   viewHolder.banklogo.setImageResource(R.drawable.bank_444);
		   }
		  
		
		return v;
	}
	
	static class ViewHolder{
		 TextView bank_name; 
		 ImageView banklogo;
		 TextView bank_num;
	}
}
