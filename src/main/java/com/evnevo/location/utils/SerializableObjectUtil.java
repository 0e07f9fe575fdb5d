/*
 * Keeps objects in a CACHE_LOCATION_OBJ folder of the app cache directory through
 * SerializableObjectTools, which is set up with that folder path and an .obj suffix. It stores the
 * TargetIntentInterface, the listen-bean lists and the ranged-beacon times. When the full listen
 * list is saved, a Calendar is also saved under its key plus "_time", and readers give the list a
 * 30-minute lifetime measured from that stamp. Failures are printed and turned into null, false or
 * defaults instead of being thrown.
 */
package com.evnevo.location.utils;

import android.content.Context;
import android.util.Log;

import com.evnevo.location.LocationManager;
import com.evnevo.location.TargetIntentInterface;
import com.evnevo.location.bean.ListenBean;
import com.evnevo.location.bean.ListenListResponse;

import com.evnevo.location.io.SerializableObjectTools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class SerializableObjectUtil {
	public static final String CACHE_PATH = "CACHE_LOCATION_OBJ";
	public static final String CACHE_TARGETINTENTINTERFACE  = "targetIntentInterface";
	public static final String CACHE_LISTENBEANS  = "listenbeanList";
	public static final String CACHE_RANGEDBEACONS  = "rangedbeacons";
	public static final String CACHE_ALLLISTENBEANS  = "alllistenbeanList";
	public static final String CACHE_TIME_POSTFIX = "_time";
	
	
	final static String TAG = SerializableObjectUtil.class.getSimpleName();
	/**
	 * Lazy singleton without synchronization. The context from the first call decides the folder.
	 */
	private static SerializableObjectUtil mInstance = null;
	SerializableObjectTools objectTools ;

	private SerializableObjectUtil(Context ctx){
		// Uses the application context's cache directory, so only the folder path comes from the
		// caller's context.
		File appCacheDirFile = new File(ctx.getApplicationContext().getCacheDir(),CACHE_PATH);
		
		// The folder is created the first time the instance is built when it does not exist yet.
		if(!appCacheDirFile.exists())
			appCacheDirFile.mkdirs();
		
		String fileBasePath = appCacheDirFile.getAbsolutePath()+"/";
		objectTools = new SerializableObjectTools(fileBasePath, ".obj");
	}
	
	public static SerializableObjectUtil getInstance(Context ctx){
		if(mInstance==null)
			mInstance = new SerializableObjectUtil(ctx);
		
		return mInstance;
	}
	
	
	
	/**
	 * Returns null when reading or casting the stored object throws.
	 */
	public TargetIntentInterface getTargetIntentInterface(){
		TargetIntentInterface targetIntentInterface = null;
	    try {
	    	targetIntentInterface =(TargetIntentInterface) objectTools.getObject(CACHE_TARGETINTENTINTERFACE);
	    } catch (Exception e) {
	           e.printStackTrace();
	           targetIntentInterface = null;
	          
	    }
		return targetIntentInterface;
	}
	
	/**
	 * Returns false instead of throwing when saving throws.
	 */
	public boolean setTargetIntentInterface(TargetIntentInterface mTargetIntentInterface){
		try {
			objectTools.saveObject(mTargetIntentInterface, CACHE_TARGETINTENTINTERFACE);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Returns the cached full list only if it exists, has a stamp, and the stamp is not before now
	 * minus 30 minutes; otherwise it returns null. Each check reads from storage again. Example:
	 * with a stamp at 10:00 and the time now 10:29, the limit is 09:59, the stamp is not before
	 * it, and the list is returned. At 10:31 the limit is 10:01, so the result is null.
	 */
	public ListenListResponse getAllListenListResponse(){
		ListenListResponse allListenListResponse = null;
		
	   	try {
	   		if(LocationManager.ISDEBUG)Log.d("MTELLocationManager-"+TAG,"getAllListenListResponse: cache: " + (objectTools.getObject(CACHE_ALLLISTENBEANS)!=null?" found":"not found"));
	   		
	   		if(objectTools.getObject(CACHE_ALLLISTENBEANS)!=null){
	   			if(LocationManager.ISDEBUG)Log.d("MTELLocationManager-"+TAG,"getAllListenListResponse: cache time: " + (getCacheTime(CACHE_ALLLISTENBEANS)!=null?" found":"not found"));
	   			
	   			if(getCacheTime(CACHE_ALLLISTENBEANS) !=null){
	   				Calendar clDataCreationTime = getCacheTime(CACHE_ALLLISTENBEANS);
	   				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        
	   				Calendar clLastModitifyLimited = Calendar.getInstance();
	   				clLastModitifyLimited.add(Calendar.MINUTE, -30);
	   				
	   				if(LocationManager.ISDEBUG)Log.d("MTELLocationManager-"+TAG,"getAllListenListResponse: cache time: " + sdf.format(clDataCreationTime.getTime()) );
	            
	   				boolean isExpired = clDataCreationTime.before(clLastModitifyLimited);
	   				if(LocationManager.ISDEBUG)Log.d("MTELLocationManager-"+TAG,"getAllListenListResponse: isExpired: " +isExpired );
	            
	   				allListenListResponse = (clDataCreationTime.before(clLastModitifyLimited) ) ? null :(ListenListResponse) objectTools.getObject(CACHE_ALLLISTENBEANS);
	   			}
	   		}
           
		} catch (Exception e) {
	          e.printStackTrace();
		}
		
	   	
		return allListenListResponse;
	}

	/**
	 * Returns the cached full list whatever its age, or null if there is none or reading fails.
	 */
	public ListenListResponse getAllListenListResponseFromCache(){
		ListenListResponse allListenListResponse = null;
		   	try {
		   		if(LocationManager.ISDEBUG)Log.d("MTELLocationManager-"+TAG,"getAllListenListResponse: cache: " + (objectTools.getObject(CACHE_ALLLISTENBEANS)!=null?" found":"not found"));
		   		
		   		if(objectTools.getObject(CACHE_ALLLISTENBEANS)!=null)
	           
	            
	   				allListenListResponse = (ListenListResponse) objectTools.getObject(CACHE_ALLLISTENBEANS);
	   			
		   	} catch (Exception e) {
		          e.printStackTrace();
		    }
			return allListenListResponse;
	}
	
	public boolean isAllListenListResponseCacheExpired(){
		// Starts as true, so a missing list, a missing stamp or a read error all count as expired.
		boolean isExpired = true;
		try {
			if(objectTools.getObject(CACHE_ALLLISTENBEANS)!=null && getCacheTime(CACHE_ALLLISTENBEANS) !=null){
	   			Calendar clDataCreationTime = getCacheTime(CACHE_ALLLISTENBEANS);
	   			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        
	   			Calendar clLastModitifyLimited = Calendar.getInstance();
	   			clLastModitifyLimited.add(Calendar.MINUTE, -30);
	   				
	   			if(LocationManager.ISDEBUG)Log.d("MTELLocationManager-"+TAG,"getAllListenListResponse: cache time: " + sdf.format(clDataCreationTime.getTime()) );
	            
	   			isExpired = clDataCreationTime.before(clLastModitifyLimited);
	   			if(LocationManager.ISDEBUG)Log.d("MTELLocationManager-"+TAG,"getAllListenListResponse: isExpired: " +isExpired );
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isExpired;
	}
	
	/**
	 * Saves the list and then stamps the current time. setCacheTime catches its own errors, so the
	 * result reports only whether the list was saved.
	 */
	public boolean setAllListenListResponse(ListenListResponse listenBeans){
		try {
	            if(LocationManager.ISDEBUG) Log.d("MTELLocationManager-"+TAG,"setAllListenListResponse");
	            objectTools.saveObject(listenBeans, CACHE_ALLLISTENBEANS);
	            setCacheTime(CACHE_ALLLISTENBEANS);
	            
	        } catch (Exception e) {
	            e.printStackTrace();
	            return false;
	        }
		return true;
	}
	
	/**
	 * On a read error returns a new empty list. Otherwise it returns what was read, unchanged.
	 */
	public ArrayList<ListenBean> getListenBeans(){
		ArrayList<ListenBean> listenBeans = new ArrayList<ListenBean>();
		
	    try {
	    	listenBeans =(ArrayList<ListenBean>) objectTools.getObject(CACHE_LISTENBEANS);
	    	
	    } catch (Exception e) {
	           e.printStackTrace();
	           listenBeans = new ArrayList<ListenBean>();
	          
	    }
		return listenBeans;
	}
	
	/**
	 * Saves the current time as a Calendar under key plus "_time", for example
	 * "alllistenbeanList_time".
	 */
	public void setCacheTime(String key){
		try {
			if(LocationManager.ISDEBUG) Log.d("MTELLocationManager-"+TAG,"setCacheTime for "+key);
			objectTools.saveObject(Calendar.getInstance(), key+CACHE_TIME_POSTFIX);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when there is no stamp or reading fails. Unlike the other readers, it swallows
	 * errors without printing them.
	 */
	public Calendar getCacheTime(String key){
		Calendar lastModifyTime = null;
		try {
			lastModifyTime = (objectTools.getObject(key+CACHE_TIME_POSTFIX) !=null) ? (Calendar)objectTools.getObject(key+CACHE_TIME_POSTFIX):null;
		} catch (Exception e) {
		}
		return lastModifyTime;
	}
	
	/**
	 * Overwrites the listen-bean list without a time stamp, so no age check applies to it.
	 */
	public boolean setListenBeans(ArrayList<ListenBean> listenBeans){
		try {
	            
	            objectTools.saveObject(listenBeans, CACHE_LISTENBEANS);
	            
	            
	        } catch (Exception e) {
	            e.printStackTrace();
	            return false;
	        }
		return true;
	}
	
	/**
	 * Unchecked cast of the stored map. On a read error it returns a new empty map.
	 */
	public HashMap<String,Long> getRangedBeacons(){
		HashMap<String,Long> typeHashMap = new HashMap<String, Long>();
		
	    try {
	    	typeHashMap =(HashMap) objectTools.getObject(CACHE_RANGEDBEACONS);
	    	
	    } catch (Exception e) {
	           e.printStackTrace();
	           typeHashMap = new HashMap<String, Long>();
	          
	    }
		return typeHashMap;
	}
	
	public boolean setRangedBeacons(HashMap<String, Long> rangeTime){
		try {
			objectTools.saveObject(rangeTime, CACHE_RANGEDBEACONS);
	            
	        } catch (Exception e) {
	            e.printStackTrace();
	            return false;
	        }
		return true;
	}

}
