/*
 * Uses the system LocationManager to deliver one location fix to a callback, or a timeout failure
 * instead. getGPS registers a single listener with both the network and GPS providers. The first
 * fix goes to the callback and unregisters the listener. Meanwhile a background thread waits about
 * ten seconds; if no fix has come, it unregisters the listener and reports a
 * SocketTimeoutException. A Status object made for each call holds the flags that the listener and
 * the thread share.
 */
package com.lorlevo.mtel.movie_express.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.evnevo.AndroidApp.BasicCallBack;

import java.net.SocketTimeoutException;

public class GetGPSUtil {
	
	Context 					activity = null;
	LocationManager 			lm;
	
	public GetGPSUtil(Context activity) {
		this.activity = activity;
		lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	}
	
	public boolean isSupportLocation() {
		// Returns false when there is no location service, or when neither the GPS nor the network
		// provider is enabled. One enabled provider is enough.
		if (lm == null || (lm != null && !(lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))))
		    return false;
        return true;
    }
	
	public void getGPS(final BasicCallBack<Location> bc) {
		// A new Status for each call keeps separate requests from sharing flags.
		final Status status = new Status();
		
		final LocationListener locationListener = new LocationListener() {
			public void onLocationChanged(Location loc) {
				status.isFoundLocation = true;
				// bnSent limits the callback to one delivery, even when both providers report
				// before removeUpdates takes effect.
				if (!status.bnSent) {
					bc.recivedData(loc);
					status.bnSent = true;
				}
				lm.removeUpdates(this);
			}
			public void onProviderDisabled(String provider) {}
			public void onProviderEnabled(String provider) {}
			public void onStatusChanged(String provider, int status, Bundle extras) {}
		};
		
		// A minimum time of zero and a minimum distance of zero ask each provider for updates as
		// often as it gives them.
		lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0.0f, locationListener);
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0.0f, locationListener);

		new Thread() {
			@Override
			public void run() {
				// The loop makes up to ten checks, one second apart, and sets isTimeout only if no
				// fix has been seen by the tenth check. Once a fix is found, the remaining checks
				// skip the sleep and the loop ends quickly.
				for (int i = 0; i< 10; i++) {
					try {
						if (!status.isFoundLocation) {
							sleep(1000);
							if (i == 9)	
								status.isTimeout = true;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Log.i(getClass().getName(), "Is timeout? " + status.isTimeout);
				if (status.isTimeout) {
					lm.removeUpdates(locationListener);
					bc.onFail(new SocketTimeoutException("Cannot get location data"));
				}

			}
		}.start();
	}

	
	private class Status {
		boolean bnSent = false;
		boolean isTimeout = false;
		boolean isFoundLocation = false;
	}
	
}
