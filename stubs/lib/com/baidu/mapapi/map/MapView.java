// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapView (the map SDK is not rebuilt): an empty FrameLayout
// holding a BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap();
	private boolean destroyed;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Only marks the view destroyed in this stub, while the SDK's MapView frees the map's
	 * resources here.
	 */
	public void onDestroy() {
		destroyed = true;
	}
}
