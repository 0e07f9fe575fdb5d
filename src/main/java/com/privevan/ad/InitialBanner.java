package com.privevan.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.List;
import java.util.Timer;

class InitialBanner extends BaseAmazeAd implements AppStateChangeHandler.AppStateChangeCallBack {
	private Timer mInitBannerTimer;
	private String mURL;
	private NetworkManager.IntiBanner mIntiBannerTask;
	
	public InitialBanner(Context context, String pid) {
		super(context);
		mURL = new StringBuilder()
			.append(Constants.API_INIT_BANNER)
			.append("&dname=").append(Constants.UserName)
			.append("&pid=").append(pid)
			.append("&did=").append(Constants.UDID)
			.toString();
		
		doAppMoveToForeground();
	}
	
	@Override
	public void doAppMoveToBackground() {
		
		
	}
	
	@Override
	public void doAppMoveToForeground() {
		doInitBanner();
	}

	@Override
	public void doAppKilled() {
		destoryInitBanner();
	}
	
	private String getInfoURL() {
		return new StringBuilder()
		.append(mURL)
		.append("&gmdb_location=").append(Constants.location)
		.toString();
	}
	
	// Initial Banner
	// --------------------------------------------------------------------------
	private void doInitBanner() {
		Configure.Info("AmazeAd banenr initialize.");
		if (mIntiBannerTask != null) {
			mIntiBannerTask.cancel();
		}
		mIntiBannerTask = new NetworkManager.IntiBanner() {
			@Override
			protected void onPostExecute(Void result) {
				// Save trade mark data.
				mSharedPreferencesEditor.putInt("AMAZETRADEMARK", trademark);
				// Save rotateTime data.
				mSharedPreferencesEditor.putInt("AMAZEROTATETIME", interval);
				mSharedPreferencesEditor.commit();
			}
		};
		mIntiBannerTask.setURL(getInfoURL());
		mIntiBannerTask.excute();
		
		if (Configure.isPermissionGranted(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)) {
			GPSLocationManager.LocationResult locationResult = new GPSLocationManager.LocationResult(){
				@Override
		        public void gotLocation(Location location){
					try {
						Configure.Log("gotLocation Longitude: " + location.getLongitude() + " Latitude: " + location.getLatitude());
						
						Address address = getAddressFromLocation(location);
						if (address != null) {
							Configure.Log("Get address success!");
							Constants.location = 
									String.format(
										"City=%s||Country=%s||CountryCode=%s||PostCodeExtension=%s||State=%s||Street=%s||SubAdministrativeArea=%s||SubLocality=%s||SubThoroughfare=%s||Thoroughfare=%s||ZIP=%s", 
										address.getLocality(),
										address.getCountryName(),
							            address.getCountryCode(),
							            address.getPostalCode(),
							            address.getAdminArea(),
							            address.getThoroughfare(),
							            
							            address.getSubAdminArea(),
							            address.getSubLocality(),
							            address.getSubThoroughfare(),
							            address.getThoroughfare(),
							            address.getPostalCode());
							
							SharedPreferences setting = getContext().getSharedPreferences(Constants.PACKAGE_NAME, 0);
							setting.edit().putString("LOCATION", Constants.location).commit();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
		        }
		    };
		    GPSLocationManager myLocation = new GPSLocationManager();
		    myLocation.getLocation(getContext(), locationResult);
		}
	}
	
	/* 
	 * Using (latitude, longitude) as parameter to find out the address. 
	 * Latitude: From -90 (facing south) To 90 (facing north) 
	 * Longitude: From -180 (facing West) To 180 (facing East)
	 */
	private Address getAddressFromLocation(Location location) {
		Address address = null;
		if (location != null) {
			try {
				Geocoder gc = new Geocoder(getContext());
				double geoLatitude = location.getLatitude();
				double geoLongitude = location.getLongitude();
				List<Address> lstAddress = gc.getFromLocation(geoLatitude, geoLongitude, 1); // get the found Address Objects
				
				if(lstAddress.size() > 0) {
					address = lstAddress.get(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return address;
	}
	
	private void destoryInitBanner() {
		Configure.Info("AmazeAd destory init banenr.");
		Configure.Log("destoryInitBanner");
		if (mInitBannerTimer != null) {
			mInitBannerTimer.cancel();
			mInitBannerTimer = null;
		}
		if (mIntiBannerTask != null) {
			mIntiBannerTask.cancel();
			mIntiBannerTask = null;
		}
	}
}
