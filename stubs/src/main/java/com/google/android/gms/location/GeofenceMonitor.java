// Stand-in for the geofence monitor of Google Play services location (com.google.android.gms.location), which no registry serves: while it holds fences it takes the device's fixes from the platform LocationManager (its passive provider hears the fix of every provider); a fix that takes the device into or out of a fence (distance to the centre <= radius) sends ENTER or EXIT, where the fence asks for it, to the PendingIntent the fence came with, as GeofencingEvent reads it. A fence is dropped once its expiration duration is over.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

final class GeofenceMonitor implements LocationListener {
	static final GeofenceMonitor INSTANCE = new GeofenceMonitor();

	private final List<Fence> lsFences = new ArrayList<Fence>();
	private Context mContext;

	// a circular fence as Geofence.Builder makes it, and what the monitor keeps of it once added
	static final class Fence implements Geofence {
		private final String strRequestId;
		private final double dblLatitude;
		private final double dblLongitude;
		private final float fltRadius;
		private final long lngExpirationDuration;
		private final int intTransitionTypes;
		private PendingIntent pendingIntent;
		private long lngExpiresAt;
		private boolean bnInside;

		Fence(String strRequestId, double dblLatitude, double dblLongitude, float fltRadius, long lngExpirationDuration, int intTransitionTypes) {
			this.strRequestId = strRequestId;
			this.dblLatitude = dblLatitude;
			this.dblLongitude = dblLongitude;
			this.fltRadius = fltRadius;
			this.lngExpirationDuration = lngExpirationDuration;
			this.intTransitionTypes = intTransitionTypes;
		}

		@Override
		public String getRequestId() {
			return strRequestId;
		}

		@Override
		public String toString() {
			return "Geofence[" + strRequestId + " " + dblLatitude + "," + dblLongitude + " r=" + fltRadius + " exp=" + lngExpirationDuration
					+ " transitions=" + intTransitionTypes + "]";
		}
	}

	// a fence of a request id already held is replaced; the device counts as outside a new fence
	synchronized void add(Context context, List<Geofence> lsGeofences, PendingIntent pendingIntent) {
		// the fences belong to the device: another Application (another device, as each test has) starts with none
		if (mContext != context.getApplicationContext()) {
			lsFences.clear();
			mContext = context.getApplicationContext();
		}
		List<String> lsRequestIds = new ArrayList<String>();
		for (Geofence geofence : lsGeofences) {
			lsRequestIds.add(geofence.getRequestId());
		}
		remove(lsRequestIds, null);
		for (Geofence geofence : lsGeofences) {
			Fence fence = (Fence) geofence;
			fence.pendingIntent = pendingIntent;
			fence.lngExpiresAt = SystemClock.elapsedRealtime() + fence.lngExpirationDuration;
			fence.bnInside = false;
			lsFences.add(fence);
		}
		listen();
	}

	// removes the fences of these request ids, or else those added with this PendingIntent
	synchronized void remove(List<String> lsRequestIds, PendingIntent pendingIntent) {
		for (Iterator<Fence> it = lsFences.iterator(); it.hasNext();) {
			Fence fence = it.next();
			if (lsRequestIds != null ? lsRequestIds.contains(fence.strRequestId) : fence.pendingIntent.equals(pendingIntent)) {
				it.remove();
			}
		}
		listen();
	}

	// takes the fixes while there are fences, on the main looper
	private void listen() {
		if (mContext == null) {
			return;
		}
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		lm.removeUpdates(this);
		if (!lsFences.isEmpty()) {
			lm.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, this, Looper.getMainLooper());
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		List<Fence> lsCrossed = new ArrayList<Fence>();
		synchronized (this) {
			float[] distance = new float[1];
			for (Iterator<Fence> it = lsFences.iterator(); it.hasNext();) {
				Fence fence = it.next();
				Location.distanceBetween(location.getLatitude(), location.getLongitude(), fence.dblLatitude, fence.dblLongitude, distance);
				if (fence.lngExpiresAt <= SystemClock.elapsedRealtime()) {
					it.remove();
				} else if ((distance[0] <= fence.fltRadius) != fence.bnInside) {
					fence.bnInside = !fence.bnInside;
					lsCrossed.add(fence);
				}
			}
			if (lsFences.isEmpty()) {
				listen();
			}
		}
		for (Fence fence : lsCrossed) {
			int intTransition = fence.bnInside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
			if ((fence.intTransitionTypes & intTransition) == 0) {
				continue;
			}
			Intent in = new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, intTransition)
					.putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, new ArrayList<String>(Collections.singletonList(fence.strRequestId)));
			try {
				fence.pendingIntent.send(mContext, 0, in);
			} catch (PendingIntent.CanceledException e) {
				// the app cancelled its PendingIntent: nobody to tell
			}
		}
	}
}
