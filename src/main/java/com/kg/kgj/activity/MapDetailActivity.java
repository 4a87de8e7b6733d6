/*
 * Shows one merchant's position on a Baidu map. The caller passes "lat", "lng" and "address" as
 * string extras. onCreate prints the address, parses the coordinates and sets them as the map's
 * location data. It then animates the map to centre on that point. onDestroy turns the location
 * layer off and destroys the MapView.
 */
package com.kg.kgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.kg.kgj.R;
import com.kg.kgj.application.MyApplication;

/**
 * 商家位置（地图）界面
 */
public class MapDetailActivity extends AbActivity {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private TextView tv_address;
	private String latStr, lngStr, addressStr;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// 地图SDK要在setContentView之前初始化
		SDKInitializer.initialize(getApplicationContext());
		// This must follow SDKInitializer.initialize, because inflating the layout creates the
		// MapView.
		setAbContentView(R.layout.activity_location);
		MyApplication.getinstance().addActivity(this);

		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("商家位置");
		mAbTitleBar.setTitleTextColor(this.getResources().getColor(
				R.color.deep_gray));
		mAbTitleBar.setTitleTextSize(22);
		mAbTitleBar.setTitleBarBackgroundColor(this.getResources().getColor(
				R.color.white));
		mAbTitleBar.setLogo(R.drawable.left_arrow_green);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);

		mMapView = (MapView) findViewById(R.id.bmapView);
		tv_address = (TextView) findViewById(R.id.tv_addressdd);
		mBaiduMap = mMapView.getMap();

		Intent intent = getIntent();
		latStr = intent.getStringExtra("lat");
		lngStr = intent.getStringExtra("lng");
		addressStr = intent.getStringExtra("address");
		tv_address.setText(addressStr);

		// Both extras must hold decimal text such as "31.23". parseDouble throws on a missing or
		// malformed value, and the screen would then fail to open.
		double lat = Double.parseDouble(latStr);
		double lng = Double.parseDouble(lngStr);
		// 标出商家位置并移到地图中心
		mBaiduMap.setMyLocationEnabled(true);
		// The my-location layer draws the merchant point, so the location data here is the
		// merchant's and not the device's.
		MyLocationData locData = new MyLocationData.Builder()
				.latitude(lat).longitude(lng).build();
		mBaiduMap.setMyLocationData(locData);
		LatLng ll = new LatLng(lat, lng);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		// animateMapStatus moves the view smoothly to centre on the point and keeps the current
		// zoom.
		mBaiduMap.animateMapStatus(u);
	}

	@Override
	protected void onDestroy() {
		// The location layer is switched off while the map still exists, and only then is the
		// MapView destroyed.
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}
}
