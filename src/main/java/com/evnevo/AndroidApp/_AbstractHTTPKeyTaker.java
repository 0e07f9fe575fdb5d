package com.evnevo.AndroidApp;

import android.util.Log;

import com.evnevo.Tools.Net.NetUtil;

import java.io.InputStreamReader;
import java.io.StringWriter;

/**
 * Keyed taker that loads each key's data over HTTP and sends progress events to callbacks that
 * implement KeyTakerListener.
 */
public abstract class _AbstractHTTPKeyTaker<D, I> extends _AbstractKeyTaker<D, I> {
	protected boolean HTTP_USEETAG = _AbstractResourceTaker.HTTP_USEETAG;
	/** callback listener definition of key taker */
	public interface KeyTakerListener<I> {
		/** On HTTP call begin callback */
		void onHttpCallBegin(_AbstractHTTPKeyTaker<?, I> taker, I objKey);
		/** On HTTP request responsed callback */
		void onHttpCallResponsed(_AbstractHTTPKeyTaker<?, I> taker, I objKey, final long intFileSize);
		/** On HTTP over call return callback with data fully download */
		void onHttpCallDownloaded(_AbstractHTTPKeyTaker<?, I> taker, I objKey);
		/** On HTTP response download progress callback */
		void onHttpCallStatusUpdate(_AbstractHTTPKeyTaker<?, I> taker, I objKey, final long intCurrentDownloadedSize);

