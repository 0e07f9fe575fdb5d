/*
 * Downloads a resource over HTTP for one language and turns its body into data of type K,
 * reporting each stage to the registered callbacks. loadingData builds the URL with getHTTPUrl and
 * fires the begin event. It opens the stream through NetUtil with the timeout and user agent,
 * fires the responded event with the reported length, then hands the stream to the stream overload
 * of dataProcess. That overload reads the body as UTF-8 text while firing status updates, then
 * fires downloaded, processing-begin, the subclass's string dataProcess and completed, in that
 * order.
 */
package com.evnevo.AndroidApp;

import android.util.Log;

import com.evnevo.Tools.Net.NetUtil;

import java.io.InputStreamReader;
import java.io.StringWriter;

public abstract class _AbstractHTTPTaker <K> extends _AbstractTaker<K> {

	protected boolean HTTP_USEETAG=_AbstractResourceTaker.HTTP_USEETAG;
	protected _AbstractHTTPTaker(_AbstractResourceTaker rt) {
		super(rt);
	}
	
	/**
	 * Separator to append the next parameter to the URL
	 * @return "&" if the URL already has a query, otherwise "?"
	 */
	protected String startParameter( String urlBase ) {
		return ( ( urlBase.indexOf("?") > 0) ? "&" : "?" );
	}
	/**
	 * loadingData takes its timeout from this method, so a subclass can override it to change the
	 * timeout for its own calls.
	 */
	protected int getHTTPTimeout(){
		return _AbstractResourceTaker.HTTP_TIMEOUT;
	}
	public interface TakerListener{
		public void onHttpCallBegin(_AbstractHTTPTaker taker);
		public void onHttpCallResponsed(_AbstractHTTPTaker taker, long intFileSize);
		public void onHttpCallStatusUpdate(_AbstractHTTPTaker taker, long intCurrentDownloadedSize);
		public void onHttpCallDownloaded(_AbstractHTTPTaker taker);
		public void onDataProcessBegin(_AbstractHTTPTaker taker);
		public void onDataProcessStatusUpdate(_AbstractHTTPTaker taker, int intPercentage);
		public void onDataProcessCompleted(_AbstractHTTPTaker taker);
	}
	/**
	 * Lets one object receive both the loaded result and every progress event; implementers must
	 * supply all methods of both interfaces.
	 */
	public abstract static class HttpBasicCallBack<K> implements BasicCallBack<K>, TakerListener{
	}
	
	
	/**
	 * Each process helper below follows this pattern: the anonymous listener is given to
	 * processCustomCallBackMethod and calls the matching event only on callbacks that implement
	 * TakerListener.
	 */
	protected void processHttpCallBegin() {
		processCustomCallBackMethod( new CustomCallBackListener() {
			@Override
			public void raiseCustomCallBackMethod( BasicCallBack obj ) {
				if ( obj instanceof TakerListener ) {
					((TakerListener)obj).onHttpCallBegin(_AbstractHTTPTaker.this);
				}
			}
		});
	}
	protected void processHttpCallResponsed(final long intFileSize){
		processCustomCallBackMethod(new CustomCallBackListener(){
			@Override
			public void raiseCustomCallBackMethod(BasicCallBack obj) {
				if (obj instanceof TakerListener){
					((TakerListener)obj).onHttpCallResponsed(_AbstractHTTPTaker.this, intFileSize);
				}
				
			}
		});
	}
	protected void processHttpCallStatusUpdate(final long intCurrentDownloadedSize){
		processCustomCallBackMethod(new CustomCallBackListener(){
			@Override
			public void raiseCustomCallBackMethod(BasicCallBack obj) {
				if (obj instanceof TakerListener){
					((TakerListener)obj).onHttpCallStatusUpdate(_AbstractHTTPTaker.this, intCurrentDownloadedSize);
				}
				
			}
		});
	}
	protected void processHttpCallDownloaded(){
		processCustomCallBackMethod(new CustomCallBackListener(){
			@Override
			public void raiseCustomCallBackMethod(BasicCallBack obj) {
				if (obj instanceof TakerListener){
					((TakerListener)obj).onHttpCallDownloaded(_AbstractHTTPTaker.this);
				}
				
			}
		});
	}
	protected void processDataProcessBegin(){
		processCustomCallBackMethod(new CustomCallBackListener(){
			@Override
			public void raiseCustomCallBackMethod(BasicCallBack obj) {
				if (obj instanceof TakerListener){
					((TakerListener)obj).onDataProcessBegin(_AbstractHTTPTaker.this);
				}
				
			}
		});
	}
	protected void processDataProcessCompleted(){
		processCustomCallBackMethod(new CustomCallBackListener(){
			@Override
			public void raiseCustomCallBackMethod(BasicCallBack obj) {
				if (obj instanceof TakerListener){
					((TakerListener)obj).onDataProcessCompleted(_AbstractHTTPTaker.this);
				}
				
			}
		});
	}
	@Override
	protected K loadingData(String strLang ) throws Exception {
		
		String strUrl = getHTTPUrl( strLang );
		if ( ISDEBUG ) { Log.d(this.getClass().getName(),"loadingData api calling, Timeout: "+_AbstractResourceTaker.HTTP_TIMEOUT); };

		processHttpCallBegin();
		NetUtil.InputStreamHTTPResult resultData;
		
		try{
			// A failure here is logged and rethrown, so no responded, download or processing event
			// fires for this call.
			resultData=NetUtil.getResultInputStreamExtend(strUrl, null, null, getHTTPTimeout(), null, null, "UTF-8", 
					rt.getUserAgent());
		}catch(Exception e){
			if ( ISDEBUG ) { Log.d(this.getClass().getName(),"Calling fail: "+e.toString()); };
			throw e;
		}
		// dataProcess treats a negative length as unknown and reports progress after every chunk.
		final long intFileSize=resultData.getDataLength();
		processHttpCallResponsed(intFileSize);
		
		// Cleared before parsing, so a language or creation time only counts as set if it is set
		// during this load.
		isSetDataLang = false;
		isSetDataCreationTime = false;
		

		K newData = dataProcess( strLang, resultData  );
		return newData;
	}
	protected K dataProcess(String strLang, NetUtil.InputStreamHTTPResult resultData)throws Exception{
		StringWriter out = new StringWriter();
		InputStreamReader in = new InputStreamReader( resultData.getData(), "UTF-8");
		// The body is read in 8192-char chunks.
		char[] buffer = new char[8*1024];
		int intRead;
		long count = 0;
		long intLength = resultData.getDataLength();
		int intCurrentPercentage = 0;
		int intLastPercentage = 0;
		while (-1!=(intRead = in.read(buffer))) {
		    out.write(buffer, 0, intRead);
		    count += intRead;
		    // For example, with a length of 204800 and a first chunk of 8192 chars, the percentage
		    // is 4.
		    intCurrentPercentage = (int)(count*100/intLength);
		    // unknown length: report every chunk; known length: report when the percentage changes
		    if ( intLength < 0 || ( intLength > 0 && intCurrentPercentage != intLastPercentage ) ) {
		    	// Remembered so that the next update fires only once the percentage has moved on.
		    	intLastPercentage = intCurrentPercentage;
		    	this.processHttpCallStatusUpdate(count);
		    }
		    
		}
		
		// The download is finished and the whole body is buffered before any parsing starts.
		processHttpCallDownloaded();

		processDataProcessBegin();
		// The subclass does the parsing here; if it throws, the exception propagates and the
		// completed event is not fired.
		K data = dataProcess( strLang, out.toString() );
		processDataProcessCompleted();
		
		return data;
	}
	/**
	 * Data process method, will be called when data transaction complected
	 * @param strLang language of data
	 * @param strData downloaded data as String
	 * @return K of Data
	 */
	protected abstract K dataProcess( String strLang, String strData )  throws Exception ;
	/**
	 * Format rule and return URL
	 * @param strLang language of waiting result
	 * @return URL address as String
	 */
	protected abstract String getHTTPUrl( String strLang );
}
