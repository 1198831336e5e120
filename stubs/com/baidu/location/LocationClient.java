/*
 * Stand-in for the Baidu location SDK (not served by any registry; a device). When started, the
 * client posts one fix to the main thread: the city named by the Java system property
 * "baidu.location.city", or a failed fix (no city, TypeServerError) when that property is unset.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	public static final String CITY_PROPERTY = "baidu.location.city";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			String city = System.getProperty(CITY_PROPERTY);
			BDLocation location = city == null ? new BDLocation(BDLocation.TypeServerError, null)
					: new BDLocation(BDLocation.TypeNetWorkLocation, city);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	/** Posts one fix to the listeners; a second start while started does nothing. */
	public void start() {
		if (!started) {
			started = true;
			handler.post(deliver);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}
}
