/*
 * Handles geofence transition intents from Location Services on the IntentService worker thread.
 * On an enter transition it connects a GoogleApiClient and blocks on a lock until a connection
 * callback fires, then reads the last known location and disconnects. For each triggering geofence
 * it looks up the stored center in SimpleGeofenceStore and calls the hit API synchronously,
 * showing a notification when the response status is "OK". Without a current location, the hit
 * carries the stored center coordinates and a distance of -1. Exit and other transitions only
 * produce debug logs and toasts.
 */
package com.evnevo.lbs;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;
import com.evnevo.location.LocationManager;
import com.evnevo.location.bean.HitListenItemResponse;
import com.evnevo.location.utils.APIUtil;
import com.evnevo.location.utils.NotificationUtil;

import java.util.List;

/**
 * A simple IntentService subclass for retrieving the most recent transition
 * events that were pulled from a geofence. This IntentService accepts the
 * PendingIntent from Location Services which is launched once a geofence
 * transition occurs.
 * 
 * IntentService creates a worker thread, and executes onHandleIntent() on that
 * thread, so blocking work can be done in onHandleIntent().
 */
public class ReceiveTransitionsIntentService extends IntentService {
	final String TAG = "ReceiveTransitionsIntentService";

	public ReceiveTransitionsIntentService() {
		super("ReceiveTransitionsIntentService");
	}

	/**
	 * Handler on the main looper, used only to post debug toasts, because onHandleIntent runs on a
	 * worker thread and the toasts are shown through the main looper.
	 */
	Handler _Hanlder;
	/**
	 * Written by the connection callbacks and read after the wait returns; it is reset to false
	 * before each connect so a previous intent's result does not carry over.
	 */
	boolean isConnect = false;

