/*
 * Buffers log entries as a URL-encoded query string in SharedPreferences and uploads them in
 * batches. logItem appends an entry on a new thread, numbering its cat, item and period fields. It
 * starts a submit thread once the entry count passes 25 or the string passes 7168 characters.
 * submitLog encrypts the buffer together with rt's common parameters, passes the result in a URL
 * to NetUtil.getResult, and clears the buffer when that returns normally. On a caught failure it
 * records the error and keeps the buffer for a retry, unless the buffer is over 8192 characters.
 * Both paths lock on sharePref, so the stored string and its index always change together.
 */
package com.evnevo.AndroidApp.Logging;

import android.content.SharedPreferences;

import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.Tools.Net.NetUtil;
import com.evnevo.Tools.encrypt.AesEcbEncrypt;
import com.evnevo.Tools.encrypt.ExcryptException;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;

public class LogTool {
	public static final String TAG = "LogTool";
	public static final boolean ISDEBUG = false;
	
	public static final String PREF_PARAM = "logtool_param";
	public static final String PREF_PARAMINDEX = "logtool_paramindex";
	/**
	 * A submit is triggered when the stored index goes above this value, so at the 26th entry.
	 */
	public static final int BUFFERITEMLIMIT = 25;
	public static final int BUFFERSIZELIMIT = 1024 * 7;
	/**
	 * This limit is checked only after a failed submit. A larger buffer is then discarded instead
	 * of being retried.
	 */
	public static final int BUFFERSIZELIMIT_HARDDROP = 1024 * 8;
	
	/**
	 * Used only inside the sharePref lock in logItem, so calls to it are serialized. It writes
	 * local date and time with a literal T and no zone.
	 */
	protected final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	protected _AbstractResourceTaker rt = null;
	protected SharedPreferences sharePref = null;
	protected String strAPI = null;
	protected String strAppId = null;
	protected String strEncKey = null;
	/**
	 * True while submitLog runs. logItem reads it so that it does not start another submit thread
	 * while an upload is in progress.
	 */
	protected boolean bnSubmitting = false;
	protected int intSize = 0;
	protected int intParams = 0;
	protected int intSubmitFail = 0;
	protected int intHardDropped = 0;
	protected Throwable twLastError = null;
	
	public LogTool(_AbstractResourceTaker rat, SharedPreferences sp, String strAPI, String strAppId, String strEncKey) {
		this.rt = rat;
		this.sharePref = sp;
		this.strAPI = strAPI;
		this.strAppId = strAppId;
		this.strEncKey = strEncKey;
	}
	
	public void logItem(String strCatId, String strItem) {
		logItem(strCatId, strItem, new Date());
	}
	
	/**
	 * Each call runs on its own thread, so entries may be stored in a different order from the
	 * order of the calls.
	 */
	public void logItem(final String strCatId, final String strItem, final Date date) {
		Thread t = new Thread() {
			public void run() {
				int intSize = 0;
				int intCount = 0;
				synchronized (sharePref) {
					String strParam = sharePref.getString(PREF_PARAM, "");
					// The next entry number is the stored index plus one. On an empty buffer this
					// gives cat1, item1 and period1.
					intCount = sharePref.getInt(PREF_PARAMINDEX, 0) + 1;
					// "&" is added only between entries, so the string never starts with a
					// separator.
					if (intCount > 1) {
						strParam += "&";
					}
					strParam += "cat" + intCount + "=" + URLEncoder.encode(strCatId);
					strParam += "&item" + intCount + "=" + URLEncoder.encode(strItem);
					strParam += "&period" + intCount + "=" + sdf.format(date);
					intSize = strParam.length();
					SharedPreferences.Editor ed = sharePref.edit();
					ed.putString(PREF_PARAM, strParam);
					ed.putInt(PREF_PARAMINDEX, intCount);
					ed.commit();
				}
				// The counts are copied to fields after the lock is released, so the getters can
				// read them without locking.
				LogTool.this.intSize = intSize;
				LogTool.this.intParams = intCount;
				// The size check uses the length measured just now. For example, 10 entries
				// totalling 7200 characters trigger a submit even though the count is under the
				// limit.
				if (!bnSubmitting && (intCount > BUFFERITEMLIMIT || intSize > BUFFERSIZELIMIT)) {
					Thread t = new Thread() {
						public void run() {
							submitLog();
						}
					};
					t.setName("LogTools-" + strAppId + "-SubmitLog");
					t.start();
				}
			}
		};
		t.setName("LogTools-" + strAppId + "-LogItem-" + strCatId + "-" + strItem);
		t.start();
	}
	
