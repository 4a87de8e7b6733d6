/*
 * Adapts Messagesystem records into message rows, where one row at a time can be expanded.
 * mLastPosition and mLastView remember the row last toggled through changeImageVisable. getView
 * reads mLastPosition, so a row rebound at that position is drawn expanded (hint shown, up to 16
 * content lines) and every other row collapsed (hint hidden, one line). changeImageVisable must be
 * given a row view produced by getView, because it reads the ViewHolder from that view's tag.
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
import com.kg.kgj.entity.Messagesystem;

import java.util.ArrayList;
import java.util.List;

public class MsgSysAdapter extends BaseAdapter {
	private List<Messagesystem> record;
	private Context context;
	Messagesystem cr;
	private int mLastPosition;
	private View mLastView;
	private int mLastVisibility;

	public MsgSysAdapter(Context context, List<Messagesystem> record) {
		this.context = context;
		// -1 matches no list position, so until a row is toggled every row is drawn collapsed.
		mLastPosition = -1;
		if (record == null) {
			this.record = new ArrayList<Messagesystem>();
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.message_system_item, null);
			viewholder = new ViewHolder();
			viewholder.time = (TextView) convertView
					.findViewById(R.id.message_time);
			viewholder.img = (ImageView) convertView
					.findViewById(R.id.read_status);
			viewholder.content = (TextView) convertView
					.findViewById(R.id.message_content);
			viewholder.title = (TextView) convertView
					.findViewById(R.id.message_title);
			viewholder.hint = convertView.findViewById(R.id.hint_image);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// Expansion is set on every bind, so a recycled view that came from the expanded row is
		// collapsed again when it is reused for another position.
		if (mLastPosition == position) {
			viewholder.hint.setVisibility(View.VISIBLE);
			viewholder.content.setMaxLines(16);
		} else {
			viewholder.hint.setVisibility(View.GONE);
			viewholder.content.setMaxLines(1);
		}
		cr = record.get(position);
		String status = cr.getReadstatus();
		viewholder.time.setText(cr.getTime());
		viewholder.content.setText(cr.getContent());
		viewholder.title.setText(cr.getTitle());
		// The read status picks the icon: "0" gives the message drawable and "1" gives
		// read_message. Any other value leaves the icon as it was, and a null status throws
		// NullPointerException.
		if (status.equals("0")) {
			viewholder.img.setImageDrawable(context.getResources().getDrawable(
					R.drawable.message));
		} else if (status.equals("1")) {
			viewholder.img.setImageDrawable(context.getResources().getDrawable(
					R.drawable.read_message));
		}
		return convertView;
	}

	static class ViewHolder {
		TextView time;
		TextView title;
		TextView content;
		ImageView img;
		View hint;
	}

	// 更新列表项的状态
	public void changeImageVisable(View view, int position) {
		Messagesystem ms;
		// This runs only when a different row was toggled before; that earlier row is collapsed if
		// its hint is still visible. Example: row 3 is open and row 5 is tapped, so row 3's hint
		// is hidden and its text is cut to one line, and then row 5 is handled below.
		if (mLastView != null && mLastPosition != position) {
			ViewHolder holder = (ViewHolder) mLastView.getTag();
			ms = record.get(mLastPosition);
			switch (holder.hint.getVisibility()) {
			case View.VISIBLE:
				holder.hint.setVisibility(View.GONE);
				holder.content.setMaxLines(1);
				holder.content.setText(ms.getContent());
				mLastVisibility = View.GONE;
				break;
			case View.GONE:
				break;
			}
		}
		mLastPosition = position;
		mLastView = view;
		ViewHolder viewholder = (ViewHolder) view.getTag();
		ms = record.get(position);
		// The tapped row flips its state. An expanded row collapses to one line with the hint
		// hidden, and a collapsed row shows the hint and allows up to 16 lines. In both cases the
		// content text is set again after setMaxLines.
		switch (viewholder.hint.getVisibility()) {
		case View.VISIBLE:
			viewholder.content.setMaxLines(1);
			viewholder.content.setText(ms.getContent());
			mLastVisibility = View.GONE;
			viewholder.hint.setVisibility(mLastVisibility);
			break;
		case View.GONE:
			viewholder.hint.setVisibility(View.VISIBLE);
			viewholder.content.setMaxLines(16);
			viewholder.content.setText(ms.getContent());
			mLastVisibility = View.VISIBLE;
			break;
		}
	}
}
