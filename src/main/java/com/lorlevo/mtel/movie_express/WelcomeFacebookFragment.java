/*
 * Connects Facebook login on a welcome page to passport login. onCreate registers passport auth
 * and logout listeners, onCreateView registers a Facebook login callback, and onDestroy removes
 * all of them. Clicking the connect view resets WelcomeActivity.authCount and starts Facebook
 * login. When the session opens, the callback shows loading, fetches the user's profile, logs an
 * analytics event and then logs in to the passport on a background thread. Passport results come
 * back through the listeners, which toggle the connect view and dismiss loading on _Handler.
 */
package com.lorlevo.mtel.movie_express;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.Session;
import com.facebook.SessionState;
import com.flurry.android.FlurryAgent;
import com.lorlevo.mtel.movie_express.mepp.MERedeemHistory;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.FB.Bean.MyInfoBean;
import com.evnevo.AndroidApp.FB.FacebookRTPlugin;
import com.evnevo.AndroidApp.MtelPassport.MPassportSessionEvents;
import com.evnevo.AndroidApp.MtelPassport._InterfaceMPassportRT;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WelcomeFacebookFragment extends _AbstractFragment {

	/**
	 * Shown only while the passport is not logged in. The listeners below flip its visibility.
	 */
	View imgConnect;

	private FacebookRTPlugin.LoginCallBack callback = new SessionCallback();
	
	MPassportLoginListener mPassportLoginListener;
	MPassportLogoutListener mPassportLogoutListener;
	
	/**
	 * Written by the profile callback and read inside the Runnable it posts to _Handler.
	 */
	MyInfoBean myInfo = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPassportLoginListener = new MPassportLoginListener();
		// Listeners registered here must be removed in onDestroy. Otherwise they keep firing
		// against a destroyed fragment.
		MPassportSessionEvents.addAuthListener(mPassportLoginListener);
		mPassportLogoutListener = new MPassportLogoutListener();
		MPassportSessionEvents.addLogoutListener(mPassportLogoutListener);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = (View)inflater.inflate(R.layout.fragment_welcomefacebook, container, false);
		
		imgConnect = (View)v.findViewById(R.id.imgConnect);
		if (rat.getPassport().isMPassportLogin())
			imgConnect.setVisibility(View.GONE);
		// The callback is added on every view creation. onDestroy calls removeCallbacks on the
		// plugin rather than removing only this one.
		rat.getFacebookPlug().addCallback(callback);
		
		imgConnect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (!rat.getPassport().isMPassportLogin()){
					// Resets the shared step counter so WelcomeActivity runs the permission chain
					// from its first step for this login.
					WelcomeActivity.authCount = 0;
					rat.getFacebookPlug().facebookLogin(getActivity());
				}
			}
		});
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private class SessionCallback implements FacebookRTPlugin.LoginCallBack {
	
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Only opened and closed sessions are acted on. Any other state is ignored.
			if (session.isOpened()) {
				String strMsg = getResources().getString(R.string.logining);
				showLoading("", strMsg, null);
				rat.facebookGetMyInfo(new BasicCallBack<MyInfoBean>(){
					@Override
					public void recivedData(MyInfoBean data) {
						myInfo = data;
						_Handler.post(new Runnable(){
							@Override
							public void run() {
								Map<String, String> params = new HashMap<String, String>();
								
								if (myInfo.strBirthday != null) {
									// Age is only the difference between the current year and the
									// birth year. For example, a birth year 30 years back gives
									// "30" even if the birthday has not yet come this year. An
									// unparseable birthday adds no Age entry.
									SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy");
									try {
										Date birthday = sdf.parse(myInfo.strBirthday);
										Calendar birthdayCalendar = Calendar.getInstance();
										birthdayCalendar.setTime(birthday);
										Calendar now = Calendar.getInstance();
										params.put("Age",String.valueOf(now.get(Calendar.YEAR) - birthdayCalendar.get(Calendar.YEAR)));
									} catch (ParseException e) {
										e.printStackTrace();
									}
								}
								if (myInfo.strGender != null) {
									// Any gender value other than exactly "male" is recorded as
									// "F".
									if (myInfo.strGender.equals("male")) {
										params.put("Sex","M");
									} else {
										params.put("Sex","F");
									}
								}
								if (myInfo.strLocation != null) {
									params.put("LOCATION",myInfo.strLocation);
								}
								
								// The event is logged even when params is empty.
								FlurryAgent.logEvent("Action - Fackbook Login", params);
								// and login to Mtel Passport
								new Thread(){
									public void run(){
										if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "rat.getPassport().mpassportLogin");
										rat.getPassport().mpassportLogin(getActivity(),rat.getFacebookPlug());
									}
								}.start();
							}
						});
						
					}
					@Override
					public void onFail(Exception ex) {
						// Passport login is attempted even when fetching the profile fails.
						_Handler.post(new Runnable(){
							@Override
							public void run() {
									// login to Mtel Passport even without the facebook information
									new Thread(){
										public void run(){
											if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "rat.getPassport().mpassportLogin");
											rat.getPassport().mpassportLogin(getActivity(),rat.getFacebookPlug());
										}
									}.start();
									
							}
						});
							
					}
				});

			} else if (session.isClosed()) {
				// must logout from mtel passport
				rat.getPassport().mpassportLogout();
			}
		}

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		rat.getFacebookPlug().removeCallbacks();
		MPassportSessionEvents.removeAuthListener(mPassportLoginListener);
		MPassportSessionEvents.removeLogoutListener(mPassportLogoutListener);
	}
	
	private class MPassportLogoutListener implements MPassportSessionEvents.LogoutListener {

		@Override
		public void onLogoutBegin(_InterfaceMPassportRT mpp) {
			// Logging out of the passport also logs out of Facebook and shows the connect view
			// again.
			rat.getFacebookPlug().facebookLogout(getActivity());
			_Handler.post(new Runnable(){
				@Override
				public void run() {
					imgConnect.setVisibility(View.VISIBLE);
				}
			});
		}

		@Override
		public void onLogoutFinish(_InterfaceMPassportRT mpp) {
			// Clears stored redeem history once the passport logout completes.
			MERedeemHistory meRedeemHistory = new MERedeemHistory(getActivity());
			meRedeemHistory.clear();
			_Handler.post(new Runnable(){
				@Override
				public void run() {
					imgConnect.setVisibility(View.VISIBLE);
				}
			});

		}

	}
	
	private class MPassportLoginListener implements MPassportSessionEvents.AuthListener {

		@Override
		public void onAuthSucceed(_InterfaceMPassportRT mpp) {
			if (ResourceTaker.ISDEBUG) Log.d(this.getClass().getName(), "MPassportLoginListener onAuthSucceed");
			
			_Handler.post(new Runnable(){
				@Override
				public void run() {
					// Hides the connect view and dismisses the loading dialog that SessionCallback
					// opened.
					imgConnect.setVisibility(View.GONE);
					dismissLoading();
				}
			});
		}

		@Override
		public void onAuthFail(_InterfaceMPassportRT mpp, Exception error) {
			// A failed passport login also logs out of Facebook and re-shows the connect view, so
			// the user can try again.
			rat.getFacebookPlug().facebookLogout(getActivity());
			
			_Handler.post(new Runnable(){
				@Override
				public void run() {
					imgConnect.setVisibility(View.VISIBLE);
					dismissLoading();
				}
			});
		}
		
	}

}
