// Stand-in for Umeng's com.umeng.analytics.MobclickAgent: the analytics service is not rebuilt; each call is only
// recorded in calls ("onEvent 10001", "onResume MainActivity", ...), so a test can see what the app reported.
package com.umeng.analytics;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class MobclickAgent {

	public static final List<String> calls = new ArrayList<String>();

	/**
	 * This and the next two calls are empty in this stub, so no debug logging, duration tracking
	 * or online config is set, while Umeng's agent acts on them.
	 */
	public static void setDebugMode(boolean debug) {
	}

	public static void openActivityDurationTrack(boolean open) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
		calls.add("onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		calls.add("onEvent " + eventId + " " + label);
	}

	public static void onResume(Context context) {
		calls.add("onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		calls.add("onPause " + context.getClass().getSimpleName());
	}
}
