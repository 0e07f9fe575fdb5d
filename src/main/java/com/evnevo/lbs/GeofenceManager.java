package com.evnevo.lbs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.Geofence;
import com.evnevo.location.LocationManager;
import com.evnevo.location.bean.ListenBean;
import com.evnevo.location.bean.ListenListResponse;
import com.evnevo.location.utils.StoreUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton that adds and removes Play services geofences. It keeps the last request
 * type and its data so onActivityResult can resend it after a connection error is resolved.
 */
public class GeofenceManager {
	static final String TAG = "GeofenceManager";
	
	private static GeofenceManager mInstance = null;
	/**
	 * Default expiration in milliseconds: 10 * 1000 * 60 = 600000, i.e. ten minutes.
	 */
	private long expritionTime = 10 * 1000 * 60;

	
	private GeofenceManager(){
	}

	/**
	 * The first call builds the instance. Later calls keep the store and pending request state but
	 * swap in the new context, listener and callbacks. The context is always reduced to the
	 * application context so the singleton never holds an Activity.
	 */
	public static GeofenceManager getInstance(Context context, ConnectGooglePlayFailListener listener,
											  GeofenceRequester.GeofenceRequestCallback requestCallback,
											  GeofenceRemover.GeofenceRemoveCallback removeCallback) {
		if (mInstance == null) {
			mInstance = new GeofenceManager();
            mInstance.initGeofence(context, listener, requestCallback, removeCallback);
		} else {
            mInstance.mContext = context.getApplicationContext();
            mInstance.mListener = listener;
            // GeofenceRemover refuses a new context while a removal is running; the boolean it
            // returns is not checked here.
            mInstance.mGeofenceRequester.setContext(mInstance.mContext);
            mInstance.mGeofenceRequester.setGeofenceRequestCallback(requestCallback);
            mInstance.mGeofenceRemover.setContext(mInstance.mContext);
            mInstance.mGeofenceRemover.setGeofenceRemoveCallback(removeCallback);
		}
		
		return mInstance;
	}

    private void initGeofence(Context context, ConnectGooglePlayFailListener listener, GeofenceRequester.GeofenceRequestCallback requestCallback
            , GeofenceRemover.GeofenceRemoveCallback removeCallback) {
        this.mContext = context.getApplicationContext();
        this.mListener = listener;

        mPrefs = new SimpleGeofenceStore(mContext);
        mCurrentGeofences = new ArrayList<Geofence>();

        mGeofenceRequester = new GeofenceRequester(mContext, requestCallback);
        mGeofenceRemover = new GeofenceRemover(mContext, removeCallback);
    }
	
	private Context mContext;
	
	// Adds geofences
	protected GeofenceRequester mGeofenceRequester;
	// Removes geofences
	protected GeofenceRemover mGeofenceRemover;
	// Geofences of the latest add request
	protected List<Geofence> mCurrentGeofences; 
	/*
	 * Store for the registered geofences
	 */
	protected SimpleGeofenceStore mPrefs;
	
	/*
	 * Types of the current requests and the ids of the geofences to remove
	 */
	protected GeofenceUtils.REQUEST_TYPE mRequestType;
	protected GeofenceUtils.REMOVE_TYPE mRemoveType;
	protected List<String> mGeofenceIdsToRemove;

    protected ConnectGooglePlayFailListener mListener;
	
