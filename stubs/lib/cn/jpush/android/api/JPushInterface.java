// Stand-in for the JPush push SDK's cn.jpush.android.api.JPushInterface: push is a service not rebuilt here; init
// only records the package it was called for in inits, so a test can see that the app started push.
package cn.jpush.android.api;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class JPushInterface {

	public static final List<String> inits = new ArrayList<String>();

	/**
	 * Here init only records the package name of the context; the JPush SDK's init starts its push
	 * service and connection.
	 */
	public static void init(Context context) {
		inits.add(context.getPackageName());
	}
}
