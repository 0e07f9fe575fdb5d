/*
 * Fetches one value of type K over HTTP with conditional ETag/Last-Modified requests and keeps the
 * parsed value, the two headers and the fetch time as serialized files under a cache directory.
 * getData serves the in-memory value when it is present, not expired and in the right language,
 * and otherwise calls loadData. loadData first hands any offline copy to the callback on its own
 * thread, then starts at most one background fetch. Later callers queue in vtCallBack until
 * processCompleted or processFail drains the list. bnCalling, runningThread and vtCallBack are
 * read and written under the instance lock, and subclasses supply the URL, parsing, expiry test
 * and key prefix.
 */
package com.evnevo.AndroidApp;

import android.util.Log;

import com.evnevo.IO.SerializableObjectTools;
import com.evnevo.Tools.Net.NetUtil;
import com.evnevo.Tools.Threading.MapIOThread;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public abstract class _AbstractHTTPOfflineTaker<K> implements _InterfaceFreeableData {
	
	protected boolean ISDEBUG = _AbstractResourceTaker.ISDEBUG;
	
	/**
	 * These flags are reset before each fetch and set by the setters below, so the fetch thread
	 * can tell whether the subclass set language or creation time while parsing; if it did not,
	 * the request language and the current time are used.
	 */
	protected boolean isSetDataLang = false;
	protected boolean isSetDataCreationTime = false;
	
	/**
	 * Set to false only after a successful fetch.
	 */
	protected boolean bnFirstCall = true;
	/**
	 * True while a fetch thread is outstanding; loadData then only appends the new callback
	 * instead of starting another request.
	 */
	protected boolean bnCalling = false;
	protected Thread runningThread = null;
	protected ArrayList<OfflineCallBack<K>> vtCallBack = new ArrayList<OfflineCallBack<K>>();
	private String dataLang = null;
	private String httpLastMod = null;
	private String httpETag = null;
	private K data = null;
	protected Calendar gcDataCreationTime = null;
	protected _AbstractResourceTaker rt = null;
	
	@Override
	public void freeMemory() {}
	
	public K getCurrentData() {
		return data;
	}
	
	protected void setCurrentData(K data) {
		this.data = data;
	}
	
	public Calendar getDataCreationTime() {
		return gcDataCreationTime;
	}
	
	protected void setDataCreationTime(Calendar gcDataCreationTime) {
		isSetDataCreationTime = true;
		this.gcDataCreationTime = gcDataCreationTime;
	}
	
	public String getDataLang() {
		return dataLang;
	}
	
	protected void setDataLang(String strDataLang) {
		isSetDataLang = true;
		dataLang = strDataLang;
	}
	
	abstract protected K dataProcess(String strDataKeyPrefix, String strLang, InputStream strData) throws Exception;
	abstract protected boolean isRequiredLang();
	abstract protected String getHTTPUrl(String strLang);
	abstract protected boolean isExpired(Calendar gcDataCreationTime);
	abstract protected String getDataKeyPrefix();
	
	
	
	/**
	 * For example, prefix "news" with language "en" gives "news_en" when a language is required,
	 * and "news" otherwise; the cache suffixes such as "_DATA" and "_ETAG" are appended to this.
	 */
	protected String getCacheFilePrefix(String strLang) {
		return getDataKeyPrefix() + (isRequiredLang() ? "_" + strLang : "");
	}
	
	protected SerializableObjectTools objTools;
	protected final String resolveCacheFilePath(String strCacheKey) {
		return fleCachePath.getAbsolutePath() + "/" + strCacheKey;
	}
	
	protected File fleSDPath;
	protected File fleCachePath;
	/**
	 * The slash is inserted only when strCachePath lacks one, so "img" and "/img" both resolve to
	 * dataDir + "/img"; the result of mkdirs is not checked.
	 */
	protected _AbstractHTTPOfflineTaker(_AbstractResourceTaker rt, String strCachePath) {
		this.rt = rt;
		fleSDPath = rt.getDataDir(strCachePath);
		fleCachePath = new File(fleSDPath.getAbsolutePath() + (strCachePath.startsWith("/") ? "" : "/") + strCachePath);
		if (ISDEBUG) Log.d(getClass().getName(), "fleCachePath: " + fleCachePath.getAbsoluteFile());
		if (!fleCachePath.exists())
			fleCachePath.mkdirs();
		objTools = new SerializableObjectTools(fleCachePath.getAbsolutePath() + "/", ".obj");
	}
	/**
	 * A ClassNotFoundException is logged and gives null; the cast is unchecked, so an object of
	 * another type only fails where it is later used as K.
	 */
	protected K loadCacheDataFile(String strCacheKey)  {
		K data = null;
		try {
			data = (K)objTools.getObjectQuiet(strCacheKey + "_DATA");
		} catch (ClassNotFoundException e) {
			if (ISDEBUG) Log.e(getClass().getName(), "loadCacheData fail", e);
		}
		return data;
	}
	protected void saveCacheDataFile(String strCacheKey, K newData) throws ClassCastException, IOException {
		objTools.saveObject(newData, strCacheKey + "_DATA");
	}
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * False whenever either language is null, so an unset language never counts as a match.
	 */
	protected boolean isLanguageMatched(String strDataLang) {
		return dataLang != null && strDataLang != null && dataLang.equals(strDataLang);
	}
	
	protected void onError(Exception e) {
	
	}
	
	
	
	
	
	
	
	
	protected String startParameter(String url) {
		return url.indexOf("?") > 0 ? "&" : "?";
	}
	
	protected int getHTTPTimeout() {
		return _AbstractResourceTaker.HTTP_TIMEOUT;
	}

	/**
	 * If the data entry is missing, the headers and time are cleared too, so the next request is
	 * unconditional and no time is reported for absent data; the return value tells whether data
	 * was found.
	 */
	protected final synchronized boolean loadOfflineData(String strLang) {
		String strDataKeyPrefix = getCacheFilePrefix(strLang);
		try {
			httpETag = (String)objTools.getObjectQuiet(strDataKeyPrefix + "_ETAG");
			httpLastMod = (String)objTools.getObjectQuiet(strDataKeyPrefix + "_LASTMOD");
			data = loadCacheDataFile(strDataKeyPrefix);
			gcDataCreationTime = (Calendar)objTools.getObjectQuiet(strDataKeyPrefix + "_LASTCALL");
		} catch (ClassNotFoundException e) {
			if (ISDEBUG) Log.e(getClass().getName(), "loadOfflineData fail", e);
		}
		
		if (data == null)
			httpLastMod = null;
		if (data == null)
			httpETag = null;
		if (data == null)
			gcDataCreationTime = null;
		return (data != null);
	}
	
	protected final synchronized void loadData(final OfflineCallBack<K> cb) {
		final String strLang = rt.getCurrentLang();
		
		if (data == null) {
			
			// 沒資料
			
			boolean bnNoOfflineData = false;
			
			// 看看有沒有離線資料
			if (!loadOfflineData(strLang))
				bnNoOfflineData = true;
			
			// Each callback runs on a new thread and synchronizes on cb, so calls into the same
			// callback object never overlap.
			if (bnNoOfflineData) {
				
				// 這是從來沒存過任何資料的狀況
				new Thread() {
					public void run() {
						try {
							synchronized(cb) {
								cb.onFirstInit();
							}
						} catch (Exception ex) {
							if (ISDEBUG) Log.d(getClass().getName(), "loadData: failed on calling CallBack.onFirstInit", ex);
						}
					}
				}.start();
			} else {
				
				// 這是還沒呼叫過getData()的狀況
				new Thread() {
					public void run() {
						try {
							synchronized(cb) {
								cb.recivedOfflineData(data, gcDataCreationTime);
							}
						} catch (Exception ex) {
							if (ISDEBUG) Log.d(getClass().getName(), "loadData: failed on calling CallBack.recivedOfflineData", ex);
						}
					}
				}.start();
			}
			
		} else {
			
			// 有離線資料
			new Thread() {
				public void run() {
					try {
						synchronized(cb) {
							cb.recivedOfflineData(data, gcDataCreationTime);
						}
					} catch (Exception ex) {
						if (ISDEBUG) Log.d(getClass().getName(), "loadData: failed on calling CallBack.recivedOfflineData", ex);
					}
				}
			}.start();
			
		}
		
		// Only one fetch runs at a time; the callback list is reset to just this callback when a
		// new one starts.
		if (!bnCalling) {
			
			// 還沒呼叫過API則向API拿資料
			
			bnCalling = true;
			
			vtCallBack.clear();
			vtCallBack.add(cb);
			
			Map mpIn = new HashMap();
			runningThread = new MapIOThread(mpIn) {
				
				@Override
				public Map kickOff(Map mpIn) {
					
					
					try {
						
						// Reset before loadingData so that setter calls made by the subclass
						// during dataProcess can be detected afterwards.
						isSetDataLang = false;
						isSetDataCreationTime = false;
						K newData = loadingData(strLang);
						if (!isSetDataLang)
							setDataLang(strLang);
						if (!isSetDataCreationTime)
							setDataCreationTime(Calendar.getInstance());
						
						// The value and its language and time are stored before callbacks run, so
						// a callback that calls getData sees the new data.
						setCurrentData(newData);
						
						// 處理好資料後，呼叫所有監聽物件
						processCompleted(newData, true);

						bnFirstCall = false;
						
					} catch(Exception e) {
						if (ISDEBUG) Log.e(getClass().getName(), "loadData fail", e);
						
						rt.setLastError(e);
						_AbstractHTTPOfflineTaker.this.onError(e);
						
						processFail(e);
					} finally {
						// processCompleted already clears bnCalling, so a newer fetch may have
						// started; the identity check keeps this finishing thread from clearing
						// that newer thread's state.
						synchronized (_AbstractHTTPOfflineTaker.this) {
							if (runningThread == this) {
								bnCalling = false;
								runningThread = null;
							}
						}
					}
					
					return mpIn;
					
				}
			};
			
			try {
				runningThread.setName("TakerThread-" + getDataKeyPrefix() + (isRequiredLang() ? ("-" + strLang) : ""));
			} catch (Exception e) {}
			runningThread.start();
			
		} else {
			
			// 已經向API要求了，新進的物件加入CallBack列表
			vtCallBack.add(cb);
			
		}
	}
	
	/**
	 * Each queued callback gets onFail on its own thread, and the list is emptied so the next
	 * loadData starts fresh.
	 */
	protected final synchronized void processFail(final Exception e) {
		bnCalling = false;
		for (final OfflineCallBack<K> i : vtCallBack) {
			new Thread() {
				public void run() {
					synchronized(i) {
						try {
							i.onFail(e);
						} catch (Exception ex) {
							if (ISDEBUG) Log.d(getClass().getName(), "processFail: failed on calling CallBack", ex);
						}
					}
				}
			}.start();
		}
		vtCallBack.clear();
	}
	
	/**
	 * Callbacks run on the fetch thread while holding this lock; a callback calling getData
	 * re-enters (the lock is reentrant) and may clear or extend vtCallBack, which is why iteration
	 * uses a copy.
	 */
	protected final synchronized void processCompleted(K data, boolean bnCalledInThisTime) {
		bnCalling = false;
		ArrayList<OfflineCallBack<K>> vtCallBackCopy = new ArrayList<OfflineCallBack<K>>(vtCallBack);
		vtCallBack.clear();
		for (OfflineCallBack<K> i : vtCallBackCopy) {
			synchronized(i) {
				try {
					i.recivedOnlineData(data, bnCalledInThisTime);
				} catch (Exception ex) {
					if (ISDEBUG) Log.d(getClass().getName(), "processCompleted: failed on calling CallBack", ex);
				}
			}
		}
	}

	/**
	 * Returns true when a load was started and results arrive later; returns false after
	 * delivering the cached value synchronously on the caller's thread. A null creation time never
	 * counts as expired.
	 */
	public final boolean getData(OfflineCallBack<K> cb) {
		if (ISDEBUG && gcDataCreationTime != null)
			Log.d(getClass().getName(), "getData called, Is gcDataCreationTime expired? " + String.valueOf(isExpired(gcDataCreationTime)) + " Date: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(gcDataCreationTime.getTime()));
		
		if (getCurrentData() == null || (gcDataCreationTime != null && isExpired(gcDataCreationTime))
				|| (isRequiredLang() && dataLang != null && !isLanguageMatched(rt.getCurrentLang()))) {
			if (ISDEBUG) Log.d(getClass().getName(), "getData called, start loading data");
			loadData(cb);
			return true;
		} else {
			if (ISDEBUG) Log.d(getClass().getName(), "getData called, using cache");
			cb.recivedOnlineData(getCurrentData(), false);
		}
		return false;
	}
	
	public final void getDataForce(OfflineCallBack<K> cb) {
		if (ISDEBUG) Log.d(getClass().getName(), "getDataForce called, start loading data");
		loadData(cb);
	}

	/**
	 * Throws until a first load has stored a value.
	 */
	public K getRunningData() {
		if (getCurrentData() == null)
			throw new IllegalStateException("Data do not init yet, you must getData once with Activity");
		return getCurrentData();
	}
	
	/**
	 * Sends the stored ETag and Last-Modified; on a not-modified reply it returns the value
	 * already in memory. On a changed reply the headers are saved first, then the stream is parsed
	 * and the result written to the cache file.
	 */
	protected K loadingData(String strLang) throws Exception {
		String strDataKeyPrefix = getCacheFilePrefix(strLang);
		String strUrl = getHTTPUrl(strLang);
		String strLastMod = httpLastMod;
		String strETag = httpETag;
		K data = this.data;

		if (ISDEBUG) Log.d(getClass().getName(), "loadingData api calling, ETag: " + strETag + " LastMod: " + strLastMod + " Timeout: " + _AbstractResourceTaker.HTTP_TIMEOUT);
		
		NetUtil.InputStreamHTTPResult resultData;
		try {
			resultData =
					NetUtil.getResultInputStreamExtend(
					strUrl,
					strETag,
					strLastMod,
					getHTTPTimeout(),
					null,
					null,
					"UTF-8",
					rt.getUserAgent());
		} catch (Exception e) {
			if (ISDEBUG) Log.d(getClass().getName(), "Calling fail: " + e.toString());
			throw e;
		}
		
		if (!resultData.isNotChanged()) {
			InputStream strData = resultData.getData();
			if (ISDEBUG) Log.d(getClass().getName(), "loadingData api return: " + resultData.getDataLength() + " bytes");
			
			httpETag = resultData.getETag();
			httpLastMod = resultData.getLastModified();
			objTools.saveObject(resultData.getETag(), strDataKeyPrefix + "_ETAG");
			objTools.saveObject(resultData.getLastModified(), strDataKeyPrefix + "_LASTMOD");
			
			isSetDataCreationTime = false;
			data = dataProcess(strDataKeyPrefix, strLang, strData);
			saveCacheDataFile(strDataKeyPrefix, data);
		} else {
			if (ISDEBUG) Log.d(getClass().getName(), "loadingData api not modified, existing cached object");
		}

		return data;
	}
}
