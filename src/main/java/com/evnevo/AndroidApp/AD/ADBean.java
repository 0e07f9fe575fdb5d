package com.evnevo.AndroidApp.AD;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp._AbstractDataSet;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.Tools.Net.NetUtil;
import com.evnevo.Tools.XML._AbstractSubData;

import java.io.IOException;
import java.io.Serializable;

import org.apache.http.client.ClientProtocolException;

/**
 * AD is a <code>_AbstractDataSet</code> for advertisement information
 */
public class ADBean extends  _AbstractDataSet implements Serializable{
	/**
	 * is show debug console QueryResult
	 */
	private static final boolean ISDEBUG=false;
	
	/**
	 * URL open model value for use Web Browser
	 */
	public static final String URLMODE_BROWSER="BROWSER";
	/**
	 * URL open model value for use WebView
	 */
	public static final String URLMODE_WEBVIEW="WEBVIEW";
	/**
	 * the advertisement title
	 */
	public String strTitle;
	/**
	 * the URL of target
	 */
	public String strUrl;
	/**
	 * the URL of advertisement image
	 */
	public String strBanner;	
	/**
	 * the logfig of advertisement
	 */
	public String strLogfig;	
	/**
	 * advertisement id
	 */
	public String strId;
	/**
	 * Status of timing (in milliseconds)
	 */
	public int intTiming=15000;
	/**
	 * status of advertisement usable.
	 */
	public boolean bnActive=true;
	/**
	 * Status of possibility
	 */
	public int intPossibility=100;	
	/**
	 * Status of url open mode. The value will be the received xml with the field <code>urlmode</code>
	 */
	public String strUrlMode;	
	/**
	 * Initial AD from abstraction object<code>_AbstractSubData</code>
	 * @param xml the sub data of AD information
	 */
	public ADBean(_AbstractSubData xml) {
		strId = xml.getTagText("id");
		strBanner = xml.getTagText("banner");
		strLogfig = xml.getTagText("logfig");		
		bnActive = super.parseBool(xml.getTagText("active"),true);
		strTitle = xml.getTagText("title");
		strUrl = xml.getTagText("url");
		// Timing arrives in seconds and is stored in milliseconds. <timing>20</timing> gives
		// 20000, and the fallback 15 gives 15000, matching the field default.
		intTiming = super.parseInt(xml.getTagText("timing"),15)*1000;
		intPossibility = super.parseInt(xml.getTagText("possibility"),100);
		strUrlMode = xml.getTagText("urlmode"); 
		// A missing urlmode means WebView mode; any other text is kept as received.
		if (strUrlMode==null)
			strUrlMode = URLMODE_WEBVIEW;
	}

	@Override
	public void freeMemory() {
		freeDrawableMemory(dwBanner);
		dwBanner=null;
		System.gc();
	}	
	
	/**
	 * The <code>Drawable</code> object for advertisement banner
	 */
	protected Drawable dwBanner;

	/**
	 * execute logfig for advertisement
	 */
	public void logFig(){
		// Null or empty does nothing. The request runs on a new thread so the caller never waits,
		// and every failure is swallowed without reporting back.
		if(strLogfig!=null && !strLogfig.equals("")){
			Thread t = new Thread(){
				@Override
				public void run(){
					try{
						NetUtil.getResult(strLogfig,10000);
					}catch(IllegalStateException e){}
					catch(ClientProtocolException e){}
					catch(IOException e){}
				}
			};
			t.start();

		}
	}
	/**
	 * Download the banner image using <code>_AbstractResourceTaker</code> with recall command <code>BasicCallBack</code>
	 * @param rat The <code>_AbstractResourceTaker</code> object for download image resource
	 * @param cb Recall command <code>BasicCallBack</code>
	 * @return <code>false</code> if the cached banner was delivered immediately,
	 * otherwise the result of <code>_AbstractResourceTaker.queueDownloadImage</code>.
	 */
	public boolean downloadBanner(_AbstractResourceTaker rat,final BasicCallBack<Drawable> cb){
		// Stays false when the cached banner is delivered directly.
		boolean result = false;
		
		Drawable dwTemp = dwBanner;
		
		// discard a cached banner whose bitmap is missing or recycled
		if (dwTemp!=null && dwTemp instanceof BitmapDrawable
				&& (((BitmapDrawable)dwTemp).getBitmap()==null || ((BitmapDrawable)dwTemp).getBitmap().isRecycled()))
			dwTemp= null;
		
		// On a cache hit the callback runs synchronously, before this method returns; on a miss it
		// runs whenever the taker completes.
		if (dwTemp!=null)
			cb.recivedData(dwTemp);
		else
			result = rat.queueDownloadImage(strBanner, new BasicCallBack<Drawable>() {
				@Override
				public void recivedData(Drawable dw) {
					// Cached before forwarding so later calls reuse it until freeMemory clears it
					// or its bitmap is recycled.
					dwBanner = dw;
					cb.recivedData(dw);
				}
				@Override
				public void onFail(Exception e) {
					cb.onFail(e);
				}
			});
		return result;
	}	
	
}
