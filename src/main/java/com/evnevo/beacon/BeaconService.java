/*
 * Runs a background Android service that watches for iBeacon regions, matches each entered beacon
 * to configured listen IDs, reports the hit to a server and shows a notification. checkService
 * does one-time setup: it gets the shared scanner and stores and registers a listener. If
 * monitoring was on before, it also reloads saved hit times and listen settings, registers regions
 * and resumes monitoring. addRegions turns listen settings into scanner regions and fills
 * addListenIDMap, which the enter callback reads to find the listen IDs for a beacon. Entered
 * beacons are handled one at a time on a single-thread executor, and rangedBeacons holds
 * per-beacon hit times so a beacon is not reported again within ONEDAY_IN_MS.
 */
package com.evnevo.beacon;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.evnevo.location.LocationManager;
import com.evnevo.location.bean.HitListenItemResponse;
import com.evnevo.location.bean.IBeaconBean;
import com.evnevo.location.bean.ListenBean;
import com.evnevo.location.utils.APIUtil;
import com.evnevo.location.utils.BluetoothUtil;
import com.evnevo.location.utils.NotificationUtil;
import com.evnevo.location.utils.SerializableObjectUtil;
import com.evnevo.location.utils.StoreUtil;

import eu.pellavio.sdk.core.SBBeacon;
import eu.pellavio.sdk.core.SBLocationManager;
import eu.pellavio.sdk.core.SBLocationManagerListener;
import eu.pellavio.sdk.core.SBRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BeaconService extends Service {
	static final String TAG = "BeaconService";
	/**
	 * Minimum gap in milliseconds between two reports for the same beacon; onEnteredBeacons
	 * compares the age of the stored hit time against it.
	 */
	public static final long ONEDAY_IN_MS = 3600000;
	public static final String ACTION_CHECKSERVICE = "checkService";
	public static final String ACTION_STOPSERVICE = "stopService";
	/**
	 * Set only after checkService finishes setup; it stops a second listener from being registered
	 * and keeps onDestroy away from fields that were never assigned.
	 */
	private boolean isInit = false;
	SerializableObjectUtil mSOU;
	/**
	 * Key is the upper-case uuid#major#minor identifier, value is the System.currentTimeMillis()
	 * of the last reported hit; saved through mSOU and reloaded by checkService when monitoring
	 * was on.
	 */
	HashMap<String, Long> rangedBeacons;
	StoreUtil mSU;
	SBLocationManager mSBLocationManager;
	/**
	 * Listen settings of type ibeacon accepted by addRegions; the whole list is saved through mSOU
	 * at the end of each addRegions call.
	 */
	ArrayList<ListenBean> addListenBeans;
	/**
	 * Maps a region identifier, either full uuid#major#minor or bare UUID, to the listen IDs
	 * watching it; two settings naming the same identifier both end up in its list.
	 */
	HashMap<String, List<Integer>> addListenIDMap = new HashMap<String, List<Integer>>();
	/**
	 * Single worker, so hit handling and its blocking network and notification calls run off the
	 * callback thread and one beacon at a time.
	 */
	ExecutorService mSingleThreadPool;
	SBLocationManagerListener mBeaconListener;

	// Binder given to clients
	private final BeaconServiceBinder mBinder = new BeaconServiceBinder();

	@Override
	public IBinder onBind(Intent intent) {
		// A null binder refuses the binding, so clients only reach the service once setup has
		// succeeded.
		if (checkService(0)) {
			return mBinder;
		} else {
			return null;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isInit = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// the scanner is shared: a service made again must not find this one's listener still there
		if (isInit) {
			mSBLocationManager.removeBeaconLocationListener(mBeaconListener);
			mSingleThreadPool.shutdown();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (LocationManager.ISDEBUG) {
			Log.d("MTELLocationManager-" + TAG, "onStartCommand");
		}
		String strAction = intent.getAction();
		if (ACTION_CHECKSERVICE.equals(strAction)) {
			checkService(startId);
		} else if (ACTION_STOPSERVICE.equals(strAction)) {
			stopService(startId);
		}
		// Asks the system to restart the service with the last intent if its process is killed, so
		// the check or stop runs again.
		return START_REDELIVER_INTENT;
	}

	public boolean checkService(int startId) {
		boolean bnResult = false;
		if (LocationManager.ISDEBUG) {
			Log.d("MTELLocationManager-" + TAG, "checkService:" +
					" isBluetoothEnable: " + BluetoothUtil.isBluetoothEnable() +
					" / isInit:" + isInit +
					" /isSupportBLE: " + BluetoothUtil.isSupportBLE(getApplicationContext()));
		}
		// Bluetooth is checked before isInit, so an already set-up service is also stopped on the
		// next check once Bluetooth is off.
		if (BluetoothUtil.isBluetoothEnable() == false) {
			stopService(startId);
		} else if (isInit == false) {
			if (BluetoothUtil.isSupportBLE(getApplicationContext()) == false) {
				stopService(startId);
			} else {
				// Scanner and stores are singletons taken from the application context; silent
				// mode is on whenever debug logging is off.
				mSBLocationManager = SBLocationManager.getInstance(this.getApplicationContext());
				mSU = StoreUtil.getInstatnce(getApplicationContext());
				mSOU = SerializableObjectUtil.getInstance(getApplicationContext());
				mSBLocationManager.setSilentMode(!LocationManager.ISDEBUG);
				// The listener is kept in mBeaconListener so onDestroy can remove this exact
				// instance.
				mSBLocationManager.addBeaconLocationListener(mBeaconListener = new SBLocationManagerListener() {

					@Override
					public void onUpdatedProximity(SBBeacon arg0, SBBeacon.Proximity arg1, SBBeacon.Proximity arg2) {
					}

					@Override
					public void onExitedBeacons(List<SBBeacon> arg0) {
						// Tries the full identifier first, then the bare UUID, matching the lookup
						// order used on entry.
						for (SBBeacon beacon : arg0) {
							String strIdentifier = getIdentifier(beacon.getProximityUuid(), beacon.getMajor(), beacon.getMinor());
							if (rangedBeacons.remove(strIdentifier) == null) {
								strIdentifier = getIdentifier(beacon.getProximityUuid(), null, null);
								rangedBeacons.remove(strIdentifier);
							}
						}
					}

					@Override
					public void onEnteredBeacons(List<SBBeacon> arg0) {
						if (LocationManager.ISDEBUG) {
							Log.d("MTELLocationManager-" + TAG, "onEnteredBeacons beacon list size: " + arg0.size());
						}
						for (final SBBeacon beacon : arg0) {
							// Each beacon becomes its own task; the single-thread pool runs them
							// in submission order.
							mSingleThreadPool.execute(new Runnable() {
								public void run() {
									// The hit-time key stays the full identifier even when listen
									// IDs are found under the bare UUID, so each physical beacon
									// of a UUID-only region has its own gap timer.
									String discoveryTimeKey = getIdentifier(beacon.getProximityUuid(), beacon.getMajor(), beacon.getMinor());
									String identifier = getIdentifier(beacon.getProximityUuid(), beacon.getMajor(), beacon.getMinor());
									// An exact pair match wins; the UUID-only entry is tried only
									// when none exists, and a beacon matching neither is ignored.
									List<Integer> listenIds = addListenIDMap.get(identifier);
									if (listenIds == null) {
										identifier = getIdentifier(beacon.getProximityUuid(), null, null);
										listenIds = addListenIDMap.get(identifier);
									}
									if (LocationManager.ISDEBUG) {
										Log.d("MTELLocationManager-" + TAG, "onEnteredBeacons:" +
												"identifier: " + identifier +
												" / addListenIDMap: " + ((addListenIDMap != null) ? addListenIDMap.size() : " null "));
									}
									if (LocationManager.ISDEBUG) {
										Log.d("MTELLocationManager-" + TAG, "onEnteredBeacons: " +
												beacon.getProximityUuid() + "/" + beacon.getMajor() + "/" + beacon.getMinor() +
												"//listenIds.size(): " + ((listenIds != null) ? listenIds.size() : "null"));
									}
									if (listenIds != null) {
										Long discoverTime = rangedBeacons.get(discoveryTimeKey);
										// True when a stored hit is younger than the gap: a hit
										// stored at t and a new entry at t+1000 gives 1000 <
										// 3600000, so it is skipped.
										boolean bnExpired = ((discoverTime != null && System.currentTimeMillis() - discoverTime < ONEDAY_IN_MS) ? true : false);
										if (LocationManager.ISDEBUG) {
											Log.d("MTELLocationManager-" + TAG, "onEnteredBeacons: " +
													"discoveryTimeKey: " + discoveryTimeKey + "//discoverTime: " + (discoverTime) + "//bnExpired: " + bnExpired);
										}
										if (bnExpired == false) {
											// The time is stored before reporting, so the gap is
											// measured from this entry.
											rangedBeacons.put(discoveryTimeKey, System.currentTimeMillis());
											// Distance is computed once per beacon and sent with
											// every listen ID's report.
											double distance = calculateAccuracy(beacon.getTxPower(),
													beacon.getRssi());
											for (Integer id : listenIds) {
												if (LocationManager.ISDEBUG) {
                                                    Log.d("MTELLocationManager-" + TAG, "onEnteredBeacons: " + identifier + " listenid: " + id);
                                                }
												// Blocks the worker until the call returns; the
												// reply, which may be null, decides the notification
												// for that listen ID.
												HitListenItemResponse replyBean = APIUtil.callHitBeaconAPISynchronous(getApplicationContext(), id, distance,
														beacon.getProximityUuid(), beacon.getMajor(),
														beacon.getMinor());
												if (LocationManager.ISDEBUG) {
                                                    Log.d("MTELLocationManager-" + TAG, "onEnteredBeacons: callHitBeaconAPISynchronous: replyAction: " + ((replyBean != null) ? replyBean.replyAction : "null"));
                                                }
												NotificationUtil.showNotificationSynchronous(getApplicationContext(),
														id, replyBean);
											}
											// Saved once after all listen IDs are reported,
											// keeping the stored hit times in step with the
											// in-memory map.
											mSOU.setRangedBeacons(rangedBeacons);
										}
									}
								}
							});
						}
					}

					@Override
					public void onDiscoveredBeacons(List<SBBeacon> arg0) {

					}
				});
				// Default scan rate; setMonitoringTime can change it later.
				mSBLocationManager.setUpdateFrequency(SBLocationManager.Frequency.LOW);
				mSingleThreadPool = Executors.newSingleThreadExecutor();
				addListenBeans = new ArrayList<ListenBean>();
				// The monitoring flag in StoreUtil lets a restarted service restore regions and
				// hit times and start monitoring without a client; otherwise it starts with empty
				// state.
				if (mSU.isBeaconMonitoring()) {
					rangedBeacons = mSOU.getRangedBeacons();
					addRegions(mSOU.getListenBeans());
					startMonitoring();
				} else {
					rangedBeacons = new HashMap<String, Long>();
				}
				if (LocationManager.ISDEBUG) {
					Log.d("MTELLocationManager-" + TAG, "checkService initialing");
				}
				// Set last, after every field the callbacks and public methods use has been
				// assigned.
				isInit = true;
				bnResult = true;
			}
		} else if (isInit) {
			// Already set up, so success is reported without touching the scanner.
			bnResult = true;
		}
		return bnResult;
	}

	public void stopService(int startId) {
		// stopSelfResult stops the service only if startId matches the latest start request, so an
		// older request cannot stop a newer one.
		stopSelfResult(startId);
	}

	/**
	 * Groups ibeacon settings by UUID into candidate regions while filling addListenIDMap, then
	 * registers per UUID either its one region, its UUID-only region, or all its pair regions.
	 */
	private void addRegions(List<ListenBean> listenBeans) {
		Map<String, List<SBRegion>> regionMap = new HashMap<String, List<SBRegion>>();
		for (ListenBean bean : listenBeans) {
			if ("ibeacon".equals(bean.listenType)) {
                List<SBRegion> tempRegionList = regionMap.get(bean.uuid);
				if (tempRegionList == null) {
					tempRegionList = new ArrayList<SBRegion>();
				}
				// With pairs, one region is made per major/minor; without any, one region covers
				// the whole UUID.
				if (bean.ibeaconPairs != null && bean.ibeaconPairs.size() > 0) {
					for (IBeaconBean iBeaconBean : bean.ibeaconPairs) {
						String identifier = getIdentifier(bean.uuid,
								iBeaconBean.major.intValue(), iBeaconBean.minor.intValue());
						SBRegion tempRegion = SBRegion.create(identifier, bean.uuid, iBeaconBean.major.intValue(),
								iBeaconBean.minor.intValue());
						tempRegionList.add(tempRegion);
						if (LocationManager.ISDEBUG) {
                            Log.d("MTELLocationManager-" + TAG, "addRegions: " + bean.listenId + " id:" + identifier);
                        }
						List<Integer> tempListenIds = addListenIDMap.get(identifier);
						if (tempListenIds == null) {
							tempListenIds = new ArrayList<Integer>();
						}
						tempListenIds.add(bean.listenId);
						addListenIDMap.put(identifier, tempListenIds);
					}
				} else {
					String identifier = getIdentifier(bean.uuid, null, null);
					SBRegion tempRegion = SBRegion.create(identifier, bean.uuid);
					tempRegionList.add(tempRegion);
					if (LocationManager.ISDEBUG) {
                        Log.d("MTELLocationManager-" + TAG, "addRegions: " + bean.listenId + " id:" + identifier);
                    }
					List<Integer> tempListenIds = addListenIDMap.get(identifier);
					if (tempListenIds == null) {
						tempListenIds = new ArrayList<Integer>();
					}
					tempListenIds.add(bean.listenId);
					addListenIDMap.put(identifier, tempListenIds);
				}
				// Put back every time because a new list may have been created above.
				regionMap.put(bean.uuid, tempRegionList);
				addListenBeans.add(bean);
			}
		}
		Iterator<String> iterator = regionMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			List<SBRegion> tempRegionList = regionMap.get(key);
			// A lone region is registered as is, whether UUID-only or a pair.
			if (tempRegionList.size() == 1) {
				SBRegion tempRegion = tempRegionList.get(0);
				mSBLocationManager.addBeaconRegion(tempRegion);
            } else {
				// A UUID-only region covers all major/minor regions of the same UUID
				boolean isAddAll = false;
				// The # separator marks pair identifiers. Example: U#1#2, U#1#3 and U registers
				// only U, and the two pair keys are dropped from addListenIDMap, so their listen
				// IDs no longer match and entries use U's list.
				for (SBRegion region : tempRegionList) {
					if (region.getIdentifier().contains("#") == false) {
						isAddAll = true;
						mSBLocationManager.addBeaconRegion(region);
                        break;
					}
				}
				if (isAddAll == false) {
					for (SBRegion region : tempRegionList) {
                        mSBLocationManager.addBeaconRegion(region);
					}
                } else {
					for (SBRegion region : tempRegionList) {
						if (region.getIdentifier().contains("#")) {
							addListenIDMap.remove(region.getIdentifier());
						}
					}
				}
			}

		}
		// Persists the accepted settings so checkService can rebuild regions after a restart.
		mSOU.setListenBeans(addListenBeans);
	}

	/**
	 * Joins the parts with # and upper-cases them, so "abc", 1, 2 gives ABC#1#2 and "abc", null,
	 * null gives ABC; a null UUID gives null.
	 */
	private String getIdentifier(String strUUID, Integer strMajor,
                                 Integer strMinor) {
		String strIdentifier = null;
		if (strUUID != null && strMajor != null && strMinor != null) {
			strIdentifier = strUUID + "#" + strMajor + "#" + strMinor;
		} else if (strUUID != null && strMajor != null) {
			strIdentifier = strUUID + "#" + strMajor;
		} else if (strUUID != null) {
			strIdentifier = strUUID;
		}
		// Upper-casing makes keys built from settings and from scanned beacons compare equal
		// regardless of letter case.
		return (strIdentifier != null && !TextUtils.isEmpty(strIdentifier)) ? strIdentifier
				.toUpperCase()
                : null;
	}

	/**
	 * Clears in-memory listen state and hit times, then rebuilds them and the scanner regions from
	 * the new list.
	 */
	public void refreshRegions(List<ListenBean> listenBeans) {
		removeRegions(listenBeans);
		addRegions(listenBeans);
	}

	/**
	 * Clearing rangedBeacons also resets every beacon's gap timer, so the next entry is reported
	 * at once.
	 */
	public void removeRegions(List<ListenBean> listenBeans) {
		addListenBeans.clear();
		addListenIDMap.clear();
		rangedBeacons.clear();
	}

	public void startMonitoring() {
		if (LocationManager.ISDEBUG) {
			Log.d("MTELLocationManager-" + TAG, "startMonitoring: " + mSBLocationManager.isMonitoring());
		}
		// Checked first so repeated calls do not restart monitoring; the stored flag is what lets
		// checkService resume after a restart.
		if (mSBLocationManager.isMonitoring() == false) {
			mSBLocationManager.startMonitoringAllBeaconRegions();
			mSU.setIsBeaconMonitoring(true);
		}
	}

	public void stopMonitoring() {
		mSBLocationManager.stopMonitoringAllBeaconRegions();
		// Stored as false so a restarted service does not resume monitoring on its own.
		mSU.setIsBeaconMonitoring(false);
	}

	public void addBeaconLocationListener(SBLocationManagerListener listener) {
		mSBLocationManager.addBeaconLocationListener(listener);
	}

	public void setMonitoringTime(SBLocationManager.Frequency time) {
		mSBLocationManager.setUpdateFrequency(time);
	}

	/**
	 * Estimates distance from transmit power and signal strength; an RSSI of zero means no reading
	 * and yields -1.0.
	 */
	protected static double calculateAccuracy(int txPower, double rssi) {
		if (rssi == 0) {
			return -1.0; // if we cannot determine accuracy, return -1.
		}

		// Both values are usually negative dBm, so the ratio is positive: txPower -59 and rssi -50
		// give 0.847, and 0.847^10 is about 0.19; rssi -70 gives 1.186, and the second formula
		// yields about 3.46.
		double ratio = rssi * 1.0 / txPower;
		if (ratio < 1.0) {
			return Math.pow(ratio, 10);
		} else {
			double accuracy = (0.89976) * Math.pow(ratio, 7.7095) + 0.111;
			return accuracy;
		}
	}

	/**
	 * Handed out by onBind only after checkService succeeds, so a client holding it can rely on
	 * the scanner and stores being set up.
	 */
	class BeaconServiceBinder extends Binder {
		public BeaconService getBeanconService() {
			// Return this instance of BeaconService so clients can call its public
			// methods
			return BeaconService.this;
		}
	}
}
