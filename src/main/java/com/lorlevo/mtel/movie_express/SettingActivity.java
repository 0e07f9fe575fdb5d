/*
 * Runs the settings screen. It links a Facebook login to the app's passport account and shows the
 * signed-in user's name and picture. It also stores the location privacy choice, opens text, web,
 * store and email screens, and may show a section ad once ad settings load. Facebook login runs as
 * a chain: the login button starts it, onActivityResult walks the permission requests using
 * authCount, and the plugin callback then fetches the user's Facebook info and starts the passport
 * login on a background thread. Passport session listeners, registered in onResume and removed in
 * onDestroy, swap the login and user panels; network callbacks post their view changes through
 * _Handler.
 */
package com.lorlevo.mtel.movie_express;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.flurry.android.FlurryAgent;
import com.lorlevo.mtel.movie_express.mepp.MERedeemHistory;
import com.lorlevo.mtel.movie_express.util.ScreenOrientation;
import com.evnevo.AndroidApp.AD.AmazeExtend;
import com.evnevo.AndroidApp.AD.CrazyADView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.Cache.CacheUtil;
import com.evnevo.AndroidApp.FB.Bean.MyInfoBean;
import com.evnevo.AndroidApp.FB.FacebookRTPlugin;
import com.evnevo.AndroidApp.FB.Taker.MyInfoTaker;
import com.evnevo.AndroidApp.Intent.ChooserDialog;
import com.evnevo.AndroidApp.Logging.LogTool;
import com.evnevo.AndroidApp.MtelPassport.MPassportSessionEvents;
import com.evnevo.AndroidApp.MtelPassport._InterfaceMPassportRT;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends _AbstractActivityChild {
	private boolean[] isCalling = {false, false};
	private boolean[] isCalled = {false, false};
	
	public LinearLayout llFBLogin;
	public LinearLayout llFBUser;
	public LinearLayout llLocationSetting;
	public LinearLayout llLocationSettingMsg;
	public TextView btnLogin;
	public TextView btnLogout;
	public TextView btnEnglish;
	public TextView btnChinese;
	public LinearLayout llTNC;
	public CompoundButton toggleLocation;
	/**
	 * Written by the Facebook info callback and read by the Runnable it posts, so the analytics
	 * parameters use the profile just fetched.
	 */
	MyInfoBean myInfo = null;
	
	public LinearLayout llTutorial;
	public LinearLayout llContactUs;
	public LinearLayout llPrivacy;
	public LinearLayout llDisclaimer;
	public LinearLayout llAboutAs;
	public LinearLayout llRate;
	
	Session fbSession = null;
	/**
	 * Step counter for the Facebook result chain in onActivityResult; the login button resets it
	 * to 0 and it never goes past 2.
	 */
	int authCount = 0;
	public ImageView imgUserProfilePic;
	public TextView txtUsername;
	
	MyInfoTaker myInfoTaker;
	/**
	 * Sets up the window and image loader, builds and wires the views, starts the section ad
	 * request behind a loading dialog, then registers the Facebook login callback that onDestroy
	 * removes.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenOrientation.wrap(this).requestSensorPortrait();
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,  
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		
		// Profile pictures appear without a fade and show the default profile drawable until the
		// real image loads.
		imageLoader.setImageFadeIn(false);
		imageLoader.setDefaultImageResources(R.drawable.fbprofilepic);
		buildLayout();
		initData();
		fbSettingLoginListener = new FBSettingLoginListener();
		rat.getFacebookPlug().addCallback(fbSettingLoginListener);
		
		rat.getLogTool().logItem("section", "setting");
	}
	
	/**
	 * The loading dialog shown here is closed by checkCompleted once the section ad request has
	 * either succeeded or failed.
	 */
	private void initData() {
		showLoading("", this.getResources().getString(R.string.loading_msg_loading), null);
		callingSetion();
	}
	
	//Listener
	FBSettingLoginListener fbSettingLoginListener;
	MPassportLoginListener mPassportLoginListener;
	MPassportLogoutListener mPassportLogoutListener;
	
	/**
	 * Each passport listener is created and registered once per activity instance, guarded by its
	 * null check, so repeated resumes do not add duplicates.
	 */
	public void onResume() {
		imageLoader.setImageFadeIn(false);
		imageLoader.setDefaultImageResources(R.drawable.fbprofilepic);
		
		if(mPassportLoginListener == null) {
			mPassportLoginListener = new MPassportLoginListener();
			MPassportSessionEvents.addAuthListener(mPassportLoginListener);
		}
		if(mPassportLogoutListener == null) {
			mPassportLogoutListener = new MPassportLogoutListener();
			MPassportSessionEvents.addLogoutListener(mPassportLogoutListener);
		}
		
		// The user panel is refreshed on every resume while the session is valid and the passbook
		// reports a passport login.
		if(rat.isSessionValid() && rat.getPassbook().isMPassportLogin()) {
			initMPassportData();
		}
		super.onResume();
	}
	
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Unregisters what onCreate and onResume registered, so later login events do not reach this
	 * activity's views.
	 */
	public void onDestroy() {
		rat.getFacebookPlug().removeCallbacks();
		MPassportSessionEvents.removeAuthListener(mPassportLoginListener);
		MPassportSessionEvents.removeLogoutListener(mPassportLogoutListener);
		super.onDestroy();
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Facebook login activity result
		if(requestCode == 64206) {
			// Plugin callbacks stay off while permission requests run; only the third result turns
			// them back on, so FBSettingLoginListener fires once the whole chain ends.
			rat.getFacebookPlug().setAllowCallback(false);
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
			fbSession = Session.getActiveSession();

			// First result asks for publish permissions and second for read permissions, each a
			// new round trip that comes back here; the third forwards the result to the session.
			// In the first two steps a null or closed session skips the request but the counter
			// still advances.
			if(authCount == 0) {
				authCount++;
				if (fbSession != null && !fbSession.isClosed()) {
					Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(_self, Arrays.asList(rat.getFacebookPublishPermissions()));
					fbSession.requestNewPublishPermissions(newPermissionsRequest);
				}
			} else if (authCount == 1) {
				authCount++;
				if (fbSession != null && !fbSession.isClosed()) {
					Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(_self, Arrays.asList(rat.getFacebookReadPermissions()));
					fbSession.requestNewReadPermissions(newPermissionsRequest);
				}
			} else if (authCount == 2) {
				if (fbSession != null && !fbSession.isClosed()) {
					rat.getFacebookPlug().setAllowCallback(true);
					fbSession.onActivityResult(this, requestCode, resultCode, data);
				}
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		Session.saveSession(session, outState);
	}
	/**
	 * On passport logout, the start also logs out Facebook; the finish clears the local redeem
	 * history and, on the UI thread, shows the login panel again.
	 */
	private class MPassportLogoutListener implements MPassportSessionEvents.LogoutListener {

		@Override
		public void onLogoutBegin(_InterfaceMPassportRT mpp) {
			rat.getFacebookPlug().facebookLogout(_self);
		}

		@Override
		public void onLogoutFinish(_InterfaceMPassportRT mpp) {
			final MERedeemHistory history = new MERedeemHistory(_self);
			history.clear();
			_Handler.post(new Runnable() {

				@Override
				public void run() {
					llFBLogin.setVisibility(View.VISIBLE);
					llFBUser.setVisibility(View.GONE);
				}//run
			});//_Handler.post
		}//onLogoutFinish
	}//MPassportLogoutListener
	
	/**
	 * Passport login success reloads the user panel; failure logs out Facebook as well and closes
	 * the loading dialog.
	 */
	private class MPassportLoginListener implements MPassportSessionEvents.AuthListener {

		@Override
		public void onAuthSucceed(_InterfaceMPassportRT mpp) {
			if(_AbstractResourceTaker.ISDEBUG) {
				Log.d(this.getClass().getName(), "MPassportLoginListener onAuthSucceed");
			}
			
			initMPassportData();
		}

		@Override
		public void onAuthFail(_InterfaceMPassportRT mpp, Exception error) {
			rat.getFacebookPlug().facebookLogout(_self);
			dismissLoading();
		}
	}
	
	//For call back of the event of FB Logined
	private class FBSettingLoginListener implements FacebookRTPlugin.LoginCallBack {

		/**
		 * An opened session shows a login dialog, fetches the Facebook profile, and on success or
		 * failure starts the passport login; a closed session ends the passport session; any other
		 * state does nothing.
		 */
		public void call(Session session, SessionState state, Exception exception) {
			if(session.isOpened()) {
				String strMsg = SettingActivity.this.getResources().getString(R.string.logining);
				showLoading("", strMsg, null);
				
				rat.facebookGetMyInfo(new BasicCallBack<MyInfoBean> () {
					@Override
					public void recivedData(final MyInfoBean info) {
						myInfo = info;
						// Do the posting stuff
						_Handler.post(new Runnable() {
							public void run() {
				        		Map<String, String> params = new HashMap<String, String>();
				        		// Age is the current year minus the birth year parsed as
				        		// day/month/year, so month and day do not shift it; an unparsable
				        		// string is printed and Age is left out.
				        		if (myInfo.strBirthday != null) {
				        			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				        			Date birthday;
									try {
										birthday = sdf.parse(myInfo.strBirthday);
					        			Calendar birthdayCalendar = Calendar.getInstance();
					        			birthdayCalendar.setTime(birthday);
					        			Calendar now = Calendar.getInstance();
					        			
					        			params.put("Age", String.valueOf(now.get(Calendar.YEAR) - birthdayCalendar.get(Calendar.YEAR)));
									} catch (ParseException e) {
										e.printStackTrace();
									}
				        		}
				        		if (myInfo.strGender != null) {
				        			// Any gender other than exactly "male" is sent as "F"; a null
				        			// gender leaves Sex out.
				        			if (myInfo.strGender.equals("male")) {
				        				params.put("Sex", "M");
				        			} else {
				        				params.put("Sex", "F");				        				
				        			}
				        		}
				        		if (myInfo.strLocation != null) {
				        			params.put("LOCATION", myInfo.strLocation);
				        		}
	                    		// The event carries whichever of Age, Sex and LOCATION were
	                    		// available, possibly none.
	                    		FlurryAgent.logEvent( "Action - Fackbook Login", params);
							
							// Passport login runs on its own thread, off the UI thread that posted
							// this Runnable.
							new Thread( ) {
								@Override
								public void run() {
									if(_AbstractResourceTaker.ISDEBUG) {
										Log.d(this.getClass().getName(), "rat.getPassport().mpassportLogin");
									}
									rat.getPassport().mpassportLogin(_self, rat.getFacebookPlug());
								}//run
							}.start();//new Thread();
						}//run
			        });//_Handler.post
			    }//recivedData

				@Override
				public void onFail(Exception ex) {
					_Handler.post(new Runnable() {
						@Override
						public void run() {
							new Thread( ) {
								@Override
								public void run() {
									if(_AbstractResourceTaker.ISDEBUG) {
										Log.d(this.getClass().getName(), "rat.getPassport().mpassportLogin");
									}
									rat.getPassport().mpassportLogin(_self, rat.getFacebookPlug());
								}//run
							}.start();//new Thread();
						}
					});
				}//onFail
			});//rat.facebookGetMyInfo
		} else if (session.isClosed()) {
			rat.getPassport().mpassportLogout();
		}
    }//call
	}//FBSettingLoginListener
	
	/**
	 * Inflates the layout, caches the views and wires every click handler; it loads no data
	 * itself.
	 */
	public void buildLayout() {
		setContentView(R.layout.activity_setting);
		View vwViewMenu = findViewById(R.id.btnMenu);
		vwViewMenu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showMenu();
			}
		});
		
		llFBLogin = (LinearLayout)findViewById(R.id.llFBLogin);
		btnLogin = (TextView)findViewById(R.id.btnLogin);
		
		llFBUser = (LinearLayout)findViewById(R.id.llFBUser);
		imgUserProfilePic = (ImageView)findViewById(R.id.imgUserProfilePic);
		txtUsername = (TextView)findViewById(R.id.txtUsername);
		btnLogout = (TextView)findViewById(R.id.btnLogout);
		
		llLocationSetting = (LinearLayout)findViewById(R.id.llLocationSetting);
		llLocationSettingMsg = (LinearLayout)findViewById(R.id.llLocationSettingMsg);
		toggleLocation = (CompoundButton)findViewById(R.id.toggleLocation);
		// The checked state is set before the listener is attached, so restoring the saved value
		// does not write it back.
		toggleLocation.setChecked(rat.getLocationPrivacy());
		
		toggleLocation.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                         rat.setLocationPrivacy(isChecked);
                }
		    }
		);

		
		
		
		
		btnLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resetting the counter restarts the chain in onActivityResult, so the first
				// result again asks for publish permissions.
				authCount = 0;
				rat.getFacebookPlug().facebookLogin(_self);
			}
		});
		btnLogout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Logout goes through the passport only; its logout listener then signs out
				// Facebook and swaps the panels.
				rat.getPassport().mpassportLogout();
			}
		});
		
		llLocationSetting.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Each tap flips the explanation panel between visible and gone.
				if(llLocationSettingMsg.getVisibility() != View.VISIBLE) {
					llLocationSettingMsg.setVisibility(View.VISIBLE);
				} else {
					llLocationSettingMsg.setVisibility(View.GONE);
				}
			}
		});
		
		findViewById(R.id.llAboutAs).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SettingActivity.this, TextBrowserActivity.class);
				intent.putExtra("TITLE", rs.getString(R.string.setting_aboutus));
				intent.putExtra("CONTENT", rs.getString(R.string.text_aboutus));
				startActivity(intent);
				rat.getLogTool().logItem("section", "aboutus");
			}
		});

		
		findViewById(R.id.llRate).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Records the rating action for passport points, then opens the store listing for
				// this package.
				rat.doPassportPointAction("APPRATING", rat.getApplicationVersion(), "", "");
				final Intent intent = new Intent(Intent.ACTION_VIEW, 
	                    Uri.parse("market://details?id=" + _self.getPackageName()));
				startActivity(intent);
			}
		});//llRate
		
		findViewById(R.id.llContactUs).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(android.content.Intent.ACTION_SEND);
				// Recipient address is set so that only email apps handle this
				String[] recipients={"support@app-contact.example"};
				intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
				intent.setType("text/html");
				// Show a chooser limited to email apps
				ChooserDialog.showEMailChooser(SettingActivity.this, intent, "Please choose email client to send");
				rat.getLogTool().logItem("section", "enquiry");
			}
		});
		findViewById(R.id.llPrivacy).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SettingActivity.this, TextBrowserActivity.class);
				intent.putExtra("TITLE", rs.getString(R.string.setting_privacy));
				intent.putExtra("CONTENT", rs.getString(R.string.text_privacy));
				startActivity(intent);
				rat.getLogTool().logItem("section", "private");
			}
		});
		findViewById(R.id.llDisclaimer).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SettingActivity.this, TextBrowserActivity.class);
				intent.putExtra("TITLE", rs.getString(R.string.setting_disclaimer));
				intent.putExtra("CONTENT", rs.getString(R.string.text_tnc));
				startActivity(intent);
				rat.getLogTool().logItem("section", "disclaim");
			}
		});
		// The tutorial row stays hidden and gets no click handler.
		findViewById(R.id.llTutorial).setVisibility(View.GONE);
		
		
		findViewById(R.id.llTNC).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				
				Intent intent = new Intent(SettingActivity.this, WebActivity.class);
				intent.putExtra("TITLE", rs.getString(R.string.setting_tnc));
				intent.putExtra("URL", "http://app-host.example/fb/movieexpress/mepp/tnc.go?lang=zh_TW");
				startActivity(intent);
				rat.getLogTool().logItem("section", "disclaim");
			}
		});
		
		// Builds a diagnostics dialog line by line: app version and version code, movie and
		// schedule database versions or "(Not found)", cache usage, log queue counts and sizes,
		// device id, and in debug builds memory and image download figures.
		findViewById(R.id.llAboutApp).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder alertBldr = new AlertDialog.Builder(getParentActivity());
				alertBldr.setTitle(R.string.app_name);
				String strMessage = "";
				strMessage += "Version: " + rs.getString(R.string.app_version) + "\n";
				try {
					strMessage += "VersionCode: " + _self.getPackageManager().getPackageInfo(_self.getPackageName(), 0).versionCode + "\n";
				} catch(PackageManager.NameNotFoundException ex) {
					// A failed package lookup writes the exception in place of the code, without a
					// trailing line break.
					strMessage += "VersionCode: Error(" + ex + ")";
				}
				if(rat.getMovieDBTaker().getCurrentData() != null) {
					strMessage += "Movie DB Version: " + rat.getMovieDBTaker().getCurrentData().getVersion() + "\n";
					strMessage += "Movie DB Date: " + rat.getMovieDBTaker().getCurrentData().getVersionDate() + "\n";
				} else {
					strMessage += "Movie DB Version: (Not found)\n";
					strMessage += "Movie DB Date: (Not found)\n";
				}
				if(rat.getScheduleDBTaker().getCurrentData() != null) {
					strMessage += "Schedule DB Version: " + rat.getScheduleDBTaker().getCurrentData().getVersion() + "\n";
					strMessage += "Schedule DB Date: " + rat.getScheduleDBTaker().getCurrentData().getVersionDate() + "\n";
				} else {
					strMessage += "Schedule DB Version: (Not found)\n";
					strMessage += "Schedule DB Date: (Not found)\n";
				}
				
				try {
					CacheUtil cacheUtil = rat.getCacheUtil();
					DecimalFormat df = new DecimalFormat("#,##0.00;(#,##0.00)");
					// Cache sizes are bytes divided by 1024 twice and shown with two decimals,
					// e.g. 5,242,880 bytes gives "5.00"; the pattern wraps negatives in
					// parentheses. Any exception drops the line silently.
					strMessage += "C1: " + df.format((double)cacheUtil.calcSizeUsage() / 1024.0 / 1024.0) + "/" +  df.format((double)cacheUtil.getMaxSizeUsage() / 1024.0 / 1024.0) + "MB\n";
				} catch(Exception ex) {
				};
				
				try {
					CacheUtil cacheUtil = rat.getThumbCacheUtil();
					// The second cache line appears only when the thumbnail cache is a different
					// object from the main cache, so a shared cache is not listed twice.
					if(cacheUtil != rat.getCacheUtil() ) {
						DecimalFormat df = new DecimalFormat("#,##0.00;(#,##0.00)");
						strMessage += "C2: " + df.format((double)cacheUtil.calcSizeUsage() / 1024.0 / 1024.0) + "/" +  df.format((double)cacheUtil.getMaxSizeUsage() / 1024.0 / 1024.0) + "MB\n";
					}
				} catch(Exception ex) {};
				LogTool logTool = rat.getLogTool();
				strMessage += "LTI: " + logTool.getCurrentQueueItemCount() + "/" +  logTool.getMaxItemCount() + "\n";
				strMessage += "LTS: " + logTool.getCurrentQueueItemSize() + "/" +  logTool.getMaxItemSize() + "\n";
				
				strMessage += "DeviceId: " + rat.getDeviceId() + "\n";
				try {
					
					if(_AbstractResourceTaker.ISDEBUG) {
						DecimalFormat df = new DecimalFormat("#,##0.00;(#,##0.00)");
						strMessage += "Memory: " + df.format((double)Runtime.getRuntime().totalMemory() / 1024.0 / 1024.0) + "/" +  df.format((double)Runtime.getRuntime().maxMemory() / 1024.0 / 1024.0) + "MB\n";
						strMessage += "DLTPE: " + rat.getCurrentDownloadImageWorker() + "/" +  rat.getCurrentDownloadImageQueueSize() + "\n";
					}
				} catch(Exception ex) {};
				alertBldr.setMessage(strMessage);
				alertBldr.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}//onClick
				});
				alertBldr.show();
			}
		});
		
		
	}
	
	//initMPassportData
	private void initMPassportData() {
		// Shows the user panel for the passport account. If the passport lacks a username or UID,
		// the profile is fetched first; otherwise passbook values are used directly. In both
		// branches the picture URL is the passport domain's user image path with the uid as a
		// query parameter.
		showLoading("", this.getResources().getString(R.string.loading_msg_loading), null);
		if(rat.getPassport().getUsername() == null || rat.getPassport().getUID() == null) {
			rat.getPassport().getMyProfile(new BasicCallBack<com.evnevo.AndroidApp.MtelPassport.Bean.MyInfoBean> () {
				@Override
				public void recivedData(final com.evnevo.AndroidApp.MtelPassport.Bean.MyInfoBean passportInfo) {
					if(_AbstractResourceTaker.ISDEBUG) {
						Log.d(this.getClass().getName(), "MPassport: MyInfoBean got");
					}
					if(passportInfo != null) {
						_Handler.post(new Runnable() {
				    		public void run() {
				    			String strUID = passportInfo.strUserId;
								if(_AbstractResourceTaker.ISDEBUG) {
									Log.d(this.getClass().getName(), "MPassport: strUID: " + strUID);
								}
				    			String strUrl = 
				    					(("getuserimage.image".toLowerCase().equals("http://")) ?
				    							"getuserimage.image" :
				    							rat.getPassbook().getMPassportDomain() + "/java/mepassport/getuserimage.image") + 
				    					"?uid=" + strUID;
				    			strUrl = strUrl.replace("https://", "http://");
				    			
				    			
				    			String strUserName = passportInfo.strName;
				    			imageLoader.DisplayImage(strUrl, imgUserProfilePic);
				    			// The check keeps the picture view in the recycle list at most
				    			// once across repeated refreshes.
				    			if(!alImageViewNeedRecycle.contains(imgUserProfilePic)) {
				    				alImageViewNeedRecycle.add(imgUserProfilePic);
				    			}
				    			txtUsername.setText(strUserName);
				    			
				    			llFBLogin.setVisibility(View.GONE);
				    			llFBUser.setVisibility(View.VISIBLE);
				    		}
						});
					} else {
						if(_AbstractResourceTaker.ISDEBUG) {
							Log.d(this.getClass().getName(), "MPassport: MyInfoBean is null");
						}
					}
					// Runs right after the post, so the dialog may close before the panel updates;
					// it also closes when the profile came back null.
					dismissLoading();
				}
				@Override
				public void onFail(Exception ex) {
					if(_AbstractResourceTaker.ISDEBUG) {
						Log.d(this.getClass().getName(), "Passbook getMyProfile fail: " + ex);
					}
					dismissLoading();
				}
			});
		} else {
			// With the values already known, the panel update and the dialog close run together on
			// the UI thread.
			_Handler.post(new Runnable() {
	    		public void run() {
	    			String strUID = rat.getPassbook().getUID();
	    			String strUrl = 
	    					(("getuserimage.image".toLowerCase().equals("http://")) ?
	    							"getuserimage.image" :
	    							rat.getPassbook().getMPassportDomain() + "/java/mepassport/getuserimage.image") + 
	    					"?uid=" + strUID;
	    			
	    			String strUserName = rat.getPassbook().getUsername();
	    			imageLoader.DisplayImage(strUrl, imgUserProfilePic);
	    			if(!alImageViewNeedRecycle.contains(imgUserProfilePic)) {
	    				alImageViewNeedRecycle.add(imgUserProfilePic);
	    			}
	    			txtUsername.setText(strUserName);
	    			
	    			llFBLogin.setVisibility(View.GONE);
	    			llFBUser.setVisibility(View.VISIBLE);
	    			dismissLoading();
	    		}
			});
		}
		
		
	}
	
	/**
	 * isCallingSection holds what getData returned and either callback clears it; isCalledSection
	 * marks that a callback has run.
	 */
	protected boolean isCallingSection = false;
	protected boolean isCalledSection = false;
	
	protected void callingSetion() {
		// On success the startat and adperchage values are parsed as integers onto rat; on failure
		// the error is recorded. Both paths mark the request done and call checkCompleted, so the
		// loading dialog closes either way.
		isCallingSection = rat.getSectionADSourceTaker().getData(new BasicCallBack<Map<String, String>>() {
			@Override
			public void recivedData(Map<String, String> adData) {
				rat.intStartAt = Integer.valueOf(adData.get("startat"));
				rat.intAdPerchage= Integer.valueOf(adData.get("adperchage"));
				isCallingSection = false;
				isCalledSection = true;
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				rat.setLastError(ex);
				isCallingSection = false;
				isCalledSection = true;
				checkCompleted();
			}
		});
	}
	
	
	
	/**
	 * Does nothing until a callback has run; after that, on the UI thread, it may show the section
	 * ad and closes the loading dialog.
	 */
	private void checkCompleted() {
		if(isCalledSection) {
			_Handler.post(new Runnable() {
				@Override
				public void run() {
					//Section AD
					showSectionAD();
					dismissLoading();
				}
			});
		}
	}


	/**
	 * Uses the cached ad settings and does nothing when there are none. Otherwise it counts a
	 * visit for the menu id from the intent extra, -1 when absent, and if rat allows an ad, picks
	 * the ad kind by the ADSOURCE value; an unknown source shows nothing.
	 */
	protected void showSectionAD() {
		Map<String, String> data = (Map<String, String>) rat.getSectionADSourceTaker().getCurrentData();
		if (data != null ) {
			rat.addSeciontADCount(getIntent().getIntExtra(ResourceTaker.SECTION_AD_MENU, -1));
			if (rat.canShowSeciontAD()) {
				CrazyADView crazyView;
				String strADSource = data.get("ADSOURCE");
				String strADParam = data.get("ADPARAM");
				if(_AbstractResourceTaker.ISDEBUG) {
					Log.d(this.getClass().getName(), "SectionADS: " + strADSource + " Param: " + strADParam);
				}
				if("MTELAD".equals(strADSource)) {
					crazyView = new CrazyADView(_self);
					crazyView.setADTaker(rat.getSectionCrazyADTaker());
					crazyView.initalAD();
					if(_AbstractResourceTaker.ISDEBUG) {
						Log.d(this.getClass().getName(), "Mtel Crazy AD: " +strADParam);
					}
				} else if("AMAZE".equals(strADSource)) {
					AmazeExtend.getAmazeInstance(this, strADParam).commitSectionAd("F");
					if(_AbstractResourceTaker.ISDEBUG) {
						Log.d(this.getClass().getName(), "Amaze Section AD: commitSectionAd(F): " + strADParam);
					}
				}
			}
		}
		
		
	}
}
