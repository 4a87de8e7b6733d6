/*
 * Feeds a ListView with one row per bank card: getView inflates bank_card_list_item only when no
 * recycled row is offered, caches its two labels and logo in a ViewHolder stored as the view's
 * tag, then fills them from the card at that position. The card list is kept by reference, so
 * getCount and getView read the list passed in, or an empty one when null was given. The card's
 * bank id selects a logo drawable through a fixed chain of string comparisons.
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
import com.kg.kgj.entity.BankCards;
import com.kg.kgj.tool.Maths;

import java.util.ArrayList;
import java.util.List;

public class BankCardAdapter extends BaseAdapter {
	private Activity context;
	/**
	 * Never null after construction: a null argument is replaced by an empty list, so getCount
	 * returns 0 instead of throwing.
	 */
	private List<BankCards> card;
	/**
	 * Scratch fields overwritten on every getView call; they hold only the most recently bound
	 * row's card and id.
	 */
	private BankCards bankcard;
	private  String bankid;
	public BankCardAdapter(Activity context, List<BankCards> card) {
		super();
		this.context = context;
		if(card==null){
			this.card = new ArrayList<BankCards>();
		}else{
			this.card = card;
		}
		
	}

	@Override
	public int getCount() {
		return card.size();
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
		ViewHolder viewHolder = new ViewHolder();		
		if (convertView == null) {
			// Inflated with a null parent, so the layout_ attributes on the XML root are not
			// applied to the row.
			convertView = LayoutInflater.from(context).inflate(R.layout.bank_card_list_item, null);			
			viewHolder.bank_name = (TextView) convertView.findViewById(R.id.bank_name);
			viewHolder.bank_num = (TextView) convertView.findViewById(R.id.bank_num);
			viewHolder.banklogo=(ImageView) convertView.findViewById(R.id.img_bank_card_xml);
			// Storing the holder as the tag lets later calls with this recycled row skip the
			// findViewById lookups.
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();  
		}
		bankcard = card.get(position);
		viewHolder.bank_name.setText(bankcard.getCardname());
		// The shown number is the fixed prefix followed by whatever Maths.subBank returns for the
		// full card number.
		viewHolder.bank_num.setText("尾号"+new Maths().subBank(bankcard.getCardnum()));
		bankid=bankcard.getBankId();
		// getBankId must not return null because equals is called on it; an id matching none of
		// these codes sets no image.
		if(bankid.equals("ICBC")){
			viewHolder.banklogo.setImageResource(R.drawable.bank_102);
		}else if(bankid.equals("ABC")){
			viewHolder.banklogo.setImageResource(R.drawable.bank_103);
		}else if(bankid.equals("BOC")){
			viewHolder.banklogo.setImageResource(R.drawable.bank_104);
		}else if(bankid.equals("CCB")){
			viewHolder.banklogo.setImageResource(R.drawable.bank_105);
		}else if(bankid.equals("POST")){
			viewHolder.banklogo.setImageResource(R.drawable.bank_403);
		}else if(bankid.equals("BOCO")){
			viewHolder.banklogo.setImageResource(R.drawable.bank_301);
		}else if(bankid.equals("CMBCHINA")){
			viewHolder.banklogo.setImageResource(R.drawable.bank_308);
		}else if(bankid.equals("CEB")){
			viewHolder.banklogo.setImageResource(R.drawable.bank_303);
		}else if(bankid.equals("SPDB")){
			viewHolder.banklogo.setImageResource(R.drawable.bank_310);
		}else if(bankid.equals("HXB")){
			viewHolder.banklogo.setImageResource(R.drawable.bank_304);
		}else if(bankid.equals("GDB")){
			viewHolder.banklogo.setImageResource(R.drawable.bank_306);
		}else if(bankid.equals("ECITIC")){
			viewHolder.banklogo.setImageResource(R.drawable.bank_302);
		}else if(bankid.equals("CIB")){
			viewHolder.banklogo.setImageResource(R.drawable.bank_309);
		}else if(bankid.equals("CMBC")){
			viewHolder.banklogo.setImageResource(R.drawable.bank_305);
		}else if(bankid.equals("PINGAN")){
			viewHolder.banklogo.setImageResource(R.drawable.bank_444);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView bank_name,bank_num;
		ImageView banklogo;
	}

}