	public int getCurrentQueueItemCount() {
		return intParams;
	}
	
	public int getCurrentQueueItemSize() {
		return intSize;
	}
	
	public int getRuntimeSubmitFailCount() {
		return intSubmitFail;
	}
	
	public int getRuntimeHardDroppedCount() {
		return intHardDropped;
	}
	
	public Throwable getLastError() {
		return twLastError;
	}
	
	public int getMaxItemCount() {
		return BUFFERITEMLIMIT;
	}
	
	public int getMaxItemSize() {
		return BUFFERSIZELIMIT;
	}

	/**
	 * Returns false without sending when a submit is already flagged as running. Returns true when
	 * the buffer is empty or the request returns normally, and false after a caught failure.
	 */
	public synchronized boolean submitLog() {
		boolean bnSuccess = false;
		if (bnSubmitting) {
			return bnSuccess;
		}
		synchronized (sharePref) {
			int intBufferSize = 0;
			try {
				bnSubmitting = true;
				int intCount = 0;
				String strParam = sharePref.getString(PREF_PARAM, "");
				intCount = sharePref.getInt(PREF_PARAMINDEX, 0);
				intBufferSize = strParam.length();
				// With an empty buffer nothing is sent, but the result still counts as a success.
				if (intCount > 0) {
					AesEcbEncrypt enc = new AesEcbEncrypt();
					enc.setKey(strEncKey.getBytes());
					StringBuffer strUrl = new StringBuffer(strAPI);
					// Appends "?" or "&" depending on whether strAPI already has a query, before
					// appid.
					strUrl.append(startParameter(strAPI));
					strUrl.append("appid=" + URLEncoder.encode(strAppId));
					strUrl.append("&encryptedlog=" + URLEncoder.encode(
									enc.encrypt("items=" + intCount + "&" + strParam + "&" + rt.getCommonParameter())));
					NetUtil.getResult(strUrl.toString(), 1000 * 10);
					
					// The buffer is cleared only after getResult returns without throwing. Holding
					// the lock keeps logItem from adding entries between the send and the clear.
					SharedPreferences.Editor ed = sharePref.edit();
					ed.putString(PREF_PARAM, "");
					ed.putInt(PREF_PARAMINDEX, 0);
					ed.commit();
					
					intSize = 0;
					intParams = 0;
				}
				bnSuccess = true;
			} catch (IllegalStateException e) {
				onSubmitError(e);
				checkHardDrop(intBufferSize);
			} catch (ClientProtocolException e) {
				onSubmitError(e);
				checkHardDrop(intBufferSize);
			} catch (IOException e) {
				onSubmitError(e);
				checkHardDrop(intBufferSize);
			} catch (ExcryptException e) {
				onSubmitError(e);
				checkHardDrop(intBufferSize);
			} finally {
				// Reset in finally so that a failed submit does not block later submits.
				bnSubmitting = false;
			}
		}
		return bnSuccess;
	}
	
	private void onSubmitError(Throwable tw) {
		intSubmitFail++;
		twLastError = tw;
	}
	
	private void checkHardDrop(int intCurrentBufferSize) {
		if (intCurrentBufferSize > BUFFERSIZELIMIT_HARDDROP) {
			SharedPreferences.Editor ed = sharePref.edit();
			ed.putString(PREF_PARAM, "");
			ed.putInt(PREF_PARAMINDEX, 0);
			ed.commit();
			intHardDropped++;
		}
	}
	
	protected String startParameter(String urlBase) {
		return urlBase.indexOf("?") > 0 ? "&" : "?";
	}

}
