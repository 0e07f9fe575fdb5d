package com.lorlevo.mtel.movie_express;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class OtherEntryPointActivity extends Cover {
    /**
     * getTargetValue matches this prefix anywhere in the data string, not only at its start, and
     * removes every occurrence before splitting.
     */
    public static final String SCHEME            = "movieexpress://";
    
    /**
     * The action constants below are compared case-sensitively with the first path segment, so a
     * link must use exactly these spellings.
     */
    public static final String TARGET_VELRORA     = "velrora";
    public static final String TARGET_ZAPPER     = "velvaro";
    public static final String TARGET_CINEMA     = "cinema";
    public static final String TARGET_MOVIEDETAIL     = "movie";
    public static final String TARGET_REDEEMDETAIL     = "redeem";
    public static final String TARGET_MOVIETRAILER     = "movietrailer";
    public static final String TARGET_CINEMALISTBYMOVIE     = "cinemalistbymovie";   
    public static final String TARGET_VELRORA_GROUP     = "metaiogroup"; 
    public static final String TARGET_BROWSE     = "browse";    
    
    protected static final String MAP_KEY_ACTION = "ACTION";
    protected static final String MAP_KEY_VALUE = "VALUE";
    protected static final String MAP_KEY_TARGET = "TARGET";
    
    protected Bundle extraData = null;    
    protected String strIntentData = null;
    
    protected String strAction = null;
    protected String strValue = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = this.getIntent();        
        if (intent != null) {
            // This is null when the intent carries no data URI, and getTargetValue then returns
            // null, so loadMain takes the fallback path.
            this.strIntentData = intent.getDataString(); 
            if(_AbstractResourceTaker.ISDEBUG) Log.d(this.getClass().getName(), "intent data got: " + this.strIntentData);
            this.extraData = intent.getExtras();
        }
    }


    /**
     * Returns the ACTION and VALUE keys, plus TARGET when there is a third segment, or null when
     * the string is null, lacks the scheme, or does not split into exactly two or three parts.
     */
    protected Map<String, String> getTargetValue(String strData) {
        Map<String, String> mpResult = new HashMap<String, String>();
        boolean bnValid = false;        
        if (strData != null) {
            if (strData.indexOf(OtherEntryPointActivity.SCHEME) >= 0) {
                strData = strData.replace(OtherEntryPointActivity.SCHEME, "");
                try {
                    // String.split drops trailing empty strings, so "movie/123/" still gives two
                    // parts. "movie" alone gives one part and "a/b/c/d" gives four, and both are
                    // rejected.
                    String[] data = strData.split("/");
                    if (data.length == 2) {                    
                        mpResult.put(MAP_KEY_ACTION, data[0]);
                        mpResult.put(MAP_KEY_VALUE, data[1]);
                        bnValid = true;
                        
                    } else if (data.length == 3) {
                        mpResult.put(MAP_KEY_ACTION, data[0]);
                        mpResult.put(MAP_KEY_VALUE, data[1]);
                        mpResult.put(MAP_KEY_TARGET, data[2]);
                        bnValid = true;
                    }
                } catch (Exception ex) {                    
                }
            }
        }      
        
        // A map is only returned when a branch above succeeded, so callers can rely on ACTION and
        // VALUE being present whenever the result is non-null.
        if (!bnValid) {        
            mpResult = null;
        }
        
        return mpResult;
    }


    @Override
    protected void loadMain() {
        

        // The work is driven by the data string stored in onCreate, so onCreate must already have
        // run.
        Map<String, String> dataMap = this.getTargetValue(this.strIntentData);
        if (dataMap != null) {
            //-- Report to Flurry --
            Map<String, String> params = new HashMap<String, String>();
            params.put("Language", rat.getCurrentLang());
            params.put("App Version", rat.getApplicationVersion());
            // This is the optional "From" extra of the launching intent. It is reported as
            // "Normal" when it is missing or empty.
            String strFrom = getIntent().getStringExtra("From");       
            

            if (strFrom == null || strFrom.length() <= 0) strFrom = "Normal";
            params.put("From", strFrom);       

            FlurryAgent.logEvent("App Start", params);
            
            
            // ACTION cannot be null here because every non-null map from getTargetValue contains
            // it, so equals is called without a null check.
            String strAction = dataMap.get(MAP_KEY_ACTION);
            String strValue = dataMap.get(MAP_KEY_VALUE);
            String strTarget = dataMap.get(MAP_KEY_TARGET);
                    
            if (strAction.equals(TARGET_MOVIEDETAIL)) {
                Intent intent = new Intent(_self, MovieDetailActivity.class);
                intent.putExtra("SHOWID", strValue);
                intent.putExtra("From","Other");
                
                // Calling finish() right after starting the target screen removes this entry
                // activity, so pressing Back does not return to it.
                startActivity(intent);
                finish();
                
            } else if (strAction.equals(TARGET_MOVIETRAILER)) {
                // Several actions go to the gallery screen, which receives the raw action and
                // value as REDIRECT_ACTION and REDIRECT_VALUE and handles the redirect itself.
                Intent intent = new Intent(_self, MovieGalleryActivity.class);
                intent.putExtra("REDIRECT_ACTION", strAction);
                intent.putExtra("REDIRECT_VALUE", strValue);                
                
                startActivity(intent);
                finish();
                
            }  else if (strAction.equals(TARGET_CINEMALISTBYMOVIE)) {
                Intent intent = new Intent(_self, MovieGalleryActivity.class);
                intent.putExtra("REDIRECT_ACTION", strAction);
                intent.putExtra("REDIRECT_VALUE", strValue);                
                
                startActivity(intent);
                finish();
                
            } else if (strAction.equals(TARGET_CINEMA)) {
                Intent intent = new Intent(_self, MovieGalleryActivity.class);
                intent.putExtra("REDIRECT_ACTION", strAction);
                intent.putExtra("REDIRECT_VALUE", strValue);                
                
                startActivity(intent);
                finish();
                                
            } else if (strAction.equals(TARGET_VELRORA)) {
                Intent intent = new Intent(_self, VelroraDetailActivity.class);
                intent.putExtra("velrora_id", strValue);                
                
                startActivity(intent);
                finish();
                
            } else if (strAction.equals(TARGET_VELRORA_GROUP)) {
                Intent intent = new Intent(_self, VelroraListActivity.class);
                intent.putExtra("velrora_groupid", strValue);                
                
                startActivity(intent);
                finish();
                
            } else if (strAction.equals(TARGET_ZAPPER)) {
                Intent intent = new Intent(_self, MovieGalleryActivity.class);
                intent.putExtra("REDIRECT_ACTION", strAction);
                intent.putExtra("REDIRECT_VALUE", strValue);                
                
                startActivity(intent);
                finish();
                                         
                
            } else if (strAction.equals(TARGET_BROWSE)) {
                Intent intent = new Intent(_self, MovieGalleryActivity.class);
                intent.putExtra("REDIRECT_ACTION", strAction);
                // The value is URL-decoded because browse terms may be percent-encoded. For
                // example, "action%20films" becomes "action films", and "+" also becomes a space.
                String strDecoded = strValue;
                try {
                    // A malformed escape such as "%zz" makes decode throw
                    // IllegalArgumentException. In that case strDecoded keeps the undecoded value.
                    strDecoded = URLDecoder.decode(strValue);
                } catch (IllegalArgumentException ex) {
                }
                intent.putExtra("REDIRECT_VALUE", strDecoded);
                
                startActivity(intent);
                finish();                
                
            }else if (strAction.equals(TARGET_REDEEMDETAIL)) {
                Intent intent = new Intent(_self, MovieGalleryActivity.class);
                intent.putExtra("REDIRECT_ACTION", strAction);
                intent.putExtra("REDIRECT_VALUE", strValue);                
                
                startActivity(intent);
                finish();                
                
            } else {
                // A well-formed link whose action matches no constant gets the same default
                // start-up as an unparseable link.
                super.loadMain();
            }            
            
        } else {
            super.loadMain();
        }
    }    
}
