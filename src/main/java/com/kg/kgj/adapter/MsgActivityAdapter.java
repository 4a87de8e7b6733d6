/*
 * Adapts a list of MessageActivity records into list rows that show a title, a time, a begin and
 * end time, and a picture. The constructor builds one AsyncImageLoader from an ImageCacheManager's
 * memory cache and placard file cache. getView asks that loader for each row's picture and falls
 * back to a bundled drawable when no bitmap comes back. Row views are recycled through a
 * ViewHolder stored as each row's tag.
 */
package com.kg.kgj.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kg.kgj.R;
import com.kg.kgj.entity.MessageActivity;
import com.kg.kgj.tool.AsyncImageLoader;
import com.kg.kgj.tool.ImageCacheManager;

import java.util.ArrayList;
import java.util.List;

public class MsgActivityAdapter extends BaseAdapter {
	private List<MessageActivity> record;
	private Context context;
	private AsyncImageLoader imageLoader;

	public MsgActivityAdapter(Context context, List<MessageActivity> record) {
		this.context = context;
		ImageCacheManager cacheMgr = new ImageCacheManager(context);
		imageLoader = new AsyncImageLoader(context, cacheMgr.getMemoryCache(), cacheMgr.getPlacardFileCache());
		// A null list is replaced by an empty one, so getCount returns 0 and getView is never
		// reached. A non-null list is kept by reference, so the caller's later edits show once the
		// list is redrawn.
		if (record == null) {
			this.record = new ArrayList<MessageActivity>();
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
		// A new row is inflated and its children are looked up once. A recycled convertView
		// already carries its holder in its tag, so the findViewById calls are skipped.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.message_activity_item, null);
			viewholder = new ViewHolder();
			viewholder.title = (TextView) convertView
					.findViewById(R.id.message_activity_title);
			viewholder.time = (TextView) convertView
					.findViewById(R.id.message_activity_time);
			viewholder.beginTime = (TextView) convertView
					.findViewById(R.id.message_activity_beginTime);
			viewholder.endTime = (TextView) convertView
					.findViewById(R.id.message_activity_endTime);
			viewholder.xq = (TextView) convertView
					.findViewById(R.id.message_activity_xq);
			viewholder.img=(ImageView) convertView
					.findViewById(R.id.message_activity_img);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		MessageActivity cr = record.get(position);
		viewholder.title.setText(cr.getTitle());
		viewholder.time.setText(cr.getTime());
		viewholder.beginTime.setText(cr.getBeginTime());		
		viewholder.endTime.setText(cr.getEndTime());
		String imgURL = cr.getImgUrl();
		// The loader receives the target ImageView and the URL. A null result sets the jkg_bg
		// placeholder, so a recycled row does not keep showing the previous item's picture.
		Bitmap bmp = imageLoader.loadBitmap(viewholder.img, imgURL, true);
		if (bmp == null) { // 显示默认图片
			viewholder.img.setImageResource(R.drawable.jkg_bg);
		} else {
			viewholder.img.setImageBitmap(bmp);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView time;
		TextView title;
		TextView beginTime;//开始时间
		TextView endTime;//结束时间
		TextView xq;//活动详情
		ImageView img;
	}
}
