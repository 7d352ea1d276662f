/*
 * Stand-in for the Baidu location SDK's LocationClient (no positioning service here). Its fix is the
 * platform LocationManager's last known location: GPS (when the option opens it) first, then the
 * network provider. Fixes reach the listeners on the main thread at start or request, and again
 * every scan span while started. With no known location the listeners hear nothing.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private LocationManager manager;
	private LocationClientOption option = new LocationClientOption();
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	private Runnable fix = new Runnable() {
		public void run() {
			Location location = option.openGps ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
			if (location == null)
				location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null)
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
					listener.onReceiveLocation(new BDLocation(location));
			if (started && option.scanSpan >= 1000)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public boolean isStarted() {
		return started;
	}

	/** Fixes at once (restarting the scan span's count); 6 when the client is not started. */
	public int requestLocation() {
		if (!started)
			return 6;
		handler.removeCallbacks(fix);
		handler.post(fix);
		return 0;
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(fix);
	}
}