	@Override
	protected void onHandleIntent(Intent intent) {
		// If the incoming intent contains an update
		GeofencingEvent event = GeofencingEvent.fromIntent(intent);
		// fromIntent can yield null for an intent with no geofencing data; such intents are
		// ignored.
		if (event != null) {
			if (event.hasError()) {
				// Error events are only logged in debug builds; no hit is sent for them.
				int errorCode = event.getErrorCode();
				if (LocationManager.ISDEBUG)
					Log.e("MTELLocationManager-" + TAG,
							"GeofenceingEvent has error:" + errorCode);
			} else {
				int transition = event.getGeofenceTransition();

				if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
					Location currentLocation = null;
					if (LocationManager.ISDEBUG) {
						_Hanlder = new Handler(getMainLooper());
						_Hanlder.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										"enter geofence", Toast.LENGTH_SHORT)
										.show();
							}
						});
						if (LocationManager.ISDEBUG)
							Log.d("MTELLocationManager-" + TAG,
									"Enter geofence");
					}
					List<Geofence> geofences = event
							.getTriggeringGeofences();

					// Use GeofenceStore to get equivalent Geofence by ID
					final Object lock = new Object();
					isConnect = false;
					SimpleGeofenceStore sgs = new SimpleGeofenceStore(
							getApplicationContext());
					GoogleApiClient.Builder builder = new GoogleApiClient.Builder(
							getApplicationContext()).addApi(LocationServices.API);
					// Each callback sets the flag under the shared lock and calls notifyAll, which
					// ends the wait below; suspended and failed both leave the flag false.
					builder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

						@Override
						public void onConnected(Bundle bundle) {
							synchronized (lock) {
								isConnect = true;
								lock.notifyAll();
							}
						}

						@Override
						public void onConnectionSuspended(int cause) {
							synchronized (lock) {
								isConnect = false;
								lock.notifyAll();
							}
						}
					});
					builder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

						@Override
						public void onConnectionFailed(
								ConnectionResult connectionresult) {
							synchronized (lock) {
								isConnect = false;
								lock.notifyAll();
							}
						}
					});
					GoogleApiClient mLocation = builder.build();

					// Block until the client reports connected, suspended or failed
					synchronized (lock) {
						// connect is called while holding the lock, so a callback cannot take the
						// lock and notify until wait has released it, and the notification is not
						// lost.
						try {
							mLocation.connect();
							lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// getLastLocation may still return null after a successful connect, which
					// sends control to the fallback branch below.
					if (isConnect) {
						currentLocation = LocationServices.FusedLocationApi
								.getLastLocation(mLocation);
					}
					// The client is only needed to read the location, so it is disconnected before
					// the hit calls.
					mLocation.disconnect();
					// -1 is the distance sent when no current location is known; it is replaced
					// only in the connected branch.
					float dis = -1;
					if (isConnect && currentLocation != null) {
						// For each geofence that was triggered, send a hit API
						for (Geofence geofence : geofences) {
							SimpleGeofence tempSimpleGeofence = sgs
									.getGeofence(geofence.getRequestId());
							Location centerLocation = new Location("Center");
							centerLocation.setLatitude(tempSimpleGeofence
									.getLatitude());
							centerLocation.setLongitude(tempSimpleGeofence
									.getLongitude());
							// distanceTo gives metres between the stored center and the device, so
							// a device 150 m from the center sends 150.
							dis = centerLocation
									.distanceTo(currentLocation);
							try {
								// Request IDs are parsed as integers; a non-numeric ID throws
								// NumberFormatException, which the catch below swallows so the
								// remaining geofences are still processed.
								HitListenItemResponse response = APIUtil
										.callHitGPSAPISynchronous(
												getApplicationContext(),
												Integer.valueOf(
														geofence.getRequestId())
														.intValue(), dis,
												currentLocation.getLatitude(),
												currentLocation.getLongitude());
								if (LocationManager.ISDEBUG && response != null)
									Log.d("MTELLocationManager-"
											+ TAG,
											"onEnteredBeacons:callHitBeaconAPISynchronous response "
													+ response.returnStatus
													+ "/replyAction: "
													+ response.replyAction);
								// Only a response whose returnStatus equals "OK" leads to a
								// notification, which is given the geofence's numeric ID and the
								// response.
								if (response != null
										&& "OK".equals(response.returnStatus)) {
									
									NotificationUtil
											.showNotificationSynchronous(
													getApplicationContext(),
													Integer.valueOf(geofence
															.getRequestId()),
													response);
								}
							} catch (Exception e) {
								// do nothing
							}

						}
					} else {
						// No current location: report the hit with the geofence center and unknown distance
						for (Geofence geofence : geofences) {
							SimpleGeofence tempSimpleGeofence = sgs
									.getGeofence(geofence.getRequestId());
							try {
								// Here dis is still -1, and the stored geofence center is sent in
								// place of the device coordinates.
								HitListenItemResponse response = APIUtil
										.callHitGPSAPISynchronous(
												getApplicationContext(),
												Integer.valueOf(
														geofence.getRequestId())
														.intValue(), dis,
												tempSimpleGeofence
														.getLatitude(),
												tempSimpleGeofence
														.getLongitude());
								if (response != null
										&& "OK".equals(response.returnStatus)) {
									
									NotificationUtil
											.showNotificationSynchronous(
													getApplicationContext(),
													Integer.valueOf(geofence
															.getRequestId()),
													response);
								}
							} catch (Exception e) {
								// do nothing
							}

						}
					}
				} else if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
					// Exit transitions send no hit; they only produce debug output.
					if (LocationManager.ISDEBUG)
						Log.e("MTELLocationManager-" + TAG,
								"Exit Geofenece");
					if (LocationManager.ISDEBUG) {
						_Hanlder = new Handler(getMainLooper());
						_Hanlder.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										"exit geofence", Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
				} else {
					// Any other transition code, such as dwell, falls here and is only reported in
					// debug builds.
					if (LocationManager.ISDEBUG)
						Log.e("MTELLocationManager-" + TAG,
								"unknow geofence transition");
					if (LocationManager.ISDEBUG) {
						_Hanlder = new Handler(getMainLooper());
						_Hanlder.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										"unknow geofence transition",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}
		}
	}

}
