// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (the location SDK is not rebuilt): start()
// reports one position, posted on the main looper, to the listeners registered then; stop() drops a report not yet
// delivered. The position is a setting: system properties kgj.location.latitude, kgj.location.longitude and
// kgj.location.address.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The context is ignored in this stub, and start() reads the position from system properties
	 * instead of locating the device through Baidu's location service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The option is kept but never read here, so scan span, GPS, coordinate type and address
	 * settings change nothing, while the real client applies them to its requests.
	 */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		final BDLocation location = new BDLocation(
				Double.parseDouble(System.getProperty("kgj.location.latitude", "39.915")),
				Double.parseDouble(System.getProperty("kgj.location.longitude", "116.404")), 30f,
				System.getProperty("kgj.location.address", "北京市东城区"));
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		handler.removeCallbacksAndMessages(null);
	}
}
