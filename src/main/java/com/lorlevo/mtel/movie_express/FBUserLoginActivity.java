/*
 * Signs the user in through Facebook and then into the app's passport account, and finishes with a
 * result code for the caller. Tapping the connect image starts the Facebook login. The activity
 * results from that login reach onActivityResult, which steps through publish and read permission
 * requests using authCount. When the Facebook plugin reports an open session, the user's profile
 * is fetched and logged to Flurry, and a passport login starts on a background thread. The
 * passport auth and logout listeners are registered in onResume and removed in finish and
 * onDestroy; they show the final dialog and set RESULTCODE_LOGINSUCCESS or RESULTCODE_LOGINFAIL
 * before finishing.
 */
package com.lorlevo.mtel.movie_express;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.flurry.android.FlurryAgent;
import com.lorlevo.mtel.movie_express.util.ScreenOrientation;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.FB.Bean.MyInfoBean;
import com.evnevo.AndroidApp.FB.FacebookRTPlugin;
import com.evnevo.AndroidApp.MtelPassport.MPassportSessionEvents;
import com.evnevo.AndroidApp.MtelPassport._InterfaceMPassportRT;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FBUserLoginActivity extends _AbstractActivityChild{

	/**
	 * Passed to setResult: 200 follows a successful passport login, and 201 follows a failed one
	 * or a finished passport logout.
	 */
	static final int RESULTCODE_LOGINSUCCESS = 200;
	static final int RESULTCODE_LOGINFAIL = 201;
	
	ImageView imgConnect;
	TextView txtBack;
	
	FBUserLoginListener fbUserLoginListener;
	MPassportLoginListener mPassportLoginListener;
	MPassportLogoutListener mPassportLogoutListener;
	
	Session fbSession = null;
	/**
	 * Counts Facebook activity results since the last connect tap: at 0 publish permissions are
	 * requested, at 1 read permissions, and at 2 the result is handed on with callbacks allowed.
	 */
	int authCount = 0; 
	
	@Override
    public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		ScreenOrientation.wrap(this).requestSensorPortrait();
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		
        buildLayout();
        
        rat.getLogTool().logItem("section", "fblogin");
        
        fbUserLoginListener = new FBUserLoginListener();
        // Registered once per creation; finish and onDestroy both call removeCallbacks on the
        // plugin.
        rat.getFacebookPlug().addCallback(fbUserLoginListener);
	}
	
	@Override
	public void onResume(){
		
		// The null checks stop repeated resumes from adding the same listeners twice; the fields
		// stay set after removal, so a later resume adds nothing.
		if(mPassportLoginListener == null){
			mPassportLoginListener = new MPassportLoginListener();
			MPassportSessionEvents.addAuthListener(mPassportLoginListener);
		}
		
		if(mPassportLogoutListener == null){
			mPassportLogoutListener = new MPassportLogoutListener();
			MPassportSessionEvents.addLogoutListener(mPassportLogoutListener);
		}
		super.onResume();
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
	
	@Override
	public void finish(){
		// Removed here as well as in onDestroy, so listeners are detached as soon as the screen
		// starts closing.
		rat.getFacebookPlug().removeCallbacks();
		MPassportSessionEvents.removeAuthListener(mPassportLoginListener);
		MPassportSessionEvents.removeLogoutListener(mPassportLogoutListener);
		super.finish();
	}
	
	@Override
	public void onDestroy(){	
		super.onDestroy();
		rat.getFacebookPlug().removeCallbacks();
		MPassportSessionEvents.removeAuthListener(mPassportLoginListener);
		MPassportSessionEvents.removeLogoutListener(mPassportLogoutListener);
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode){
            // Request code of the Facebook login flow; any other code is ignored.
            case 0xface:
	            if(requestCode == 0xface){
	            	// The plugin's allow-callback flag is set to false before the session sees the
	            	// result, and only the authCount 2 step sets it back to true.
	            	rat.getFacebookPlug().setAllowCallback(false);
	            	// An active session must exist here, since the call is made on it without a
	            	// null check.
	            	Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	            	
	            	fbSession = Session.getActiveSession();
	            	// First result after login: asks the open session for the publish permissions
	            	// the resource taker lists.
	            	if(authCount == 0){
	            		authCount++;
	            		if(fbSession != null && !fbSession.isClosed()){
	        				Session.NewPermissionsRequest request2 = new Session.NewPermissionsRequest(_self, Arrays.asList(rat.getFacebookPublishPermissions()));
	        				fbSession.requestNewPublishPermissions(request2);
	        			}
	            	}
	            	else if(authCount == 1){
	            		// Second result: asks the same session for read permissions.
	            		authCount++;
	            		if(fbSession != null && !fbSession.isClosed()){
	            			Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(_self, Arrays.asList(rat.getFacebookReadPermissions()));
	        				fbSession.requestNewReadPermissions(request);
	            		}
	            	}
	            	else if(authCount == 2){
	            		// Third result: with the flag back on, the same result is passed to the
	            		// session again; later results match no branch and only go through the
	            		// forwarding above.
	            		if(fbSession != null && !fbSession.isClosed()){
	            			rat.getFacebookPlug().setAllowCallback(true);
	            			fbSession.onActivityResult(this, requestCode, resultCode, data);
	            		}
	            	}
            	}
				
                break;
        }
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);

		// Saves the active Facebook session into the bundle so the SDK can restore it after the
		// activity is recreated.
		Session session = Session.getActiveSession();
		Session.saveSession(session, outState);
	}
	
	private void buildLayout(){
        setContentView(R.layout.activity_fbuserlogin);
        
        txtBack = (TextView)findViewById(R.id.txtBack);
        
        txtBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				finish();
			}
        	
        });
        
        imgConnect = (ImageView)findViewById(R.id.imgConnect);
        
        imgConnect.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v){
				// Restarts the permission sequence for each new login attempt.
				authCount = 0;
				rat.getFacebookPlug().facebookLogin(_self);
			}
        	
        });
	}
	
	private class FBUserLoginListener implements FacebookRTPlugin.LoginCallBack{

		@Override
		public void call(Session session, SessionState state, Exception exception){
			
			// Plugin callback: an open session leads on to the passport login, and a closed one
			// logs the passport side out.
			if(session.isOpened()){
                String strMsg = getResources().getString(R.string.logining);
                // This loading dialog stays up until one of the passport listeners calls
                // dismissLoading.
                showLoading("",strMsg,null);

                rat.facebookGetMyInfo(new BasicCallBack<MyInfoBean>(){
					
					@Override
					public void recivedData(MyInfoBean data){
					    // Stored in the field so the posted runnable can read it.
					    myInfo = data;
                        
                            _Handler.post(new Runnable(){
                            public void run(){
                                // send log
                                Map<String, String> params = new HashMap<String, String>();
                                if(myInfo.strBirthday != null){
                                	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                                	try{
										// Expects dd/MM/yyyy; a parse failure only prints the
										// stack trace and leaves Age out of the event.
										Date birthday = sdf.parse(myInfo.strBirthday);
										Calendar birthdayCalendar = Calendar.getInstance();
										birthdayCalendar.setTime(birthday);
										Calendar now = Calendar.getInstance();
										
										// Age is only the difference between calendar years, so it
										// is one too high until this year's birthday has passed.
										params.put("Age",String.valueOf(now.get(Calendar.YEAR) - birthdayCalendar.get(Calendar.YEAR)));
									}
									catch(ParseException e){
										e.printStackTrace();
									}
                                	
                                }
                                if(myInfo.strGender != null){
                                	// Any non-null gender other than "male" is logged as F.
                                	if(myInfo.strGender.equals("male")){
                                		params.put("Sex","M");
                                	}
                                	else{
                                		params.put("Sex","F");
                                	}
                                }
                                if(myInfo.strLocation != null){
                                	params.put("LOCATION", myInfo.strLocation);
                                }
                                FlurryAgent.logEvent("Action - Fackbook Login", params);
                                
                                // The passport login runs on a new thread rather than the
                                // handler's thread; its outcome arrives through the passport
                                // listeners.
                                new Thread(){
                                	@Override
                                	public void run(){
                                		if(_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "rat.getPassport().mpassportLogin");
                                		rat.getPassport().mpassportLogin(_self, rat.getFacebookPlug());
                                	}
                                }.start();
                            }
                        });
					}
					
					@Override
					public void onFail(Exception ex){
						// The passport login still starts when the profile cannot be fetched, just
						// without the Flurry event.
						_Handler.post(new Runnable(){

                            public void run(){
                                new Thread(){
                                	@Override
                                	public void run(){
                                		if(_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "rat.getPassport().mpassportLogin");
                                		rat.getPassport().mpassportLogin(_self, rat.getFacebookPlug());
                                	}
                                }.start();
                            }
                        });
					}
				    
                });
			}
			else if(session.isClosed()){
			    // When the Facebook session closes, the passport session is logged out through
			    // getPassbook().
			    rat.getPassbook().mpassportLogout();
			}
			
		}
	}
	
	/**
	 * Profile from the last successful fetch; written by the fetch callback and read by the
	 * runnable that callback posts.
	 */
	MyInfoBean myInfo = null;
	//mpassport Callback
	private class MPassportLoginListener implements MPassportSessionEvents.AuthListener{

		@Override
		public void onAuthSucceed(_InterfaceMPassportRT mpp){
			if(_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "MPassportLoginListener onAuthSucceed");
		    
		    dismissLoading();
            _Handler.post(new Runnable(){

                @Override
                public void run(){
                    //success for mpassport
                	AlertDialog.Builder builder = new AlertDialog.Builder(_self);
                	builder.setMessage(R.string.success_login);
                	builder.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener(){

                		@Override
                		public void onClick(DialogInterface dialog, int which){
                			setResult(RESULTCODE_LOGINSUCCESS);
            		        finish();
                		}
                		
                	});
                  
                	// If the window is no longer valid, the dialog is dropped silently, and then
                	// no result is set and the activity is not finished from here.
                	try{
                		builder.show();
                	}catch(WindowManager.BadTokenException ex){}
                
                }
                
            });
		}

		@Override
		public void onAuthFail(_InterfaceMPassportRT mpp, Exception error){
            _Handler.post(new Runnable(){

                @Override
                public void run(){
                	//logout
                	rat.getFacebookPlug().facebookLogout(_self);
                	
                    dismissLoading();
                    AlertDialog.Builder builder = new AlertDialog.Builder(_self);
                    builder.setMessage(R.string.error_login_fail);
                    builder.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which){
                            
                            setResult(RESULTCODE_LOGINFAIL);
                            finish();
                            
                        }
                        
                    });
                  
                    try{
                        builder.show();
                    }catch(WindowManager.BadTokenException ex){}
                }
                
            });
		}

	}
	
	private class MPassportLogoutListener implements MPassportSessionEvents.LogoutListener{

        @Override
        public void onLogoutBegin(_InterfaceMPassportRT mpp){
            // A logout starting on the passport side also logs Facebook out.
            rat.getFacebookPlug().facebookLogout(_self);
        }
        
        @Override
        public void onLogoutFinish(_InterfaceMPassportRT mpp){
            _Handler.post(new Runnable(){
                public void run(){
                	
                    // Logs Facebook out again and reports the same failure message and result code
                    // as a failed login.
                    rat.getFacebookPlug().facebookLogout(_self);

                    dismissLoading();
                    AlertDialog.Builder builder = new AlertDialog.Builder(_self);
                    builder.setMessage(R.string.error_login_fail);
                    builder.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which){

                            setResult(RESULTCODE_LOGINFAIL);
                            finish();
                        }

                    });

                    try{
                        builder.show();
                    }
                    catch(WindowManager.BadTokenException ex){
                    }
                }
            });
        }
	}
}
