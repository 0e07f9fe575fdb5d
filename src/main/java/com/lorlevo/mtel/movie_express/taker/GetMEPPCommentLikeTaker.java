/*
 * Reports whether comments are liked, fetched through the MEPassportRTPlug plugin, and caches each
 * answer per CommentKey for two minutes. Single-key requests go through loadData, where only the
 * first caller for a key starts a plugin call and later callers are queued in that key's
 * vtCallBack list; the inherited loadingData path is blocked. The batch getData answers from cache
 * only when every key is fresh. Otherwise it sends all show and comment ids in one plugin call,
 * stores each returned bean under one shared timestamp, and passes the plugin's nested map on.
 */
package com.lorlevo.mtel.movie_express.taker;

import android.util.Log;

import com.lorlevo.mtel.movie_express.bean.CommentKey;
import com.lorlevo.mtel.movie_express.mepp.MEPassportRTPlug;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.Bean.LikeBean;
import com.evnevo.AndroidApp._AbstractKeyTaker;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class GetMEPPCommentLikeTaker extends _AbstractKeyTaker<LikeBean, CommentKey>{

	protected MEPassportRTPlug meppPlugin;
	
	public GetMEPPCommentLikeTaker(_AbstractResourceTaker rt, MEPassportRTPlug meppPlugin) {
		super(rt);
		this.meppPlugin = meppPlugin;
	}

	@Override
	protected String getDataKeyPrefix(CommentKey objKey)
	{
		// Only strCommentId goes into the prefix; the show id of the key plays no part in it.
		return "MEPPLikeComment_" + objKey.strCommentId; 
	}

	@Override
	protected boolean isRequiredLang() 
	{
		// With language not required, the language-match clause in getData is always false for
		// this taker.
		return false;
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime) 
	{
		// Example: data created 2 minutes 1 second ago falls before the limit and is expired,
		// while data created 1 minute 30 seconds ago is still fresh.
		Calendar gcLastModitifyLimited = Calendar.getInstance();
		gcLastModitifyLimited.add(Calendar.MINUTE, -2);
		return gcDataCreationTime.before(gcLastModitifyLimited);
	}

	@Override
	protected void loadData(final CommentKey objKey, BasicCallBack<LikeBean> cb) 
	{
		// The per-key callback list is created before the lock is taken, and that list then serves
		// as the lock for this key.
		if(vtCallBack.get(objKey) == null) vtCallBack.put(objKey, new ArrayList<BasicCallBack<LikeBean>>());
		ArrayList<BasicCallBack<LikeBean>> vtCallBack = this.vtCallBack.get(objKey); 
		
		synchronized (vtCallBack) 
		{
			// A missing flag counts as not calling, so the first caller for a key starts the
			// request while callers arriving during it are only appended to the list.
			if(bnCalling.get(objKey) == null || !bnCalling.get(objKey)) {
				
				bnCalling.put(objKey, true);
				vtCallBack.add(cb);
				
				// The language is read at request time so the stored entry records the language in
				// effect when the call was made.
				final String strLang = rt.getCurrentLang();
				meppPlugin.isLikeShowComment(new String[]{objKey.strShowId}, 
						new String[]{objKey.strCommentId}, 
						new BasicCallBack<Map<String,Map<String,LikeBean>>>() {
					
					@Override
					public void recivedData(Map<String, Map<String, LikeBean>> newData) {
						
						// The reply is nested by show id and then comment id, so the single bean
						// is looked up with both parts of the key.
						Map<String, LikeBean> mpShowLikeList = newData.get(objKey.strShowId);
						LikeBean likeBean = mpShowLikeList.get(objKey.strCommentId);
						
						// Language, timestamp and data are stored before processCompleted is
						// called, so the cache entry is already in place at that point.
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
	protected LikeBean loadingData(String strLang, CommentKey objKey) throws Exception {
		// All fetching is done by loadData, so this hook is never meant to be reached.
		throw new UnsupportedOperationException("This taker should not be call this method, because loadData have been overrided");
	}

	/**
	 * Returns false when every key was served from cache and cb has already been called on this
	 * thread, or true when a plugin request was sent and cb will be called later. An empty objKeys
	 * array counts as all cached and gives cb an empty map.
	 */
	public boolean getData(CommentKey[] objKeys, BasicCallBack<Map<String, Map<String, LikeBean>>> cb)
	{
		boolean bnAllExist = true;
		
		Map<String, Map<String, LikeBean>> mpResult = new HashMap<String, Map<String, LikeBean>>();
		
		for(CommentKey objKey: objKeys) {
			LikeBean cacheData = getCurrentData(objKey);
			
			// A key misses if nothing is cached or its data is over two minutes old; an entry with
			// no creation time is not treated as expired.
			if(cacheData == null || 
					(gcDataCreationTime.get(objKey) != null && isExpired(gcDataCreationTime.get(objKey))) || 
					(isRequiredLang() && dataLang.get(objKey) != null && !isLanguageMatched(dataLang.get(objKey)))) {
				bnAllExist = false;
			}
			else {
				// Hits are grouped by show id, and the inner map is created the first time that
				// show id appears.
				Map<String, LikeBean> mpShowLikeList = mpResult.get(objKey.strShowId);
				if(mpShowLikeList == null) mpShowLikeList = new HashMap<String, LikeBean>();
				mpShowLikeList.put(objKey.strCommentId, cacheData);
				
				mpResult.put(objKey.strShowId, mpShowLikeList);
			}
		}
		
		if(bnAllExist) {
			if(ISDEBUG) Log.d(this.getClass().getName(), "getData called, using cache");
			cb.recivedData(mpResult);
			return false;
		}
		else {
			final String strLang = rt.getCurrentLang();
			// On any miss the whole batch is requested again, cached keys included; the two arrays
			// are parallel, with index i describing objKeys[i].
			String[] strShowIdList = new String[objKeys.length];
			String[] strCommentIdList = new String[objKeys.length];
			
			for(int i = 0; i < objKeys.length; i++) {
				strShowIdList[i] = objKeys[i].strShowId;
				strCommentIdList[i] = objKeys[i].strCommentId;
			}
			
			meppPlugin.isLikeShowComment(strShowIdList, strCommentIdList, new BasicCallBack<Map<String, Map<String,LikeBean>>>() {
				
				@Override
				public void recivedData(Map<String, Map<String, LikeBean>> newData)
				{
					// One timestamp covers the whole reply, so every entry stored from it expires
					// at the same moment.
					Calendar gcNow = Calendar.getInstance();
					
					for(String strShowId: newData.keySet()) {
						Map<String, LikeBean> mpShowLikeList = newData.get(strShowId);
						
						for(String strCommentId: mpShowLikeList.keySet()) {
							LikeBean likeBean = mpShowLikeList.get(strCommentId);
							// Keys are rebuilt from the reply's map keys, so only pairs that the
							// plugin returned are cached.
							CommentKey objKey = new CommentKey();
							objKey.strShowId = strShowId;
							objKey.strCommentId = strCommentId;
							
							setDataLang(objKey, strLang);
							setDataCreationTime(objKey, gcNow);
							setCurrentData(objKey, likeBean);
						}
					}
					// cb receives the plugin's map as it is, not merged with the cache hits
					// collected above.
					cb.recivedData(newData);
				}
				
				@Override
				public void onFail(Exception ex)
				{
					// A failure is passed only to cb, and no cache entry is touched.
					cb.onFail(ex);
				}
			});
			return true;
		}
	}

}
