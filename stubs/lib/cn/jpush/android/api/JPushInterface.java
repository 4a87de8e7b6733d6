// Stand-in for the JPush push SDK's cn.jpush.android.api.JPushInterface: push is a service not rebuilt here; init does nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void init(Context context) {
	}
}
