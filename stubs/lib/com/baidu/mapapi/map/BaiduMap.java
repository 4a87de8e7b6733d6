// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap (the map SDK is not rebuilt): draws nothing, keeps
// the last values it is given.
package com.baidu.mapapi.map;

public class BaiduMap {

	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private MapStatusUpdate mapStatus;

	BaiduMap() {
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		mapStatus = update;
	}

	public MyLocationData getLocationData() {
		return myLocationData;
	}
}
