/*
 * Lists past business searches and filters them as the user types. initSearchHistory reads the
 * comma-joined string from the SEARCH_HISTORY preferences into mOriginalValues. performFiltering
 * copies matching entries into mObjects, which is the list getCount and getView show.
 * removeSearchHistory deletes the stored key and empties both lists.
 */
package com.kg.kgj.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kg.kgj.R;
import com.kg.kgj.activity.BusinessSearchActivity;
import com.kg.kgj.entity.SearchAutoData;

import java.util.ArrayList;

/**
 * 商家搜索历史（联想列表）适配器。历史记录保存在SharedPreferences里，格式为"a,b,"
 */
public class SearchAutoAdapter extends BaseAdapter {
	/**
	 * The context is used to read and write the history preferences and to inflate rows.
	 */
	private Context mContext;
	// 全部历史记录
	public ArrayList<SearchAutoData> mOriginalValues;
	// 过滤后显示的记录
	private ArrayList<SearchAutoData> mObjects;

	/**
	 * maxMatch and onClickListener are accepted but not stored.
	 */
	public SearchAutoAdapter(Context context, int maxMatch,
			View.OnClickListener onClickListener) {
		// 条目的点击由列表的OnItemClickListener处理，行内没有需要单独点击的控件
		this.mContext = context;
		mOriginalValues = new ArrayList<SearchAutoData>();
		mObjects = new ArrayList<SearchAutoData>();
		// Loading here means the adapter shows the full history as soon as it is built.
		initSearchHistory();
	}

	/**
	 * 从SharedPreferences读取搜索历史
	 */
	public void initSearchHistory() {
		SharedPreferences sp = mContext.getSharedPreferences(
				BusinessSearchActivity.SEARCH_HISTORY, Activity.MODE_PRIVATE);
		String history = sp.getString(BusinessSearchActivity.SEARCH_HISTORY, "");
		// For example, "gold,shop," splits into "gold" and "shop", because split drops trailing
		// empty strings. An empty history gives one empty string, which the length check below
		// skips.
		String[] histories = history.split(",");
		// Clearing first lets this method be called again to reload, without doubling the entries.
		mOriginalValues.clear();
		for (int i = 0; i < histories.length; i++) {
			if (histories[i].length() > 0) {
				SearchAutoData data = new SearchAutoData();
				data.setContent(histories[i]);
				mOriginalValues.add(data);
			}
		}
		// A null prefix shows every entry.
		performFiltering(null);
	}

	/**
	 * 按输入的内容过滤历史记录，输入为空时显示全部
	 */
	public void performFiltering(CharSequence prefix) {
		mObjects.clear();
		// Spaces around the input are ignored, so input made only of spaces counts as empty and
		// shows everything.
		String text = prefix == null ? "" : prefix.toString().trim();
		for (int i = 0; i < mOriginalValues.size(); i++) {
			SearchAutoData data = mOriginalValues.get(i);
			// The match is a case-sensitive substring test. For example, "ol" matches "gold", and
			// "Gold" does not match "gold".
			if (text.length() == 0 || data.getContent().contains(text)) {
				mObjects.add(data);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 清空搜索历史
	 */
	public void removeSearchHistory() {
		SharedPreferences sp = mContext.getSharedPreferences(
				BusinessSearchActivity.SEARCH_HISTORY, Activity.MODE_PRIVATE);
		// commit() writes the change at once and blocks the calling thread until it is saved.
		sp.edit().remove(BusinessSearchActivity.SEARCH_HISTORY).commit();
		mOriginalValues.clear();
		// Both lists are cleared. Clearing only mObjects would let the next performFiltering bring
		// the old entries back.
		mObjects.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The count comes from the filtered list, not the full history.
		return mObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.auto_seach_list_item, parent, false);
			holder = new ViewHolder();
			holder.content = (TextView) convertView
					.findViewById(R.id.auto_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row text comes from mObjects, so positions match the filtered list.
		holder.content.setText(mObjects.get(position).getContent());
		return convertView;
	}

	static class ViewHolder {
		TextView content;
	}
}