		/** On data processing begin */
		void onDataProcessBegin(_AbstractHTTPKeyTaker<?, I> taker, I objKey);
		/** On data processing  finished */
		void onDataProcessCompleted(_AbstractHTTPKeyTaker<?, I> taker, I objKey);
		/** On data processing status update */
		void onDataProcessStatusUpdate(_AbstractHTTPKeyTaker<?, I> taker, I objKey, int intProgress);
	}
	/** key callback that also receives HTTP progress events */
	public abstract static class HttpKeyCallBack<D, I> extends _AbstractKeyTaker.KeyCallBack<D, I> implements KeyTakerListener<I> {}
	/**
	 * contructor from resource taker
	 * @param rt - resource taker
	 */
	protected _AbstractHTTPKeyTaker(final _AbstractResourceTaker rt) {
		super(rt);
	}
	/**
	 * whether does multi-parament API requires 
	 * "&" or "?" to start parament
	 */
	protected String startParameter(final String urlBase){
		return urlBase.indexOf("?")>0?"&":"?";
	}
	/**
	 * get Client Timeout for HTTP excution
	 */
	protected int getHTTPTimeout(final I objKey){return rt.HTTP_TIMEOUT;}
	/**
	 * callback, on http connection started
	 */
	protected void processHttpCallBegin(final I objKey){
		// Callbacks that do not implement KeyTakerListener are skipped by every process* method in
		// this class.
		processCustomCallBackMethod(objKey, new _AbstractKeyTaker.CustomCallBackListener<I>(){
			@Override public void raiseCustomCallBackMethod(final I objKey, final BasicCallBack obj) {
				if (obj instanceof KeyTakerListener) {
					((KeyTakerListener<I>) obj).onHttpCallBegin(_AbstractHTTPKeyTaker.this, objKey);
				}
			}
		});
	}
	/**
	 * callback, on http connected, response downloading
	 */
	protected void processHttpCallResponsed(final I objKey, final long intFileSize){
		processCustomCallBackMethod(objKey, new _AbstractKeyTaker.CustomCallBackListener<I>(){
			@Override public void raiseCustomCallBackMethod(final I objKey, final BasicCallBack obj) {
				if (obj instanceof KeyTakerListener) {
					((KeyTakerListener<I>) obj).onHttpCallResponsed(_AbstractHTTPKeyTaker.this, objKey,intFileSize);
				}
			}
		});
	}
	/**
	 * callback, on http response downloaded progress update
	 */
	protected void processHttpCallStatusUpdate(final I objKey, final long intCurrentDownloadedSize){
		processCustomCallBackMethod(objKey, new _AbstractKeyTaker.CustomCallBackListener<I>(){
			@Override public void raiseCustomCallBackMethod(final I objKey, final BasicCallBack obj) {
				if (obj instanceof KeyTakerListener) {
					((KeyTakerListener<I>) obj).onHttpCallStatusUpdate(_AbstractHTTPKeyTaker.this, objKey, intCurrentDownloadedSize);
				}
			}
		});
	}
	/**
	 * callback, on http  response downloaded
	 */
	protected void processHttpCallDownloaded(final I objKey){
		processCustomCallBackMethod(objKey, new _AbstractKeyTaker.CustomCallBackListener<I>(){
			@Override public void raiseCustomCallBackMethod(final I objKey, final BasicCallBack obj) {
				if (obj instanceof KeyTakerListener) {
					((KeyTakerListener<I>) obj).onHttpCallDownloaded(_AbstractHTTPKeyTaker.this, objKey);
				}
			}
		});
	}
	/**
	 * callback, on data process started
	 */
	protected void processDataProcessBegin(final I objKey){
		processCustomCallBackMethod(objKey, new _AbstractKeyTaker.CustomCallBackListener<I>(){
			@Override public void raiseCustomCallBackMethod(final I objKey, final BasicCallBack obj) {
				if (obj instanceof KeyTakerListener) {
					((KeyTakerListener<I>) obj).onDataProcessBegin(_AbstractHTTPKeyTaker.this, objKey);
				}
			}
		});
	}
	/**
	 * callback, on data process completed
	 */
	protected void processDataProcessCompleted(final I objKey){
		processCustomCallBackMethod(objKey, new _AbstractKeyTaker.CustomCallBackListener<I>(){
			@Override public void raiseCustomCallBackMethod(final I objKey, final BasicCallBack obj) {
				if (obj instanceof KeyTakerListener) {
					((KeyTakerListener<I>) obj).onDataProcessCompleted(_AbstractHTTPKeyTaker.this, objKey);
				}
			}
		});
	}
	/**
	 * specified the API URL for actual HTTP calling
	 * @param strLang
	 * @return  complete url address
	 */
	abstract protected String getHTTPUrl(final String strLang, final I objKey);
	/**
	 * convert raw string data from server to actual data object<p/>
	 * use in implementation of {@link #loadingData(String, Object)}
	 * @param strLang - language requirement
	 * @param strData - raw string data from server
	 * @return D - actual data needed
	 * @throws Exception - programe error occurs in subclass
	 */
	abstract protected D dataProcess(final String strLang, final I objKey, final String strData) throws Exception;
	/**
	 * read the HTTP response as string and convert it to actual data object<p/>
	 * use in implementation of {@link #loadingData(String, Object)}
	 * @param strLang - language requirement
	 * @param resultData - HTTP response from server
	 * @return D - actual data needed
	 * @throws Exception - programe error occurs in subclass
	 */
	@SuppressWarnings("resource") 
	protected D dataProcess(final String strLang, final I objKey, final NetUtil.InputStreamHTTPResult resultData) throws Exception {
		// The whole body is buffered into memory and decoded as UTF-8 before dataProcess parses
		// it.
		final StringWriter out = new StringWriter();
		final InputStreamReader in = new InputStreamReader(
				resultData.getData(),
				"UTF-8");
		final char[] buffer = new char[8192];
		// May be negative when the server announces no length.
		final long intLength = resultData.getDataLength();
		long count = 0;
		int n, intCurrentPercentage, intLastPercentage = 0;
		while (-1 != (n = in.read(buffer))) {
			out.write(buffer, 0, n);
		          /* report download progress */
			count += n;
			// count is in characters, not bytes. For example, 500 of 1000 gives 50.
			intCurrentPercentage = (int) (100*count / intLength);
			// With an unknown (negative) length, every chunk is reported. With a known length, a
			// report is sent only when the whole percent changes.
			if (intLength >= 0 && (intLength <= 0 || intCurrentPercentage == intLastPercentage)) continue;
			intLastPercentage = intCurrentPercentage;
			processHttpCallStatusUpdate(objKey, count);
		}
		// Event order: download finished, then processing begins, then processing completes. The
		// completion event is not raised if dataProcess throws.
		processHttpCallDownloaded(objKey);
		processDataProcessBegin(objKey);
		final D data = dataProcess(strLang, objKey, out.toString());
		processDataProcessCompleted(objKey);
		return data;
	}
	/**
	 * Default implementation using <code>dataProcess(final String strData)</code> for processing raw data process
	 * override it if not fulfill required
	 */
	@Override
	protected D loadingData(final String strLang, final I objKey) throws Exception {
		// This default path sends no ETag or Last-Modified and caches nothing, so every call
		// downloads the full body.
		final String strUrl = getHTTPUrl(strLang, objKey);
		if (ISDEBUG) Log.d(getClass().getName(), "loadingData api calling, Timeout: "+rt.HTTP_TIMEOUT);
		// Fired before the request, so listeners see the begin event even when the call then
		// fails.
		processHttpCallBegin(objKey);
		final NetUtil.InputStreamHTTPResult resultData;
		try {
			resultData = NetUtil.getResultInputStreamExtend(strUrl, null, null, getHTTPTimeout(objKey), null, null, "UTF-8", rt.getUserAgent());
		} catch (Exception e) {
			if (ISDEBUG) Log.d(getClass().getName(), "Calling fail: "+e.toString());
			throw e;
		}
		final long intFileSize = resultData.getDataLength();
		processHttpCallResponsed(objKey, intFileSize);
		// The language and creation-time flags for this key are reset before the new data is
		// processed.
		isSetDataLang.put(objKey, false);
		isSetDataCreationTime.put(objKey, false);
		final D newData = dataProcess(strLang, objKey, resultData);
		return newData;
	}
}