	private boolean servicesConnected() {
		// Check that Google Play services is available
        boolean checked;
		// On failure the listener gets the Activity from its weak reference. That is null if it
		// was built without one or the Activity was collected.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
		    if (LocationManager.ISDEBUG)
		        Log.d("MTELLocationManager-GeofenceManager", "Google play service is available");
			// Continue
            checked = true;
		// Google Play services was not available for some reason
		} else {
			// Notify the listener
            if (mListener != null)
                mListener.handleFail(mListener.weakActivity.get(), resultCode);
            checked = false;
		}
        return checked;
	}

    public void setGeofenceExpritionTime(long expritionTime) {
        this.expritionTime = expritionTime;
        // Stored in the field and in StoreUtil. It only affects geofences built after this call.
        StoreUtil.getInstatnce(mContext).setGeofenceExpritionTime(expritionTime);
    }

    public boolean registerGeofences(ListenListResponse location) {
        boolean isRequested = false;
        List<SimpleGeofence> geofenceArray;

        if (location != null) {
            if (location.listenItems != null) {
                List<ListenBean> listenerList = location.listenItems;
                geofenceArray = new ArrayList<SimpleGeofence>();
                for (ListenBean item : listenerList) {
                    // Only "wgs84" items become geofences; all others are dropped. Range is in km,
                    // so 0.5 becomes a 500 m radius.
                    if ("wgs84".equals(item.listenType)) {
                        SimpleGeofence tempGeofence = new SimpleGeofence(String.valueOf(item.listenId),
                                item.latitude,
                                item.longitude,
                                (float) (item.range * 1000.0),//km change to m
                                expritionTime,
                                Geofence.GEOFENCE_TRANSITION_ENTER);
                        geofenceArray.add(tempGeofence);
                    }
                }
                // The list is passed on even when no item qualified and it is empty.
                isRequested = registerGeofences(geofenceArray);
            }
        }
        return isRequested;
    }
	/**
	 * 
	 * @param geofenceArray
	 *            The geofences to store and register
	 * @return true if the add request was started
	 */
	public boolean registerGeofences(List<SimpleGeofence> geofenceArray) {
		// The request type is recorded before the Play services check so a resolved connection
		// error retries an add.
		boolean isRequested = false;

		// Set the request type
        mRequestType = GeofenceUtils.REQUEST_TYPE.ADD;

		// Check for Google Play services
		if (servicesConnected()) {
			// Store each geofence and convert it for the request
			mCurrentGeofences.clear();
			// mCurrentGeofences is replaced on each call and kept so onActivityResult can resend
			// the same list.
			for (int i = 0; i < geofenceArray.size(); i++) {
				SimpleGeofence tempGeoFence = (SimpleGeofence) geofenceArray.get(i);
				// Each geofence is saved to the store before the request starts, so it stays
				// stored even if addGeofences throws.
				mPrefs.saveGeofence(tempGeoFence.getId(), tempGeoFence);
				mCurrentGeofences.add(tempGeoFence.toGeofence());
			}

			// Start the request. Fail if there's already a request in progress
			try {
				// Try to add geofences
				mGeofenceRequester.addGeofences(mCurrentGeofences);
                isRequested = true;
			} catch (UnsupportedOperationException e) {
				// The method then returns false.
				e.printStackTrace();
			}
		}
        return isRequested;
	}

    public boolean unregisterByPendingIntent() {
        // The request and remove types are recorded before the Play services check so a resolved
        // error retries this same removal.
        boolean unregister = false;
        // Record the removal as remove by intent
        mRequestType = GeofenceUtils.REQUEST_TYPE.REMOVE;
        mRemoveType = GeofenceUtils.REMOVE_TYPE.INTENT;

        // Check for Google Play services
        if (servicesConnected()) {
            // Uses the requester's PendingIntent. GeofenceRemover cancels that intent once the
            // removal result arrives.
            try {
                // Remove the geofences represented by the currently active PendingIntent
                mGeofenceRemover.removeGeofencesByIntent(mGeofenceRequester.getRequestPendingIntent());
                unregister = true;
                // A removal is already in progress
            } catch (UnsupportedOperationException e) {

            }
        }
        return unregister;
    }

    public boolean unregisterGeofenceList(List<String> geofenceIds) {
        // The ids are kept in mGeofenceIdsToRemove for a retry from onActivityResult.
        boolean unregister = false;
        // Save the geofence IDs provided
        mGeofenceIdsToRemove = geofenceIds;

        // Record the removal as remove by list
        mRequestType = GeofenceUtils.REQUEST_TYPE.REMOVE;
        mRemoveType = GeofenceUtils.REMOVE_TYPE.LIST;

        // Check for Google Play services
        if (servicesConnected()) {
            try {

                // Throws IllegalArgumentException for a null or empty list, and
                // UnsupportedOperationException while another removal runs.
                mGeofenceRemover.removeGeofencesById(mGeofenceIdsToRemove);
                unregister = true;
                // Catch errors with the provided geofence IDs
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
        }
        return unregister;
    }

    /**
     * 9000 is the request code handleConnectError passes to startResolutionForResult. The hosting
     * Activity must forward its result here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only handle the connection failure resolution request
        if (requestCode == 9000) {
                /*
                 * If the result code is Activity.RESULT_OK, try to connect again
                 */
                switch (resultCode) {
                    case Activity.RESULT_OK:

                    /*
                     * Try the request again
                     */
                        if (GeofenceUtils.REQUEST_TYPE.ADD == mRequestType) {
                            // The flag is cleared so the retry is not rejected as already in
                            // progress. These retries are not wrapped in try/catch.
                            mGeofenceRequester.setInProgressFlag(false);
                            mGeofenceRequester.addGeofences(mCurrentGeofences);
                        } else if (GeofenceUtils.REQUEST_TYPE.REMOVE == mRequestType) {
                            mGeofenceRemover.setInProgressFlag(false);
                            if (GeofenceUtils.REMOVE_TYPE.INTENT == mRemoveType) {
                                mGeofenceRemover.removeGeofencesByIntent(mGeofenceRequester.getRequestPendingIntent());
                            } else {
                                mGeofenceRemover.removeGeofencesById(mGeofenceIdsToRemove);
                            }
                        }
                        break;
                    // The resolution was not successful
                    default:
                        if (LocationManager.ISDEBUG) {

                        Log.d("MTELLocationManager-GeofenceManager", "geofence have no resolution");
                        }
                        break;
                }
        }
    }

    /**
     * Returns true only when a resolution Activity was started; its result comes back with request
     * code 9000.
     */
    public static boolean handleConnectError(Activity activity, ConnectionResult connectionResult) {
        boolean resolved = false;
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(activity, 9000);
                resolved = true;
            } catch (IntentSender.SendIntentException e) {
                // Thrown if Google Play services canceled the original PendingIntent
                e.printStackTrace();
            }
        }
        return resolved;
    }
	
	public static void hanldeGooglePlayError(Activity activity, int errorCode) {
		// getErrorDialog returns null when the error has no dialog to show; then nothing is shown.
		Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, activity, 0);
		if (errorDialog != null) {
			// On a FragmentActivity the dialog is hosted in a fragment managed by the support
			// fragment manager; other activities show the bare dialog.
			if (activity instanceof FragmentActivity) {
				ErrorDialogFragment errorFragment = new ErrorDialogFragment();
				errorFragment.setDialog(errorDialog);
				errorFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "com.evnevo.androidapp.lbs");
			} else {
				errorDialog.show();
			}
		}
	}

    /**
     * Holds the Activity weakly so the singleton does not keep it alive. Subclass and override
     * handleFail to react.
     */
    public static class ConnectGooglePlayFailListener {
        WeakReference<Activity> weakActivity;

        public ConnectGooglePlayFailListener() {
            this(null);
        }

        public ConnectGooglePlayFailListener(Activity activity) {
            this.weakActivity = new WeakReference<Activity>(activity);
        }

        public void handleFail(Activity activity, int resultCode) {

        }
	}
}
