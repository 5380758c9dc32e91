// Stand-in for Tencent location SDK's TencentLocationManager: answers each request once with the
// device's last known fix (android.location.LocationManager, GPS then NETWORK), posted to the main thread.
package com.tencent.map.geolocation;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Keeps at most one pending answer per listener; a newer request replaces it, and the posted
 * Runnable delivers only while it is still the mapped entry. Unlike the real SDK, which keeps
 * reporting at the set interval until removeUpdates, each request is answered once.
 */
public class TencentLocationManager {

	/** error code passed when the device has no fix (or no permission) */
	public static final int ERROR_NO_FIX = 1;

	private static TencentLocationManager sInstance;

	private Context context;
	// 还没送出的回答 (只在主线程读写)
	private final Map<TencentLocationListener, Runnable> pending = new HashMap<TencentLocationListener, Runnable>();

	private TencentLocationManager() {
	}

	public static synchronized TencentLocationManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new TencentLocationManager();
		}
		sInstance.context = context.getApplicationContext();
		return sInstance;
	}

	/** Accepted and ignored. */
	public void setCoordinateType(int type) {
	}

	/** Answers once, on the main thread, unless removeUpdates(listener) comes first. */
	public void requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
		Runnable answer = new Runnable() {
			@Override
			public void run() {
				if (pending.get(listener) != this) {
					return; // 已取消或被新的请求取代
				}
				pending.remove(listener);
				deliver(listener);
			}
		};
		pending.put(listener, answer);
		new Handler(Looper.getMainLooper()).post(answer);
	}

	public void removeUpdates(TencentLocationListener listener) {
		pending.remove(listener);
	}

	private void deliver(TencentLocationListener listener) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean denied = false;
		Location fix = null;
		if (lm != null) {
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				try {
					fix = lm.getLastKnownLocation(provider);
				} catch (SecurityException e) {
					denied = true;
				} catch (IllegalArgumentException e) {
					// 没有这个 provider
				}
				if (fix != null) {
					break;
				}
			}
		}
		if (fix != null) {
			listener.onLocationChanged(new Fix(fix.getLongitude(), fix.getLatitude()), TencentLocation.ERROR_OK, "OK");
		} else {
			listener.onLocationChanged(null, ERROR_NO_FIX, denied ? "no location permission" : "no location fix");
		}
	}

	private static class Fix implements TencentLocation {
		private final double longitude;
		private final double latitude;

		Fix(double longitude, double latitude) {
			this.longitude = longitude;
			this.latitude = latitude;
		}

		@Override
		public double getLongitude() {
			return longitude;
		}

		@Override
		public double getLatitude() {
			return latitude;
		}

		@Override
		public String getCity() {
			return "";
		}

		@Override
		public String getDistrict() {
			return "";
		}
	}
}
