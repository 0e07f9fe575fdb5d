/*
 * Reports whether shows are liked, fetched through the MEPassportRTPlug plugin and cached per show
 * id string for two minutes. loadData starts one plugin call per key and queues any other callers
 * for that key in vtCallBack until the call finishes; loadingData is not used. The batch getData
 * returns cached beans only when all requested ids are fresh. Otherwise it asks the plugin for
 * every id, caches each returned bean with a shared timestamp, and hands the plugin's map to the
 * callback.
 */
package com.lorlevo.mtel.movie_express.taker;

import android.util.Log;

import com.lorlevo.mtel.movie_express.mepp.MEPassportRTPlug;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.Bean.LikeBean;
import com.evnevo.AndroidApp._AbstractKeyTaker;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class GetMEPPShowLikeTaker extends _AbstractKeyTaker<LikeBean, String>{

	protected MEPassportRTPlug meppPlugin;
	
	public GetMEPPShowLikeTaker(_AbstractResourceTaker rt, MEPassportRTPlug meppPlugin) {
		super(rt);
		this.meppPlugin = meppPlugin;
	}

	@Override
	protected String getDataKeyPrefix(String strShowId)
	{
		// The show id alone identifies the entry.
		return "MEPPLike_" + strShowId; 
	}

	@Override
	protected boolean isRequiredLang() 
	{
		return false;
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime) 
	{
		Calendar gcLastModitifyLimited = Calendar.getInstance();
		gcLastModitifyLimited.add(Calendar.MINUTE, -2);
		// Example: data created 3 minutes ago is expired, and data created 1 minute ago is still
		// served from cache.
		return gcDataCreationTime.before(gcLastModitifyLimited);
	}

	@Override
	protected void loadData(final String objKey, BasicCallBack<LikeBean> cb) 
	{
		if(vtCallBack.get(objKey) == null) vtCallBack.put(objKey, new ArrayList<BasicCallBack<LikeBean>>());
		ArrayList<BasicCallBack<LikeBean>> vtCallBack = this.vtCallBack.get(objKey); 
		
		synchronized (vtCallBack) 
		{
			// Only the first caller starts the plugin call; a true flag means a call is in flight,
			// so the callback just joins the queue.
			if(bnCalling.get(objKey) == null || !bnCalling.get(objKey)) {
				
				bnCalling.put(objKey, true);
				vtCallBack.add(cb);
				
				final String strLang = rt.getCurrentLang();
				meppPlugin.isLikeShow(new String[]{objKey}, 
						new BasicCallBack<Map<String,LikeBean>>() {
					
					@Override
					public void recivedData(Map<String, LikeBean> newData) {
						
						
						// The bean is read by the requested show id; an id missing from the reply
						// yields null, which is stored and passed on as it is.
						LikeBean likeBean = newData.get(objKey);
						setDataLang(objKey, strLang);
						setDataCreationTime(objKey, Calendar.getInstance());
						setCurrentData(objKey, likeBean);
						processCompleted(objKey, likeBean);
					}
					
					@Override
					public void onFail(Exception ex) {
						processFail(objKey, ex);
					}
				});
			}
			else {
				vtCallBack.add(cb);
			}
		}
	}

	@Override
	protected LikeBean loadingData(String strLang, String objKey) throws Exception {
		// loadData does all fetching, so reaching this hook is not intended.
		throw new UnsupportedOperationException("This taker should not be call this method, because loadData have been overrided");
	}

	/**
	 * Returns false after answering cb synchronously from cache, or true when a plugin request has
	 * been sent and cb will be answered asynchronously.
	 */
	public boolean getData(String[] objKeys, BasicCallBack<Map<String, LikeBean>> cb)
	{
		boolean bnAllExist = true;
		
		Map<String, LikeBean> mpResult = new HashMap<String, LikeBean>();
		
		for(String objKey: objKeys) {
			LikeBean cacheData = getCurrentData(objKey);
			
			// Any single miss or stale entry marks the batch as incomplete; the hits already
			// gathered in mpResult are then discarded.
			if(cacheData == null || 
					(gcDataCreationTime.get(objKey) != null && isExpired(gcDataCreationTime.get(objKey))) || 
					(isRequiredLang() && dataLang.get(objKey) != null && !isLanguageMatched(dataLang.get(objKey)))) {
				bnAllExist = false;
			}
			else {
				mpResult.put(objKey, cacheData);
			}
		}
		
		if(bnAllExist) {
			if(ISDEBUG) Log.d(this.getClass().getName(), "getData called, using cache");
			cb.recivedData(mpResult);
			return false;
		}
		else {
			final String strLang = rt.getCurrentLang();
			
			// The full objKeys array is sent again, not only the ids that missed.
			meppPlugin.isLikeShow(objKeys, new BasicCallBack<Map<String,LikeBean>>() {
				
				@Override
				public void recivedData(Map<String, LikeBean> newData)
				{
					Calendar gcNow = Calendar.getInstance();
					
					// Every id in the reply is cached with the same timestamp and the language
					// captured before the request.
					for(String objKey: newData.keySet()) {
						LikeBean likeBean = newData.get(objKey);
						
						setDataLang(objKey, strLang);
						setDataCreationTime(objKey, gcNow);
						setCurrentData(objKey, likeBean);
					}
					cb.recivedData(newData);
				}
				
				@Override
				public void onFail(Exception ex)
				{
					cb.onFail(ex);
				}
			});
			return true;
		}
	}

}
