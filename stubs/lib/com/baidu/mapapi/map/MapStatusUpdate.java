// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatusUpdate (the map SDK is not rebuilt): the point a map
// is asked to move to.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	final LatLng target;

	MapStatusUpdate(LatLng target) {
		this.target = target;
	}
}
