package com.evnevo.lbs;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.evnevo.location.LocationManager;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Runs one removal at a time: mInProgress is set when the connection starts and cleared on a
 * result or a connection failure. After a result the client is dropped, so the next removal builds
 * a fresh one.
 */
public class GeofenceRemover implements GoogleApiClient.ConnectionCallbacks ,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<Status>{
    /**
     * Stores the list of geofence IDs.
     */
    private List<String> mCurrentGeofenceIds;

    /**
     * Stores the PendingIntent.
     */
    private PendingIntent mCurrentIntent;

    /**
     * A request is in progress.
     */
    private boolean mInProgress;

    private GeofenceRemoveCallback mCallback;

    private GeofenceUtils.REMOVE_TYPE mRequestType;

    private GoogleApiClient mGoogleApiClient;

    private Context mContext;

    public GeofenceRemover(Context context, GeofenceRemoveCallback callback) {
        mContext = context;
        mCallback = callback;
        mCurrentGeofenceIds = null;
        mGoogleApiClient = null;
        mInProgress = false;
    }

    /**
     * Refused while a removal is running; returns false and keeps the old context.
     */
    public boolean setContext(Context context) {
        boolean flag;
        if (mInProgress) {
            flag = false;
        } else {
            mContext = context;
            flag = true;
        }
        return flag;
    }

    public void setGeofenceRemoveCallback(GeofenceRemoveCallback callback) {
        this.mCallback = callback;
    }

    public void removeGeofenceRemoveCallback() {
        mCallback = null;
    }

    /**
     * Lets GeofenceManager clear a flag left set before it retries.
     */
    public void setInProgressFlag(boolean flag) {
        mInProgress = flag;
    }

    public boolean getInProgressFlag(){
        return mInProgress;
    }

    /**
     * Remove the geofences in a list
     * given their IDs. The result is reported
     * to the {@link GeofenceRemoveCallback}.
     * @param geofenceIds A list containing at least one geofence ID. IDs that do not match existing geofence IDs are ignored.
     * @throws IllegalArgumentException If the list is null or empty.
     * @throws UnsupportedOperationException If a removal is already in progress.
     */
    public void removeGeofencesById(List<String> geofenceIds)
            throws IllegalArgumentException, UnsupportedOperationException {
        // Validation comes before the in-progress check, so a null or empty list throws
        // IllegalArgumentException even while busy.
        if (geofenceIds == null || geofenceIds.size() == 0) {
            throw new IllegalArgumentException();
        }
        /*
         * Can't use the current request if a remove is already in progress
         */
        if (mInProgress) {
            throw new UnsupportedOperationException();
        }
        // Record the removal type
        mRequestType = GeofenceUtils.REMOVE_TYPE.LIST;
        // Save the geofence IDs
        mCurrentGeofenceIds = geofenceIds;

        /*
         * Start a request to connect to Location Services
         */
        requestConnection();
    }
    /**
     * Remove a geofence, given the PendingIntent that was used
     * to request its addition. The result is reported
     * to the {@link GeofenceRemoveCallback}.
     * @param requestIntent The PendingIntent for an existing geofence.
     */
    public void removeGeofencesByIntent(PendingIntent requestIntent) {
        /*
         * Can't use the current request if a remove is already in progress
         */
        if (mInProgress) {
            throw new UnsupportedOperationException();
        }
        // Record the removal type
        mRequestType = GeofenceUtils.REMOVE_TYPE.INTENT;
        // Record the PendingIntent
        mCurrentIntent = requestIntent;

        /*
         * Start a request to connect to Location Services
         */
        requestConnection();
    }
    /**
     * After Locations Services connects, send the removal request.
     */
    private void continueRemoveGeofences() {
        // mRequestType is set by the remove call that started the connection and picks which
        // removal is sent. Both calls report to onResult.
        PendingResult<Status> result = null;
        switch (mRequestType) {
            case INTENT:
                result = LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, mCurrentIntent);
                break;
            case LIST:
                result = LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, mCurrentGeofenceIds);
                break;
        }
        if(result!=null)
            result.setResultCallback(this);
    }

    /**
     * Request a connection to Location Services. This call returns immediately,
     * but the request is not complete until onConnected() or onConnectionFailure() is called.
     */
    private void requestConnection() {
        // Set before connecting so a second call during the connection throws instead of
        // overwriting the pending request.
        mInProgress = true;
        getGoogleApiClient().connect();
    }
    /**
     * Get the current Google Play services client, creating a new one if necessary.
     * @return A GoogleApiClient object
     */
    private GoogleApiClient getGoogleApiClient() {
        // Built lazily from the current mContext with this object as the connection and failure
        // listener.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        return mGoogleApiClient;
    }
    /**
     * Once the connection is available, send a request to remove the geofences to
     * Location Services. The request type is stored locally in a field, so the same method
     * can be used to either remove a List or a PendingIntent
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (LocationManager.ISDEBUG) {
            Log.d(getClass().getName(), "GeofenceRemover is connect");
        }
        continueRemoveGeofences();
    }
    /**
     * Disconnect from Location Services once the request has finished
     */
    private void requestDisconnection() {
        // Cleared before disconnecting. After an intent removal the PendingIntent is cancelled
        // whether the removal succeeded or failed.
        mInProgress = false;
        // Disconnect the location client
        getGoogleApiClient().disconnect();
        // If the last request used a PendingIntent, the restore operation is complete
        if (mRequestType == GeofenceUtils.REMOVE_TYPE.INTENT) {
            /*
             * Cancel the PendingIntent
             */
            mCurrentIntent.cancel();
        }
        if (LocationManager.ISDEBUG) {
            Log.d(getClass().getName(), "GeofenceRemover is disconnect");
        }
        mGoogleApiClient = null;
    }

    /**
     * Both outcomes end in requestDisconnection, which clears the flag and drops the client.
     */
    @Override
    public void onResult(Status status) {
        if (status.isSuccess()) {
            if (LocationManager.ISDEBUG) {
                Log.d(getClass().getName(), "Remove Geofence success - " + status.getStatusCode());
            }
            if (mCallback != null) {
                mCallback.removeGeofenceSuccess();
            }
        } else {
            if (LocationManager.ISDEBUG) {
                Log.d(getClass().getName(), "Remove Geofences fail - " + status.getStatusCode());
            }
            if (mCallback != null) mCallback.removeGeofenceFail(status);
        }

        // Disconnect the client
        requestDisconnection();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    // Called only when a Location Services connection error occurs
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Turn off the request flag
        mInProgress = false;
        // Only the flag is cleared here. The client is not disconnected or dropped, so the next
        // request reuses it. The Activity passed on may be null.
        if (mCallback != null) mCallback.connectFail(mCallback.weakActivity.get(), connectionResult);
    }

    /**
     * Default methods do nothing; subclass to receive results. The Activity is held weakly and may
     * be null.
     */
    public static class GeofenceRemoveCallback {
        WeakReference<Activity> weakActivity;
        public GeofenceRemoveCallback() {
            this(null);
        }
        public GeofenceRemoveCallback(Activity activity) {
            weakActivity = new WeakReference<Activity>(activity);
        }

        public void removeGeofenceSuccess() {

        }
        public void removeGeofenceFail(Status status) {

        }
        public void connectFail(Activity activity, ConnectionResult connectionResult) {

        }
    }
}
