/*
 * Runs a three-page welcome pager and a chained Facebook permission flow. Each page change lights
 * one of three navigator views. The skip button moves to the next page, and on the last page it
 * stores a setting and opens MovieGalleryActivity with first-run extras. Facebook login results
 * come back through onActivityResult. The static authCount, which WelcomeFacebookFragment resets
 * to 0 before each login, walks those results through a publish-permission request, then a
 * read-permission request, then a final hand-off to the session.
 */
package com.lorlevo.mtel.movie_express;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.Session;

import java.util.Arrays;

public class WelcomeActivity extends _AbstractFragmentActivity {
	
	/**
	 * Page indicators whose backgrounds are switched between the on and off drawables by
	 * onPageSelected.
	 */
	TextView navigator1, navigator2, navigator3;
	ViewPager vwPager;
	View btnSkip;
	/**
	 * The skip button compares against this to find the last page, so it must match the literal 3
	 * in MyAdapter.getCount.
	 */
	static int intTotalPage = 3;
	Session fbSession = null;
	/**
	 * Counts Facebook result steps (0, 1, 2). It is shared with WelcomeFacebookFragment, which
	 * sets it to 0 before starting a login.
	 */
	public static int authCount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		buildLayout();
		// Starts a new activity instance at the first permission step.
		authCount = 0;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// facebook login request code
		if (requestCode == 64206) {
			// Plugin callbacks are switched off for the intermediate results and switched back on
			// only in the final step, just before the result is forwarded again.
			rat.getFacebookPlug().setAllowCallback(false);
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
			fbSession = Session.getActiveSession();
			// Trace: the login result arrives with count 0 and asks for publish permissions. That
			// result arrives with count 1 and asks for read permissions. That result and any later
			// one arrive with count 2, which is never incremented further, and are forwarded.
			if (authCount == 0) {
				authCount++;
				if (fbSession != null && !fbSession.isClosed()) {
					Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
							_self, Arrays.asList(rat.getFacebookPublishPermissions())
							);
					fbSession.requestNewPublishPermissions(newPermissionsRequest);
				}
			} else if (authCount == 1) {
				authCount++;
				if (fbSession != null && !fbSession.isClosed()) {
					Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
							_self, Arrays.asList(rat.getFacebookReadPermissions())
							);
					fbSession.requestNewReadPermissions(newPermissionsRequest);
				}
			} else if (authCount == 2 && (fbSession != null && !fbSession.isClosed())) {
				rat.getFacebookPlug().setAllowCallback(true);
				fbSession.onActivityResult(this, requestCode, resultCode, data);
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Puts the active session into the bundle so it can be restored when the activity is
		// recreated.
		Session session = Session.getActiveSession();
		Session.saveSession(session, outState);
	}

	public void buildLayout(){
		setContentView(R.layout.activity_welcome);
		
		// navigator
		navigator1 = (TextView)findViewById(R.id.navigator1);
		navigator2 = (TextView)findViewById(R.id.navigator2);
		navigator3 = (TextView)findViewById(R.id.navigator3);
		
		// view pager
		vwPager = (ViewPager)findViewById(R.id.pager);
		vwPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		vwPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The else branch covers position 2 and anything beyond it.
				if (position == 0) {
					navigator1.setBackgroundResource(R.drawable.event_timetag_white_on);
					navigator2.setBackgroundResource(R.drawable.event_timetag_white_off);
					navigator3.setBackgroundResource(R.drawable.event_timetag_white_off);
				} else if (position == 1) {
					navigator1.setBackgroundResource(R.drawable.event_timetag_white_off);
					navigator2.setBackgroundResource(R.drawable.event_timetag_white_on);
					navigator3.setBackgroundResource(R.drawable.event_timetag_white_off);
				} else {
					navigator1.setBackgroundResource(R.drawable.event_timetag_white_off);
					navigator2.setBackgroundResource(R.drawable.event_timetag_white_off);
					navigator3.setBackgroundResource(R.drawable.event_timetag_white_on);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		// skip btn
		btnSkip = (View)findViewById(R.id.btnSkip);
		btnSkip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int position = vwPager.getCurrentItem();
				// Example: on page 0 or 1 a click moves one page forward. On page 2 (intTotalPage
				// - 1) it leaves the welcome flow.
				if (position < intTotalPage - 1) {
					vwPager.setCurrentItem(position + 1);
				} else {
					// Records that the welcome message, version "1", was accepted.
					rat.setSetting("ACCEPTEDWELCOMEMSGVERSION", "1");
					Intent intent = new Intent();
					intent.setClass(_self, MovieGalleryActivity.class);
					intent.putExtra("FIRSTTIME", true);
					intent.putExtra("MODE", 0);
        			startActivity(intent);
        			// Finishing removes the welcome screen so back navigation does not return to
        			// it.
        			finish();
				}
			}
		});
	}
	
	public static class MyAdapter extends FragmentPagerAdapter{

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public int getCount() {
			// Page count. It has to stay equal to intTotalPage.
			return  3;
		}
		
		@Override
		public Fragment getItem(int position) {
			// Position 0 gives WelcomeFragment, position 1 gives WelcomeFacebookFragment, and
			// every other position gives WelcomePointFragment.
			Fragment fragment = position == 0 ? new WelcomeFragment() : position == 1 ? new WelcomeFacebookFragment() : new WelcomePointFragment();
			return fragment;
		}
		
	}

	
}
