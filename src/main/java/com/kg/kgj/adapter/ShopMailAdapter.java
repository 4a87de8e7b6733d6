/*
 * Adapts ShopMail records into product rows showing name, current price, weight, two money figures
 * and an image. Prices get a 元/克 suffix and the weight gets 克. The image comes from an
 * AsyncImageLoader built over an ImageCacheManager's memory cache and placard file cache, with a
 * bundled drawable used when no bitmap is returned. Row views are recycled through a ViewHolder
 * tag.
 */
package com.kg.kgj.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kg.kgj.R;
import com.kg.kgj.entity.ShopMail;
import com.kg.kgj.tool.AsyncImageLoader;
import com.kg.kgj.tool.ImageCacheManager;

import java.util.ArrayList;
import java.util.List;

public class ShopMailAdapter extends BaseAdapter {
	private List<ShopMail> record;
	private Context context;
	private AsyncImageLoader imageLoader;
	private String imgURL;

	public ShopMailAdapter(Context context, List<ShopMail> record) {
		ImageCacheManager cacheMgr = new ImageCacheManager(context);
		imageLoader = new AsyncImageLoader(context, cacheMgr.getMemoryCache(),
				cacheMgr.getPlacardFileCache());
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0.
		if (record == null) {
			this.record = new ArrayList<ShopMail>();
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

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shop_mall_item, null);
			viewholder = new ViewHolder();
			viewholder.name = (TextView) convertView.findViewById(R.id.tv_name);
			viewholder.newprice = (TextView) convertView
					.findViewById(R.id.now_price_tv);
			viewholder.weight = (TextView) convertView
					.findViewById(R.id.weight_tv);
			viewholder.money = (TextView) convertView
					.findViewById(R.id.money_tv);
			viewholder.large = (TextView) convertView
					.findViewById(R.id.large_tv);
			viewholder.imageView = (ImageView) convertView
					.findViewById(R.id.shop_image);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		ShopMail cr = record.get(position);
		viewholder.name.setText(cr.getName());
		viewholder.newprice
				.setText(cr.getNewprice() + "元/克");
		viewholder.weight.setText(cr.getWeight() + "克");
		viewholder.money.setText(cr.getMoney() + "元/克");
		viewholder.large.setText(cr.getMoney() + "元/克");

		// imgURL is a field but is overwritten on every getView call, so it only ever holds the
		// URL of the most recently bound row.
		imgURL = cr.getImgURL();
		// The loader receives the target ImageView and the URL. A null result sets the jkg_bg
		// placeholder instead of leaving the recycled row's old image in place.
		Bitmap bmp = imageLoader
				.loadBitmap(viewholder.imageView, imgURL, true);
		if (bmp == null) { // 显示默认图片
			viewholder.imageView.setImageResource(R.drawable.jkg_bg);
		} else {
			viewholder.imageView.setImageBitmap(bmp);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView newprice;
		TextView weight;
		TextView money;
		TextView large;
		ImageView imageView;
	}
}
