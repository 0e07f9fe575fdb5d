/*
 * Runs a single shared beacon-content layer. It keeps per-beacon content fetched from a web
 * service in memory, copies it into files in the app files directory, and turns proximity changes
 * from the location manager into listener callbacks and stored analytics rows. Each data request
 * sends the API key, the saved user id and last update date, and all stored analytics rows as
 * JSON. On success it deletes the rows that were sent and saves the returned values. Requests
 * start from setApiKey, from the connectivity handler when a network connects, and after each
 * recorded proximity change, and httpInProgress lets only one run at a time. startListening must
 * be called before proximity and network events arrive.
 */
package eu.pellavio.sdk.platform;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import eu.pellavio.sdk.analytics.data.common.DBManager;
import eu.pellavio.sdk.analytics.data.models.AnalyticData;
import eu.pellavio.sdk.app.json.JSONResponse;
import eu.pellavio.sdk.app.utils.ASyncTaskUtils;
import eu.pellavio.sdk.app.utils.PrefUtils;
import eu.pellavio.sdk.calibrator.SBCalibrator;
import eu.pellavio.sdk.calibrator.SBCalibratorManager;
import eu.pellavio.sdk.connectivity.NetworkConnectivityListener;
import eu.pellavio.sdk.core.SBBeacon;
import eu.pellavio.sdk.core.SBLocationManager;
import eu.pellavio.sdk.core.SBLocationManagerListener;
import eu.pellavio.sdk.core.SBRegion;
import eu.pellavio.sdk.http.AHttpRequest;
import eu.pellavio.sdk.http.OnAHttpRequestListener;
import eu.pellavio.sdk.utils.SBLogger;
import eu.pellavio.sdk.utils.SBUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Registered as the location manager listener in startListening; of the four callbacks, only
 * onUpdatedProximity does any work.
 */
public final class SBPlatform implements SBLocationManagerListener {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static SBPlatform _instance;
	
	private static final String SB_PREFS_KEY = "eu.pellavio.platform.prefs"; 
	/**
	 * These keys are looked up in the preferences selected by SB_PREFS_KEY; both values come from
	 * the server and are sent back on the next data request.
	 */
	private static final String SB_PREFS_KEY_USER_ID = ".user_id";
	private static final String SB_PREFS_KEY_LAST_UPDATE_DATE = ".last_update_date";
	
	/**
	 * Copied into the debug field of every analytics row.
	 */
	private static final int SB_ANALYTICS_DEBUG = 0;
	
	/**
	 * Names of files under getFilesDir: this one holds beaconsDatasMap and the next holds
	 * beaconsMap, so both can be reloaded when the in-memory map is null, for example after a
	 * restart.
	 */
	private static final String SB_DATA_BACKUP_FILENAME = "SB_data_backup.sbd";
	private static final String SB_PLATFORM_DATA_BACKUP_FILENAME = "SB_platfrom_data_backup.sbd";
	
	private static final String SB_PLATFORM_REGION_ID = "eu.pellavio.platform.region.id.ABCD";
	
	private static final String SB_API_GET_DATAS_URL = "https://cms.vendor.example/api/get/datas";
	private static final String SB_API_GET_CALIBRATION_URL = "https://cms.vendor.example/api/get/calibration";
	
	/**
	 * The connectivity listener posts messages with this what value, and the handler ignores any
	 * other value.
	 */
	private static final int SB_CONNECTIVITY_HANDLER_ID = 100;
	
	private String apiKey;
	private boolean useCustomCalibration;
	/**
	 * Set before a data request starts and cleared in both callbacks, or right away when the
	 * request could not be started; while it is true, loadDatasAndSendAnalytics does nothing.
	 */
	private boolean httpInProgress = false;

	private Context context;
	private SBPlatformListener listener;
	private SBPlatformActivityListener activityListener;
	private DBManager dbManager;
	private NetworkConnectivityListener networkNotifier;
	
	/**
	 * Maps SBUtils.uniqueIDForBeacon ids to beacon JSON holding beacon_id, beacon_name,
	 * beacon_description and a proximities object; null until fetched or read back from its file,
	 * and while null no triggers or analytics happen.
	 */
	private JSONObject beaconsDatasMap;
	/**
	 * The server's beacons object, copied to SB_PLATFORM_DATA_BACKUP_FILENAME.
	 */
	private JSONObject beaconsMap;

