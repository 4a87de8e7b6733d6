// Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer (the map SDK is not rebuilt): initialize does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
