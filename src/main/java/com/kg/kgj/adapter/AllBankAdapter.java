/*
 * Lists bank cards, showing each card's name and a logo picked from its bank id. Rows are recycled
 * through a ViewHolder stored in the view tag. getItem returns null and getItemId returns 0 for
 * every position.
 */
package com.kg.kgj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kg.kgj.R;
import com.kg.kgj.entity.AllBank;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有银行卡
 */
public class AllBankAdapter extends BaseAdapter{
	private Context context;
	private List<AllBank> card;
    /**
     * Reassigned on each getView and only used within that call.
     */
    private String bankid;
	public AllBankAdapter(Context context, List<AllBank> card) {
		this.context = context;
		// A null list is replaced by an empty one, so the list shows no rows.
		if (card == null) {
			this.card = new ArrayList<AllBank>();
		} else {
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
		// A new holder is created on every call, but for a recycled view it is replaced by the one
		// stored in the tag.
		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {
			// Inflated without a parent, so the root layout parameters from the XML are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.all_bank_list_item, null);
			viewHolder.bankName = (TextView) convertView.findViewById(R.id.bank_name);
			viewHolder.banklogo = (ImageView) convertView.findViewById(R.id.img_bank_card_xml);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(); // 重新获取ViewHolder
		}
		AllBank bankcard = card.get(position);
		viewHolder.bankName.setText(bankcard.getCardName());
		bankid=bankcard.getBankId();
		// Each known id string maps to the bank_<id> drawable, e.g. "308" selects bank_308; an id
		// not listed leaves whatever image the recycled view already showed.
		if(bankid.equals("102")){
			viewHolder.banklogo.setImageResource(R.drawable.bank_102);
		}else if(bankid.equals("103")){
			viewHolder.banklogo.setImageResource(R.drawable.bank_103);;
		}else if(bankid.equals("104")){
			viewHolder.banklogo.setImageResource(R.drawable.bank_104);;
		}else if(bankid.equals("105")){
			viewHolder.banklogo.setImageResource(R.drawable.bank_105);;
		}else if(bankid.equals("403")){
			viewHolder.banklogo.setImageResource(R.drawable.bank_403);;
		}else if(bankid.equals("301")){
			viewHolder.banklogo.setImageResource(R.drawable.bank_301);;
		}else if(bankid.equals("308")){
			viewHolder.banklogo.setImageResource(R.drawable.bank_308);;
		}else if(bankid.equals("303")){
			viewHolder.banklogo.setImageResource(R.drawable.bank_303);;
		}else if(bankid.equals("310")){
			viewHolder.banklogo.setImageResource(R.drawable.bank_310);;
		}else if(bankid.equals("304")){
			viewHolder.banklogo.setImageResource(R.drawable.bank_304);;
		}else if(bankid.equals("306")){
			viewHolder.banklogo.setImageResource(R.drawable.bank_306);;
		}else if(bankid.equals("302")){
			viewHolder.banklogo.setImageResource(R.drawable.bank_302);;
		}else if(bankid.equals("309")){
			viewHolder.banklogo.setImageResource(R.drawable.bank_309);;
		}else if(bankid.equals("305")){
			viewHolder.banklogo.setImageResource(R.drawable.bank_305);;
		}
		return convertView;
	}

	static class ViewHolder {
		TextView bankName; // 银行名称
		ImageView banklogo;// 银行LOGO
	}

}