    /**
     * Static, so each construction replaces it; because it is built with no Looper argument, it
     * handles messages on the thread that created the platform.
     */
    private static Handler _networkHandler;
	
	/* Public classes: */
	
	public final class DataType {
		public final static String NONE = "none";
		public final static String IMAGE = "image";
		public final static String SOUND = "sound";
		public final static String VIDEO = "video";
		public final static String WEB = "web";
		
		@Deprecated
		public final static String TEXT = "text";
	}
	
	public final class DataKey {
		public final static String TITLE = "title";
		public final static String DESCRIPTION = "description";
		
		public final static String MEDIA_TYPE = "media_type";
		public final static String MEDIA_CONTENT = "media_content";
	}
	
	/* Private constructor: */
	
	private SBPlatform(Context context) { 
		super();
		// Picks the preferences name before any user id or update date is read or written, here or
		// in later requests.
		PrefUtils.setSharedPrefName(SB_PREFS_KEY);
		
		this.context = context;

        // Built before the network listener so it can be registered with it; onNetworkAvailable
        // runs only when the message id matches, the state is CONNECTED and the network type is
        // one of the three accepted.
        _networkHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                /* Void if no network information is set: */

                if (networkNotifier == null || networkNotifier.getNetworkInfo() == null)
                    return ;

                int networkType = networkNotifier.getNetworkInfo().getType();

                /* Accepted network types: */
                // network type = 1 => wifi
                // network type = 6 => wimax
                // network type = 0 => mobile

                if (msg.what == SB_CONNECTIVITY_HANDLER_ID
                        && networkNotifier.getState() == NetworkConnectivityListener.State.CONNECTED
                        && (networkType == 1 || networkType == 6 || networkType == 0))
                    onNetworkAvailable();

            }
        };
		networkNotifier = new NetworkConnectivityListener();
		networkNotifier.registerHandler(_networkHandler, SB_CONNECTIVITY_HANDLER_ID);
		
		// Analytics rows are kept in a local database named SBAnalytics at version 1, with
		// AnalyticData registered as its model.
		dbManager = new DBManager(context, "SBAnalytics", 1);
		dbManager.addEntityModelClass(AnalyticData.class);
		dbManager.showLog(true);
		
		// Without BLE support the platform region is not added, but the network listener and the
		// database are still set up.
		if (bleIsSupported()) {
			SBLocationManager sbManager = SBLocationManager.getInstance(context);
			sbManager.addBeaconRegion(SBRegion.create(SB_PLATFORM_REGION_ID, "85FC11DD-4CCA-4B27-AFB3-876854BB5C3B"));
		}
		else {
			SBLogger.w("Bluetooth Low Energy (BLE) not supported!");
		}
	}

	/* Public static method: */
	
	public static SBPlatform getInstance(Context context) {
		// The first call builds everything with this context. Later calls keep the existing
		// handler, database and listeners and only replace the context used for prefs, files and
		// the location manager.
		if (_instance == null) {
			_instance = new SBPlatform(context);
            _instance.useCustomCalibration = false;
        }
		else 
			_instance.context = context;
		
		return _instance;
	}
	
	/* Property methods: */
	
	private boolean bleIsSupported() {return SBUtils.bluetoothLowEnergyIsSupported(this.context);}	
	public void setPlatformListener(SBPlatformListener platformListener) {this.listener = platformListener;}
	public void setPlatformActivityListener(SBPlatformActivityListener activityListener) {this.activityListener = activityListener;}
	/**
	 * Logging here follows the debug setting of the location manager.
	 */
	private boolean isDebug() {return SBLocationManager.getInstance(context).isDebug();}
	
	/**
	 * Returns 0 when counting throws, which onNetworkAvailable then treats as no rows waiting for
	 * upload.
	 */
	private long getNumberOfAnalyticsDataEntries() {
		long returnValue = 0L;
		try {
			returnValue = dbManager.getNumberOfRows(AnalyticData.class);		
		} catch (Exception e) {e.printStackTrace();}
		
		return returnValue;
	}
	
	/**
	 * Turns every stored row into one JSON array string; with no rows this gives an empty array,
	 * not null, so analytics_datas is still sent.
	 */
	private String getLocalAnalyticsDataJsonString() {
		ArrayList<AnalyticData> entries = (ArrayList<AnalyticData>) dbManager.findAll(AnalyticData.class);
		JSONArray jsonArray = new JSONArray();
		for (AnalyticData analyticData : entries) jsonArray.add(analyticData.toJSONObject());
		return jsonArray.toJSONString();
	}
	
	/**
	 * Casts the context to ContextWrapper to reach the app files directory; returns null when no
	 * context is set.
	 */
	private File getFileDir() {return this.context != null ? ((ContextWrapper)this.context).getFilesDir() : null;}
	
	/**
	 * Overwrites the whole file with the content in the platform default charset; returns false on
	 * null input or an I/O error instead of throwing.
	 */
	private boolean writeContentIntoFile(String content, File file) {
		if (content != null && file != null) {
			try {
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(content.getBytes());
				fos.flush();
				fos.close();
				return true;
			} 
			catch (FileNotFoundException e) {e.printStackTrace();} 
			catch (IOException e) {e.printStackTrace();}			
		}
		
		return false;
	}
	
	/**
	 * Joins the lines without separators, so line breaks are dropped; returns null when the file
	 * is missing or a read fails.
	 */
	private String getContentOfFile(File file) {
		if (file != null && file.exists()) {
			try {
				StringBuilder builder = new StringBuilder();
				
				FileInputStream fis = new FileInputStream(file);
				InputStreamReader isr = new InputStreamReader(fis);
				BufferedReader br = new BufferedReader(isr);
				
				while (true) {
					String line = br.readLine();
					if (line != null)
						builder.append(line);
					else 
						break;
				}
				
				fis.close();
				
				return builder.toString();
			} 
			catch (IOException e) {e.printStackTrace();}
		}
		
		return null;
	}
	
	/* SDK Beacon methods proxy: */
	
	public void startListening() {
		// Network listening starts first so a connection can trigger loading; the platform
		// registers as a listener before monitoring starts so proximity updates reach it.
		networkNotifier.startListening(context);
		SBLocationManager.getInstance(context).addBeaconLocationListener(this);
		SBLocationManager.getInstance(context).startMonitoringAllBeaconRegions();
	}
	
	/**
	 * Undoes startListening.
	 */
	public void stopListening() {
		networkNotifier.stopListening();
		SBLocationManager.getInstance(context).stopMonitoringAllBeaconRegions();	
		SBLocationManager.getInstance(context).removeBeaconLocationListener(this);
	}
	
	/**
	 * Setting the key starts a data request right away, which also uploads any stored analytics
	 * rows.
	 */
	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
		this.loadDatasAndSendAnalytics(this.getLocalAnalyticsDataJsonString());
	}

	/**
	 * Skipped without notice while a request is running or when no API key is set. Example: with a
	 * key and two stored rows, params hold api_key, any saved user_uid and last_update_date, and
	 * analytics_datas as a two-element JSON array.
	 */
	private void loadDatasAndSendAnalytics(String analyticsJSONString) {
		
		if (!httpInProgress) {
			
			if (this.isDebug())
				SBLogger.d("Performs load datas and send analytics");
			
			final HashMap<String, Object> params = new HashMap<String, Object>();
			
			if (this.apiKey != null) {
				
				params.put("api_key", this.apiKey);
				
				if (PrefUtils.prefContainsKey(this.context, SB_PREFS_KEY_USER_ID))
					params.put("user_uid", PrefUtils.getPref(this.context, SB_PREFS_KEY_USER_ID));
				
				if (PrefUtils.prefContainsKey(this.context, SB_PREFS_KEY_LAST_UPDATE_DATE))
					params.put("last_update_date", PrefUtils.getPref(this.context, SB_PREFS_KEY_LAST_UPDATE_DATE));
				if (analyticsJSONString != null) params.put("analytics_datas", analyticsJSONString);		
				
				if (this.isDebug())
					SBLogger.d("Call GET datas webservice using API key");
				// Set before the call so that any trigger during the request is skipped.
				this.httpInProgress = true;

					// When httpPOST returns false, the flag is cleared after the call so later
					// triggers are not blocked.
					boolean httpSuccess = ASyncTaskUtils.httpPOST(this.context, SB_API_GET_DATAS_URL, params, false, null, null, new OnAHttpRequestListener() {
						
						@Override
						public void onAHttpRequestSuccess(AHttpRequest request, String response) {
							
							if (isDebug()) SBLogger.d("Response from GET DATAS: " + response);
							JSONResponse json = JSONResponse.fromString(response);
							if (json.isSuccess()) {
								
								if (isDebug())
									SBLogger.d("SBPlatform clear sent AnalyticData entries");
								// Deletes only the rows whose JSON text appears in the string that
								// was sent, so rows added while the request was running stay for
								// the next upload; identical rows all match.
								for (AnalyticData storedEntry : (ArrayList<AnalyticData>) dbManager.findAll(AnalyticData.class)) {
									if (analyticsJSONString != null && analyticsJSONString.contains(storedEntry.toJSONObject().toJSONString()))
										dbManager.deleteEntity(storedEntry);
								}
								JSONObject datas = json.datas();

								if (datas.containsKey("beacons_data")) {
									// Replaces both the in-memory map and its file copy with the
									// server data.
									beaconsDatasMap = (JSONObject) datas.get("beacons_data");
									
									StringBuilder builder = new StringBuilder();
									builder.append(beaconsDatasMap.toJSONString());
									
									File beaconsDatasFile = new File(getFileDir(), SB_DATA_BACKUP_FILENAME);
									if (SBPlatform.this.isDebug())
										SBLogger.d("BPlatform will write string info [" + beaconsDatasFile.getPath() + "]");
									writeContentIntoFile(builder.toString(), beaconsDatasFile);
								}
								
								if (datas.containsKey("beacons")) {
									beaconsMap = (JSONObject) datas.get("beacons");
									
									StringBuilder builder = new StringBuilder();
									builder.append(beaconsMap.toJSONString());
									
									File beaconsFile = new File(getFileDir(), SB_PLATFORM_DATA_BACKUP_FILENAME);
									if (SBPlatform.this.isDebug())
										SBLogger.d("SBPlatform will write [" + builder.toString() + "] into [" + beaconsFile.getPath() + "]");
									writeContentIntoFile(builder.toString(), beaconsFile);
								}
								
								// The saved id is sent as user_uid on later requests.
								if (datas.containsKey("user_uid")) {
									PrefUtils.setPref(SBPlatform.this.context, SB_PREFS_KEY_USER_ID, datas.get("user_uid").toString());
									if (SBPlatform.this.isDebug())
										SBLogger.d("SBPlatform will set [" + datas.get("user_uid").toString() + "] to user pref using key [" + SB_PREFS_KEY_USER_ID + "]");
								}
								
								if (datas.containsKey("last_update_date")) {
									PrefUtils.setPref(SBPlatform.this.context, SB_PREFS_KEY_LAST_UPDATE_DATE, datas.get("last_update_date").toString());
									if (SBPlatform.this.isDebug())
										SBLogger.d("SBPlatform will set [" + datas.get("last_update_date").toString() + "] to user pref using key [" + SB_PREFS_KEY_LAST_UPDATE_DATE + "]");
								}
							}
							
							// A success value of -1 deletes both files and clears both maps, so
							// proximity changes trigger nothing and record no analytics until data
							// is loaded again.
							if (json.success() == -1) {
								File beaconsDatasFile = new File(getFileDir(), SB_DATA_BACKUP_FILENAME);
								boolean beaconsDatasFileDeletionSucceed = beaconsDatasFile.delete();
								if (SBPlatform.this.isDebug())
									SBLogger.d("SBPlatform delete file at [" + beaconsDatasFile.getPath() + "] | status: " 
											+ (beaconsDatasFileDeletionSucceed ? "deleted" : "not deleted"));
								
								File beaconsFile = new File(getFileDir(), SB_PLATFORM_DATA_BACKUP_FILENAME);
								boolean beaconsFileDeletionSucceed = beaconsFile.delete();
								if (SBPlatform.this.isDebug())
									SBLogger.d("SBPlatform delete file at [" + beaconsFile.getPath() + "] | status: " 
											+ (beaconsFileDeletionSucceed ? "deleted" : "not deleted"));
								
								
								beaconsDatasMap = null;
								beaconsMap = null;
							}
							
							else {
								// Any other result, success included, reloads a map from its file
								// only if the map is still null, such as after a restart when the
								// response had no beacons_data.
								File beaconsDatasFile = new File(getFileDir(), SB_DATA_BACKUP_FILENAME);
								if (beaconsDatasMap == null && beaconsDatasFile.exists()) {
									String content = getContentOfFile(beaconsDatasFile);
									beaconsDatasMap = (JSONObject) JSONValue.parse(content);
									
									if (SBPlatform.this.isDebug())
										SBLogger.d("SBPlatform gets content of file [" + beaconsDatasFile.getPath() + "] | result-size: " + beaconsDatasMap.size());
								}
								
								File beaconsFile = new File(getFileDir(), SB_PLATFORM_DATA_BACKUP_FILENAME);
								if (beaconsMap == null && beaconsFile.exists()) {
									String content = getContentOfFile(beaconsFile);
									beaconsMap = (JSONObject) JSONValue.parse(content);
								
									if (SBPlatform.this.isDebug())
										SBLogger.d("SBPlatform gets content of file [" + beaconsFile.getPath() + "] | result-size: " + beaconsMap.size());
								}
							}
							
							// The flag is cleared only at the end of this handler, after all files
							// and prefs are written.
							httpInProgress = false;
						}
						
						@Override
						public void onAHttpRequestFail(AHttpRequest request, int status) {
							httpInProgress = false;
						}
					});
				if (!httpSuccess)
					httpInProgress = false;
			}
			
		}
		
	}
	
	/**
	 * Runs only with an API key and while the calibration manager has no data, so once a load
	 * succeeds, later network events skip it; failed loads are ignored and tried again on the next
	 * connection.
	 */
	private void loadCalibrationDatas() {
		
		if (apiKey != null && !SBCalibratorManager.getInstance().hasDatas()) {
			if (this.isDebug())
				SBLogger.d("Load calibration datas");
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			// This endpoint takes the short parameter names ak and dt rather than api_key.
			params.put("ak", this.apiKey);
			params.put("dt", SBCalibrator.getPlatformType());
			
			ASyncTaskUtils.httpPOST(context, SB_API_GET_CALIBRATION_URL, params, false, null, null, new OnAHttpRequestListener() {
				
				@Override
				public void onAHttpRequestSuccess(AHttpRequest request, String response) {
					
					JSONResponse json = JSONResponse.fromString(response);
					
					if (json.isSuccess()) {
						
						JSONObject values = (JSONObject) json.datas().get("values");
						JSONArray beacons = (JSONArray) json.datas().get("beacons");
						
						// Nothing is applied unless both values and beacons are present; every
						// beacon representation is added before the values are applied.
						if (values != null && beacons != null) {
							
							if (isDebug())
								SBLogger.d("We receive calibration values: " + values);
							
							int beaconsCount = beacons.size();
							for (int i = 0; i < beaconsCount; i++) {
								JSONObject beaconRepr = (JSONObject) beacons.get(i);
								SBCalibratorManager.getInstance().addBeaconRepresentation(beaconRepr);
							}
							
							SBCalibratorManager.getInstance().updateValuesWithMap(values);
						}
					}
				}
				
				@Override
				public void onAHttpRequestFail(AHttpRequest request, int status) {}
			});		
		}
	}
	
	public void setUseCustomCalibration(boolean useCustomCalibration) {
		this.useCustomCalibration = useCustomCalibration;
	}
	
	public boolean useCustomCalibration() {return this.useCustomCalibration;}
	
	/* Observers: */
	
	private void onNetworkAvailable() {
		
		if (this.apiKey != null) {
			
			// Requests data when nothing is loaded yet or analytics rows are waiting. For example,
			// a loaded map with zero rows skips the request but still checks calibration.
			if (beaconsDatasMap == null || this.getNumberOfAnalyticsDataEntries() > 0)
				this.loadDatasAndSendAnalytics(this.getLocalAnalyticsDataJsonString());
			
			this.loadCalibrationDatas();
		}
	}
	
	/**
	 * Seconds since the epoch, the same unit compared with start_date and end_date and stored as
	 * unix_time.
	 */
	private long getCurrentTime() {return Calendar.getInstance().getTimeInMillis() / 1000L;}
	
	/* SBLocationManagerListener methods: */

	@Override
	@SuppressWarnings("unchecked")
	public void onUpdatedProximity(SBBeacon beacon, SBBeacon.Proximity fromProximity, SBBeacon.Proximity toProximity) {
		
		long currentTime = this.getCurrentTime();
		
		// Entering means moving to a lower-valued proximity that is not UNKNOWN, or leaving
		// UNKNOWN for any known proximity. For example, values 3 to 2 count and 2 to 3 do not.
		boolean entering = (toProximity.getValue() < fromProximity.getValue() && toProximity != SBBeacon.Proximity.UNKNOWN) ||
						 (fromProximity == SBBeacon.Proximity.UNKNOWN && toProximity != SBBeacon.Proximity.UNKNOWN);
		
		if (beaconsDatasMap != null) {

			// A beacon missing from the map or with empty JSON is ignored completely, and no
			// analytics row is stored for it.
			JSONObject beaconDatas = (JSONObject)beaconsDatasMap.get(SBUtils.uniqueIDForBeacon(beacon));
			
			if (beaconDatas != null && !beaconDatas.isEmpty()) {
				
				if (entering) {
					
					JSONObject beaconEvent = null;
					
					if (beaconDatas.containsKey("proximities") && beaconDatas.get("proximities") instanceof JSONObject)
						beaconEvent = (JSONObject)((JSONObject)beaconDatas.get("proximities")).get("" + toProximity.getValue());
					
					if (beaconEvent != null) {
						long startValidTime = Long.valueOf(beaconEvent.get("start_date").toString());
						long endValidTime = Long.valueOf(beaconEvent.get("end_date").toString());
						
						// Both bounds are strict. With start 100 and end 200, content fires at 150
						// but not at 100 or 200.
						if (startValidTime < currentTime && currentTime < endValidTime) {
							
							if (this.listener != null) {
								
								JSONObject proximitiesObj = (JSONObject) beaconDatas.get("proximities");
								JSONObject proximityObj = (JSONObject) proximitiesObj.get("" + toProximity.getValue());
								JSONObject datasObj = (JSONObject) proximityObj.get("datas");
								
								this.listener.onBeaconTriggerInformation(datasObj);
							}
							
							if (this.activityListener != null) {
								
								JSONObject proximitiesObj = (JSONObject) beaconDatas.get("proximities");
								JSONObject proximityObj = (JSONObject) proximitiesObj.get("" + toProximity.getValue());
								JSONObject datasObj = (JSONObject) proximityObj.get("datas");
								
								// The datas JSON goes into the intent as a Serializable extra,
								// since a json-simple JSONObject is a HashMap.
								Intent intent = new Intent(this.context, SBBeaconActivity.class);
								intent.putExtra("datas", datasObj);
								this.activityListener.onBeaconTriggerActivityIntent(intent);
							}
						}
					}
				}
				
				// Every proximity change of a known beacon is stored, whether or not it is
				// entering and whether or not content fired.
				AnalyticData analyticData = new AnalyticData();
				analyticData.unix_time = currentTime;
				analyticData.beacon_id = Long.valueOf(beaconDatas.get("beacon_id").toString());
				analyticData.from_proximity = fromProximity.getValue();
				analyticData.to_proximity = toProximity.getValue();
				analyticData.debug = SB_ANALYTICS_DEBUG;
				
				this.dbManager.insertEntity(analyticData);
				
				// Uploads at once when connected; otherwise the row waits for onNetworkAvailable.
				if (this.networkNotifier.getNetworkInfo() != null && this.networkNotifier.getNetworkInfo().isConnected()) {
					this.loadDatasAndSendAnalytics(this.getLocalAnalyticsDataJsonString());					
				}
			}
		
		}
	}
	
	@Override
	public void onDiscoveredBeacons(List<SBBeacon> beacons) {}
	@Override
	public void onEnteredBeacons(List<SBBeacon> beacons) {}
	@Override
	public void onExitedBeacons(List<SBBeacon> beacons) {}
	
	
	/*
	 * Beacons informations:
	 */
	
	public String getBeaconName(SBBeacon beacon) {
		
		// Both getters return null until beacon data is loaded, or when the beacon is not in it.
		String beaconUID = SBUtils.uniqueIDForBeacon(beacon);
		return this.beaconsDatasMap != null && this.beaconsDatasMap.get(beaconUID) != null ? (String) ((JSONObject)this.beaconsDatasMap.get(beaconUID)).get("beacon_name") : null;
	}
	
	public String getBeaconDescription(SBBeacon beacon) {
		
		String beaconUID = SBUtils.uniqueIDForBeacon(beacon);
		return this.beaconsDatasMap  != null && this.beaconsDatasMap.get(beaconUID) != null ? (String) ((JSONObject)this.beaconsDatasMap.get(beaconUID)).get("beacon_description") : null;

	}
	
}
