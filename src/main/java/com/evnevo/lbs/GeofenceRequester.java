package com.evnevo.lbs;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.evnevo.location.LocationManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Class for managing location Geofences. Uses Location Services Geofencing APIs.
 */
public class GeofenceRequester
    implements
    // Receives the result of the add geofences request
	ResultCallback<Status>,
    // Implments the callbacks that user of this class will be notified of after connection succeeds or fails.
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {
    static final String TAG = "GeofenceRequester";
    // Stores the PendingIntent used to request Geofence monitoring.
    private PendingIntent mGeofencePendingIntent;
    // Instance of a Google Play services client.
    private GoogleApiClient mGoogleApiClient;
    // Stores the current list of Geofences.
    private ArrayList<Geofence> mCurrentGeofences;
    private Context mContext;
	private GeofenceRequestCallback mCallback;
    // Flag that indicates that a request is underway.
	private boolean mInProgress;
    /**
     * Callback class to pass back geofence requester events.
     * You can extend this class and override the corresponding function(s).
     */
    public static class GeofenceRequestCallback {
        /**
         * Weak, so a callback held here does not keep the activity alive.
         */
        WeakReference<Activity> weakActivity;
        public GeofenceRequestCallback(){
        	this(null);
        }
        public GeofenceRequestCallback(Activity act){
        	this.weakActivity = new WeakReference<Activity>(act); 
        }
   	    /**
   	     * Override this to receive onResult callback for adding geofence success
   	     */
        public void addGeofenceSuccess() {   
        }
   	    /**
   	     * Override this to receive onResult callback for adding geofence fail
   	     * @param status - Status of the result, use [getStatusCode()] to get exact error message
   	     */
        public void addGeofenceFail(Status status) {
        }
        /**
         * Override this to receive onConnectionFailed callback
         */
   	    public void connectFail(Activity act, ConnectionResult result) {
       	
   	    }
    }
	public GeofenceRequester(Context context, GeofenceRequestCallback callback) {
        // Start with the request flag set to false
		mContext = context;
		mCallback = callback;
        mInProgress = false;
        mGeofencePendingIntent = null;
        mGoogleApiClient = null;
    }
	/**
	 * Refused while a request is in progress, so the context used to build the current client and
	 * PendingIntent stays the same until the request ends. Returns false when refused.
	 */
	public boolean setContext(Context context) {
        boolean status = !mInProgress;
        if(status){
        	mContext = context;
        }
        return status;
	}
	public void setGeofenceRequestCallback(GeofenceRequestCallback callback) {
		mCallback = callback;
    }
	public void removeGeofenceRequestCallback() {
		mCallback = null;
    }
    /**
     * Overrides the guard in addGeofences. Clearing it while a request runs allows a second
     * connect on the same client.
     */
    public void setInProgressFlag(boolean flag){
    	mInProgress = flag;
    }
    public boolean getInProgressFlag(){
    	return mInProgress;
    }
    /**
     * Returns the stored PendingIntent if there is one. Otherwise it builds one with the same
     * service, request code 0 and no extras, which Android matches to the same PendingIntent.
     */
    public PendingIntent getRequestPendingIntent() {
        return createRequestPendingIntent();
    }
    /**
     * Start adding Geofences from List<Geofence>.
     * 
     * @throws UnsupportedOperationException if there is a addGeofences operation is pending.
     */
	@SuppressWarnings("unchecked") // avoid cast List<Geofence> to ArrayList<Geofence>
    public void addGeofences(List<Geofence> geofences) throws UnsupportedOperationException {
		if(LocationManager.ISDEBUG) Log.d("MTELLocationManager-" + TAG,"addGeofences(List<Geofence> geofences) : " + ((geofences != null)?geofences.size(): "null"));
		// The list must be an ArrayList, or this cast throws ClassCastException.
		mCurrentGeofences = (ArrayList<Geofence>) geofences;
        // Ensure that a request is not already in progress
		if (mInProgress) {
            // Thrown while an earlier add is unfinished. The flag is cleared in onResult,
            // onConnectionSuspended and onConnectionFailed.
            throw new UnsupportedOperationException();
        }
        // Set the in process flag 
        mInProgress = true;
        // Returns before anything is sent. The geofences are added in onConnected, once the client
        // reports a connection.
        requestConnection();
    }
    private void requestConnection() {
        getGoogleApiClient().connect();
    }
    private GoogleApiClient getGoogleApiClient() {
        if (mGoogleApiClient == null) {
        	// Built lazily with this object as both listeners. requestDisconnection sets it back
        	// to null, so each completed add connects a fresh client.
        	mGoogleApiClient = new GoogleApiClient.Builder(mContext).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        }
        return mGoogleApiClient;
    }
    private void continueAddGeofences() {
        // Kept in a field so that later requests and getRequestPendingIntent reuse the same
        // PendingIntent.
        mGeofencePendingIntent = createRequestPendingIntent();
        GeofencingRequest gepfencingRequest =  new GeofencingRequest.Builder().addGeofences(mCurrentGeofences).build();;
        PendingResult<Status> result = LocationServices.GeofencingApi.addGeofences(mGoogleApiClient, gepfencingRequest, mGeofencePendingIntent);
        result.setResultCallback(this); 
    }
	@Override
	public void onResult(Status status) {
	    Intent broadcastIntent = new Intent();
	    // If adding the geofences was successful
	    if (status.isSuccess()) {
	        if(LocationManager.ISDEBUG){
	        	Log.d("MTELLocationManager-" + TAG,"onAddGeofencesResult: " + status.getStatusCode());
	        }
			if(mCallback != null){
				mCallback.addGeofenceSuccess();
			}
		// If adding the geofences failed
	    } else {
	        /*
	         * Indicate that an error has occurred.  
	         */
	    	if(LocationManager.ISDEBUG) {
				Log.e(getClass().getName(), "Fail code:"+ status.getStatusCode());
	    	}
			if(mCallback != null){
				mCallback.addGeofenceFail(status);
			}
	    }
		// Runs on success and on failure. It clears the in-progress flag and drops the client.
		requestDisconnection();
	}
	private void requestDisconnection() {
	    // Turn off the request flag
        mInProgress = false;
        // Disconnect the location client
        getGoogleApiClient().disconnect();
        if(LocationManager.ISDEBUG) Log.d("MTELLocationManager-" + TAG,"GeofenceRequest is disconnect.");
        // Destroy the current location client
		mGoogleApiClient = null;
    }
	@Override
	public void onConnected(Bundle bundle) {
        if(LocationManager.ISDEBUG) Log.d("MTELLocationManager-" + TAG,"GeofenceRequest is connected");
        continueAddGeofences(); 
	}
	/**
	 * Clears the flag but keeps the client and does not notify the callback. A later addGeofences
	 * calls connect on this same client.
	 */
	@Override
	public void onConnectionSuspended(int reasoncode) {
		// Turn off the request flag
        mInProgress = false;
        // Display the connection status
        if(LocationManager.ISDEBUG) Log.d("MTELLocationManager-" + TAG,"Connection is Suspended, reasoncode is " + reasoncode);
	}
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
        // Turn off the in progress flag
        mInProgress = false;
        // Called by Location Services if the attempt to connect to Location Services fails.
        if(mCallback != null){
        	// The activity is null when the callback was built without one, or after the activity
        	// has been collected.
        	mCallback.connectFail(mCallback.weakActivity.get(), connectionResult);
        }
	}
    private PendingIntent createRequestPendingIntent() {	
    	PendingIntent pendingIntent;
        if(mGeofencePendingIntent != null){
        	pendingIntent = mGeofencePendingIntent;
        } else {
        	// Create an explicit Intent
        	Intent intent = new Intent(mContext, ReceiveTransitionsIntentService.class);
            // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and only replaces its
            // extras.
            pendingIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }
}
