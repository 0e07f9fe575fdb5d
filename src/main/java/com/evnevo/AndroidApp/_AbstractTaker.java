/*
 * Caches one value of type K and loads it on a background thread when it is missing, expired, or
 * in a language other than the resource taker's current one. getData either hands the cached value
 * to a callback or calls loadData. loadData queues callbacks in vtCallBack so that concurrent
 * requests share one load. The load thread runs the subclass's loadingData, stores the result with
 * its language and time, then drains the queue through processCompleted or processFail. bnCalling
 * and runningThread, changed under the vtCallBack lock, mark whether a load is in flight.
 */
package com.evnevo.AndroidApp;

import android.util.Log;

import com.evnevo.Tools.Threading.MapIOThread;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public abstract class _AbstractTaker<K> implements _InterfaceFreeableData {

	protected boolean ISDEBUG = _AbstractResourceTaker.ISDEBUG;
	/**
	 * When true, getData hands cached data to the callback on a new thread; when false, on the
	 * calling thread.
	 */
	private boolean bnCallBackWithNewThreadIfExist = true;

	/**
	 * Set by setDataLang and setDataCreationTime, and cleared before each load so the load thread
	 * can tell whether loadingData supplied its own values.
	 */
	protected boolean isSetDataLang = false;
	protected boolean isSetDataCreationTime = false;
	/**
	 * True while a load thread is in flight; loadData reads and sets it under the vtCallBack lock.
	 */
	protected boolean bnCalling = false;
	protected Thread runningThread = null;
	/**
	 * Callbacks waiting for the current load; each is answered once and then removed.
	 */
	protected ArrayList<BasicCallBack<K>> vtCallBack = new ArrayList<BasicCallBack<K>>();
	private String dataLang = null;
	private K data = null;
	protected Calendar gcDataCreationTime = null;

	protected _AbstractResourceTaker rt = null;

	protected _AbstractTaker(_AbstractResourceTaker rt) {
		super();
		this.rt = rt;
	}

	public void freeMemory() {
		// There is nothing to free;
	}

	public K getCurrentData() {
		return this.data;
	}

	protected void setCurrentData(K data) {
		this.data = data;
	}

	public Calendar getDataCreationTime() {
		return this.gcDataCreationTime;
	}

	protected void setDataCreationTime(Calendar gcDataCreationTime) {
		this.isSetDataCreationTime = true;
		this.gcDataCreationTime = gcDataCreationTime;
	}

	public String getDataLang() {
		return dataLang;
	}

	protected void setDataLang(String l) {
		this.isSetDataLang = true;
		this.dataLang = l;
	}

	protected boolean getCallBackWithNewThreadIfExist() {
		return this.bnCallBackWithNewThreadIfExist;
	}

	protected void setCallBackWithNewThreadIfExist(boolean bnCallBackWithNewThreadIfExist) {
		this.bnCallBackWithNewThreadIfExist = bnCallBackWithNewThreadIfExist;
	}

	protected abstract boolean isExpired(Calendar dt);

	protected abstract boolean isRequiredLang();

	/**
	 * Null never matches; getData checks for a null language first, so untagged data is not
	 * reloaded for language.
	 */
	protected boolean isLanguageMatched(String strDataLang) {
		if (strDataLang == null) {
			return false;
		}
		return (rt.getCurrentLang().equals(strDataLang));
	}

	/**
	 * Runs on the load thread with the language captured when the load started; may call
	 * setDataLang or setDataCreationTime to override the defaults, and any exception fails every
	 * queued callback.
	 */
	protected abstract K loadingData(String strLang) throws Exception;

	protected abstract String getDataKeyPrefix();

	protected void onError(Exception e) {
		// For override, fail and de-queue will be auto processed;
	}

	protected void loadData(final BasicCallBack<K> cb) {
		// if bnCalling is true, the request will be queued, and the queue will
		// be de-queued with the load result;
		synchronized (this.vtCallBack) {
			if (!this.bnCalling) {
				this.bnCalling = true;
				this.vtCallBack.add(cb);// To queue it
				// Captured under the lock so the result is tagged with the language requested,
				// even if the current language changes during the load.
				final String strLang = this.rt.getCurrentLang();// To capture
																// language

				Map mpIn = new HashMap();
				this.runningThread = new MapIOThread(mpIn) {

					public Map kickOff(Map mpIn) {
						try {
							// Cleared first so the checks below know whether loadingData set these
							// itself; if it did not, the captured language and the current time
							// are used.
							_AbstractTaker.this.isSetDataLang = false;
							_AbstractTaker.this.isSetDataCreationTime = false;
							// Start normal process
							K newData = _AbstractTaker.this.loadingData(strLang);
							if (!_AbstractTaker.this.isSetDataLang) {
								_AbstractTaker.this.setDataLang(strLang);
							}
							if (!_AbstractTaker.this.isSetDataCreationTime) {
								_AbstractTaker.this.setDataCreationTime(Calendar.getInstance());
							}
							// Stored before callbacks run, so getCurrentData inside a callback
							// already returns the new value.
							_AbstractTaker.this.setCurrentData(newData);
							_AbstractTaker.this.processCompleted(newData);
						} catch (Exception e) {
							if (_AbstractTaker.this.ISDEBUG) {
								Log.e(this.getClass().getName(), "loadData fail", e);
							}
							// The error is recorded on the resource taker before the subclass hook
							// and the callbacks see it.
							_AbstractTaker.this.rt.setLastError(e);
							_AbstractTaker.this.onError(e);
							_AbstractTaker.this.processFail(e);// To de-queue
						} finally {
							synchronized (_AbstractTaker.this.vtCallBack) {
								// Only the thread still registered as the load resets the state;
								// processCompleted and processFail have already cleared bnCalling,
								// so a callback may have started a newer load whose runningThread
								// must stay.
								if (_AbstractTaker.this.runningThread == this) {
									_AbstractTaker.this.bnCalling = false;
									_AbstractTaker.this.runningThread = null;
								}
							}
						}
						return mpIn;
					}

				};
				try {
					// Naming errors are ignored so the load still starts; with prefix P the name
					// is TakerThread-P-en for language en, or TakerThread-P when no language is
					// required.
					this.runningThread.setName("TakerThread-" + this.getDataKeyPrefix()
							+ (this.isRequiredLang() ? "-" + strLang : ""));
				} catch (Exception createE) {

				}
				this.runningThread.start();

			} else {
				// if is loading, queue the request.
				this.vtCallBack.add(cb);// To queue it

			}
		}

	}

	protected void processFail(Exception e) {
		bnCalling = false;
		synchronized (this.vtCallBack) {
			// The queue is copied and cleared before any callback runs, so a callback that asks
			// for data again is queued for a fresh load rather than for this list.
			ArrayList<BasicCallBack<K>> vtCallBackCopy = new ArrayList<BasicCallBack<K>>(this.vtCallBack);
			this.vtCallBack.clear();// To de-queue
			for (BasicCallBack<K> i : vtCallBackCopy) {
				try {
					i.onFail(e);
				} catch (Exception e2) {
					if (this.ISDEBUG) {
						Log.d(this.getClass().getName(), "processFail: failed on calling CallBack", e2);
					}
				}
			}
		}
	}

	protected synchronized void processCompleted(K data) {
		synchronized (this.vtCallBack) {
			this.bnCalling = false;
			// Same copy-then-clear step as processFail; a throwing callback is logged and does not
			// stop the rest.
			ArrayList<BasicCallBack<K>> vtCallBackCopy = new ArrayList<BasicCallBack<K>>(this.vtCallBack);
			this.vtCallBack.clear();// To de-queue
			for (BasicCallBack<K> i : vtCallBackCopy) {
				try {
					i.recivedData(data);
				} catch (Exception e) {
					if (this.ISDEBUG) {
						Log.d(this.getClass().getName(), "processCompleted: failed on calling CallBack", e);
					}
				}
			}
		}
	}

	/**
	 * Lets a subclass invoke an arbitrary method on each waiting callback.
	 */
	protected interface CustomCallBackListener {
		public void raiseCustomCallBackMethod(BasicCallBack callback);
	}

	/**
	 * Walks the live queue without removing entries, so these callbacks still receive the final
	 * result or failure.
	 */
	protected synchronized void processCustomCallBackMethod(CustomCallBackListener l) {
		synchronized (this.vtCallBack) {
			for (BasicCallBack<K> i : this.vtCallBack) {
				try {
					l.raiseCustomCallBackMethod(i);
				} catch (Exception e2) {
					if (this.ISDEBUG) {
						Log.d(this.getClass().getName(), "processCustomCallBackMethod: failed on calling CallBack: " + l, e2);
					}
				}
			}
		}
	}

	/**
	 * Returns true when a load was started or joined and the callback will come from it, false
	 * when cached data is delivered.
	 */
	public boolean getData(final BasicCallBack<K> cb) {
		boolean bnIsLoading = false;

		if (this.ISDEBUG) {
			if (this.gcDataCreationTime != null) {
				Log.d(this.getClass().getName(),
						"getData called, Is gcDataCreationTime expired? " + this.isExpired(this.gcDataCreationTime) + " Date: "
								+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(this.gcDataCreationTime.getTime()));
			}
			if (this.dataLang != null && this.isRequiredLang()) {
				Log.d(this.getClass().getName(),
						"getData called, Is LanguageMatched? " + isLanguageMatched(this.dataLang) + " Lang: " + this.dataLang);
			}
			Log.d(this.getClass().getName(), "getData called, CurrentData is null? " + (this.getCurrentData() == null));
		}
		// Reloads when there is no data, when a creation time exists and isExpired accepts it, or
		// when language is required and the stored one differs; for example, data tagged en with
		// current language fr is reloaded.
		if (this.getCurrentData() == null || (this.gcDataCreationTime != null && this.isExpired(this.gcDataCreationTime))
				|| (this.isRequiredLang() && this.dataLang != null && !this.isLanguageMatched(this.dataLang))) {
			if (this.ISDEBUG) {
				Log.d(this.getClass().getName(), "getData called, start loading data");
			}
			this.loadData(cb);
			bnIsLoading = true;
		} else {
			// Cached data is delivered on a new thread or on the caller's thread
			if (this.ISDEBUG) {
				Log.d(this.getClass().getName(), "getData called, using cache");
			}
			MapIOThread tempThread = new MapIOThread(new HashMap()) {

				public Map kickOff(Map parmIn) {
					try {
						cb.recivedData(_AbstractTaker.this.getCurrentData());
					} catch (Exception e) {
						if (_AbstractTaker.this.ISDEBUG) {
							Log.d(this.getClass().getName(), "getData: ExistData: failed on calling CallBack", e);
						}
					}
					return parmIn;
				}

			};
			// The flag defaults to true, so cached data goes to a new thread unless a subclass
			// turns this off.
			if (getCallBackWithNewThreadIfExist()) {
				tempThread.start();
			} else {
				tempThread.run();
			}
		}

		return bnIsLoading;
	}

	/**
	 * Skips every cache check; if a load is already running, the callback is queued and waits for
	 * that load.
	 */
	public void getDataForce(final BasicCallBack<K> cb) {

		if (this.ISDEBUG) {
			Log.d(this.getClass().getName(), "getDataForce called, start loading data");
		}
		this.loadData(cb);

	}

	/**
	 * Synchronous access for code running after a first getData has filled the cache; throws
	 * IllegalStateException instead of returning null.
	 */
	public K getRunningData() {
		if (this.getCurrentData() == null) {
			throw new IllegalStateException("Data do not init yet, you must getData once with Activity");
		} else {
			return this.getCurrentData();
		}
	}

}
