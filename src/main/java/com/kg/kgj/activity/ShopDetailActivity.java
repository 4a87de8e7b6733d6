/*
 * Shows one shop's details from extras in the launching Intent and sends taps on its rows to
 * follow-up screens. onCreate sets up the title bar and binds the views. It reads every extra into
 * fields, hides the service rows that the "works" extra does not list, fills in the text, rating
 * and banner, and only then calls setListener. The click handlers read those same fields, so they
 * rely on onCreate having stored them first. Each handler starts a screen with a subset of them:
 * coordinates and address for the map, the number for the dialer, and sid plus name, telephone or
 * current for the three service screens.
 */
package com.kg.kgj.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.tool.AsyncImageLoader;
import com.kg.kgj.tool.ImageCacheManager;

/**
 * 商家详情界面
 */

public class ShopDetailActivity extends AbActivity {
	private TextView tv_shop_name, tv_shop_address, tv_shop_telephone;
	private RelativeLayout layout_location, layout_telephone, layout_cunjin,
			layout_tijin, layout_shangcheng;
	private Intent intent;
	private RatingBar rb_shop;
	/**
	 * These are the raw extras from the launching Intent, kept so the handlers in setListener can
	 * forward them. Only levelStr is converted; the rest are used as given.
	 */
	private String nameStr, addressStr, telephoneStr, sidStr;
	private String levelStr, lngStr, latStr, worksStr;
	private int level_int;
	/**
	 * current is never shown here and is only passed on to ShopMallActivity. bannerStr is the
	 * image address given to the image loader.
	 */
	private String current,bannerStr;
	private ImageView shopdetail_image_bg;
	private AsyncImageLoader imageLoader;// 图片Cache

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setAbContentView(R.layout.shop_detail);
		MyApplication.getinstance().addActivity(this);

		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.shop_detail_str);
		mAbTitleBar.setTitleTextColor(this.getResources().getColor(
				R.color.deep_gray));
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleBarBackgroundColor(this.getResources().getColor(
				R.color.white));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);

		shopdetail_image_bg = (ImageView) findViewById(R.id.shopdetail_image_bg);
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		tv_shop_address = (TextView) findViewById(R.id.tv_shop_address);
		tv_shop_telephone = (TextView) findViewById(R.id.tv_shop_telephone);
		rb_shop = (RatingBar) findViewById(R.id.rb_shop);

		layout_location = (RelativeLayout) findViewById(R.id.layout_location);
		layout_telephone = (RelativeLayout) findViewById(R.id.layout_telephone);
		layout_cunjin = (RelativeLayout) findViewById(R.id.layout_cunjin);
		layout_tijin = (RelativeLayout) findViewById(R.id.layout_tijin);
		layout_shangcheng = (RelativeLayout) findViewById(R.id.layout_shangcheng);

		intent = getIntent();
		sidStr = intent.getStringExtra("sid");
		worksStr = intent.getStringExtra("works");
		current = intent.getStringExtra("current");
		bannerStr = intent.getStringExtra("banner");

		// works is tested by substring, so a digit anywhere in it enables its row. For "1,3",
		// layout_cunjin and layout_shangcheng stay visible and layout_tijin is hidden. A hidden
		// row keeps its listener but cannot be tapped while GONE.
		if (!worksStr.contains("1")) {
			layout_cunjin.setVisibility(View.GONE);
		}
		if (!worksStr.contains("2")) {
			layout_tijin.setVisibility(View.GONE);
		}
		if (!worksStr.contains("3")) {
			layout_shangcheng.setVisibility(View.GONE);
		}

		nameStr = intent.getStringExtra("name");
		addressStr = intent.getStringExtra("address");
		telephoneStr = intent.getStringExtra("telephone");
		latStr = intent.getStringExtra("lat");
		lngStr = intent.getStringExtra("lng");
		levelStr = intent.getStringExtra("level");
		// level must be a decimal integer string. Its value, e.g. "4" becomes 4, is set as the
		// rating bar's progress rather than through setRating.
		level_int = Integer.parseInt(levelStr);
		rb_shop.setProgress(level_int);
		tv_shop_name.setText(nameStr);
		tv_shop_address.setText(addressStr);
		tv_shop_telephone.setText(telephoneStr);

		// The loader uses the memory cache and the placard file cache of one ImageCacheManager.
		// Whatever loadBitmap returns here decides the banner now: null shows the jkg_bg drawable,
		// otherwise the returned bitmap is shown.
		ImageCacheManager cacheMgr = new ImageCacheManager(this);
		imageLoader = new AsyncImageLoader(this, cacheMgr.getMemoryCache(),
				cacheMgr.getPlacardFileCache());
		Bitmap bmp = imageLoader.loadBitmap(shopdetail_image_bg, bannerStr, true);

		if (bmp == null) {// 若没有
			shopdetail_image_bg.setImageResource(R.drawable.jkg_bg);
		} else {
			shopdetail_image_bg.setImageBitmap(bmp);
		}
		// Listeners are attached last, so every field they read has already been set.
		setListener();
	}

	private void setListener() {
		layout_location.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ShopDetailActivity.this,
						MapDetailActivity.class);
				intent.putExtra("lat", latStr);
				intent.putExtra("lng", lngStr);
				intent.putExtra("address", addressStr);
				startActivity(intent);
			}
		});

		layout_telephone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call itself.
				intent.setAction("android.intent.action.DIAL");
				intent.setData(Uri.parse("tel:" + telephoneStr));
				startActivity(intent);
			}
		});

		layout_cunjin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ShopDetailActivity.this,
						CunJinDetailActivity.class);
				intent.putExtra("shop_name", nameStr);
				intent.putExtra("telephone", telephoneStr);
				intent.putExtra("sid", sidStr);
				startActivity(intent);
			}
		});
		layout_tijin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ShopDetailActivity.this,
						LineTiJingActivity.class);
				intent.putExtra("sid", sidStr);
				startActivity(intent);
			}
		});
		layout_shangcheng.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ShopDetailActivity.this,
						ShopMallActivity.class);
				intent.putExtra("sid", sidStr);
				intent.putExtra("current", current);
				startActivity(intent);
			}
		});
	}
}
