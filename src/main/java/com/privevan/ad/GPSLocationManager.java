package com.privevan.ad;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

/*
 * GPSLocationManager
 * 
 * One location fix: asks GPS and network, falls back to the last known
 * location after the timeout. gotLocation is called once, maybe with null.
 */
class GPSLocationManager {
	
	private static final long TIMEOUT = 10000;
	
	private LocationManager mLocationManager;
	private LocationResult mLocationResult;
	private volatile Timer mTimeoutTimer;
	private boolean isSent = false;
	
	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			sendLocation(location);
		}
		
		@Override
		public void onProviderDisabled(String provider) {}
		
		@Override
		public void onProviderEnabled(String provider) {}
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};
	
	public GPSLocationManager() {
	}
	
	/**
	 * @return true if a provider was asked, false when the last known location was sent at once
	 */
	public boolean getLocation(Context context, LocationResult result) {
		mLocationResult = result;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (mLocationManager == null) {
			sendLocation(null);
			return false;
		}
		
		boolean isRequested = requestUpdates(LocationManager.NETWORK_PROVIDER);
		isRequested = requestUpdates(LocationManager.GPS_PROVIDER) || isRequested;
		if (!isRequested) {
			sendLocation(getLastKnownLocation());
			return false;
		}
		
		final Timer timer = new Timer();
		mTimeoutTimer = timer;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Configure.Log("GPSLocationManager timeout");
				sendLocation(getLastKnownLocation());
				timer.cancel();
			}
		}, TIMEOUT);
		return true;
	}
	
	private boolean requestUpdates(String provider) {
		try {
			// main looper: the caller may be a worker thread
			mLocationManager.requestLocationUpdates(provider, 0, 0.0f, mLocationListener, Looper.getMainLooper());
			return true;
		} catch (Exception e) {
			// no such provider or no permission
			Configure.Log("GPSLocationManager cannot request " + provider + ": " + e);
			return false;
		}
	}
	
	// the newer of the GPS and network last known locations
	private Location getLastKnownLocation() {
		Location gps = getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location network = getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (gps == null) {
			return network;
		}
		if (network == null) {
			return gps;
		}
		return gps.getTime() >= network.getTime() ? gps : network;
	}
	
	private Location getLastKnownLocation(String provider) {
		try {
			return mLocationManager.getLastKnownLocation(provider);
		} catch (Exception e) {
			return null;
		}
	}
	
	private void sendLocation(Location location) {
		synchronized (this) {
			if (isSent) {
				return;
			}
			isSent = true;
		}
		Timer timer = mTimeoutTimer;
		if (timer != null) {
			timer.cancel();
			mTimeoutTimer = null;
		}
		if (mLocationManager != null) {
			try {
				mLocationManager.removeUpdates(mLocationListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mLocationResult != null) {
			mLocationResult.gotLocation(location);
		}
	}
	
	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}
}
