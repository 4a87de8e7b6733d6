/*
 * Adapts ShopList entries into shop rows showing name, distance, a rating with its numeric score,
 * a thumbnail and up to three service buttons. The constructor builds an AsyncImageLoader over an
 * ImageCacheManager's memory cache and placard file cache. getView binds each field, loads the
 * thumbnail or falls back to a placeholder, and sets the visibility of the buttons and the
 * distance labels from the entry's business string and distance. Row views are recycled through a
 * ViewHolder tag.
 */
package com.kg.kgj.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.kg.kgj.R;
import com.kg.kgj.entity.ShopList;
import com.kg.kgj.tool.AsyncImageLoader;
import com.kg.kgj.tool.ImageCacheManager;

import java.util.ArrayList;
import java.util.List;

public class ShopListAdapter extends BaseAdapter {

	private List<ShopList> list;
	private Context context;
	private AsyncImageLoader imageLoader;

	public ShopListAdapter(Context context, List<ShopList> list) {
		this.context = context;
		ImageCacheManager cacheMgr = new ImageCacheManager(context);
		imageLoader = new AsyncImageLoader(context, cacheMgr.getMemoryCache(),
				cacheMgr.getPlacardFileCache());
		// A null list becomes an empty one, so getCount returns 0.
		if (list == null) {
			this.list = new ArrayList<ShopList>();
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
		// The row position serves as the item id.
		return position;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shop_list_item, null);
			holder = new ViewHolder();
			holder.shop_name = (TextView) convertView
					.findViewById(R.id.name_shop);
			holder.star = (RatingBar) convertView.findViewById(R.id.ratingbar);

			holder.score = (TextView) convertView.findViewById(R.id.tv_score);
			holder.distance = (TextView) convertView
					.findViewById(R.id.distance);
			holder.bn = (Button) convertView.findViewById(R.id.bn_qinxi);
			holder.bn2 = (Button) convertView.findViewById(R.id.bn_huangou);
			holder.bn3 = (Button) convertView.findViewById(R.id.bn_weixiu);
			holder.image = (ImageView) convertView.findViewById(R.id.image_shop);
			holder.tv_xiaoyu = (TextView) convertView
					.findViewById(R.id.tv_xiaoyu);
			holder.juli = (TextView) convertView.findViewById(R.id.juli);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShopList shop = list.get(position);
		holder.shop_name.setText(shop.getShopName());
		holder.distance.setText(shop.getDistance());
		String progress = shop.getProgress();
		// The progress string must be a decimal integer, or Integer.parseInt throws
		// NumberFormatException. The same number drives the RatingBar progress and the score text,
		// so "7" sets progress 7 and shows "7".
		int i = Integer.parseInt(progress);
		holder.star.setProgress(i);
		holder.score.setText(String.valueOf(i));
		Bitmap bmp = null;
		// A null bitmap sets the jkg_bg placeholder, so a reused row does not keep the previous
		// shop's thumbnail.
		bmp = imageLoader.loadBitmap(holder.image, shop.getThumb(), true);
		if (bmp == null) {
			holder.image.setImageResource(R.drawable.jkg_bg);
		} else {
			holder.image.setImageBitmap(bmp);
		}
		// recycled rows must get their views shown again
		if (shop.getBusiness().contains("1") == false) {
			holder.bn.setVisibility(View.GONE);
		} else {
			holder.bn.setVisibility(View.VISIBLE);
		}
		// Each check uses contains, so the digit can sit anywhere in the business string. For
		// example, "13" shows bn and bn3 and hides bn2.
		if (shop.getBusiness().contains("2") == false) {
			holder.bn2.setVisibility(View.GONE);
		} else {
			holder.bn2.setVisibility(View.VISIBLE);
		}
		if (shop.getBusiness().contains("3") == false) {
			holder.bn3.setVisibility(View.GONE);
		} else {
			holder.bn3.setVisibility(View.VISIBLE);
		}
		// The distance text is set before this check, so a null distance only hides the two
		// companion labels tv_xiaoyu and juli.
		if (shop.getDistance() == null) {
			holder.tv_xiaoyu.setVisibility(View.GONE);
			holder.juli.setVisibility(View.GONE);
		} else {
			holder.tv_xiaoyu.setVisibility(View.VISIBLE);
			holder.juli.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Holds the row's child views after a single lookup, so getView can rebind a recycled row
	 * without calling findViewById again.
	 */
	public final class ViewHolder {
		public TextView shop_name;
		public RatingBar star;
		public Button bn, bn2,bn3;
		public TextView distance;
		public TextView score;
		public ImageView image;
		public TextView tv_xiaoyu;
		public TextView juli;
	}
}
