/*
 * Shows a redeem screen: two swipeable pages, one for the latest offers and one for the redeem
 * record, kept in step with a tab strip, plus a header that shows either a login prompt or the
 * user's profile and points. onCreate picks the starting tab, builds the views, then loadData
 * starts up to five asynchronous requests: ad source, ad list, section-ad settings, and, when
 * logged in, the profile and the points. Each callback marks its slot done and calls
 * checkCompleted, which waits until all five are done before it drops the loading dialog and fills
 * the header. When a login or redeem screen returns certain result codes, the activity restarts on
 * the same tab, but only if no request is still in flight.
 */
package com.lorlevo.mtel.movie_express;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlevo.mtel.movie_express.util.ScreenOrientation;
import com.evnevo.AndroidApp.AD.ADBean;
import com.evnevo.AndroidApp.AD.ADView;
import com.evnevo.AndroidApp.AD.AmazeExtend;
import com.evnevo.AndroidApp.AD.CrazyADView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.Bean.MyInfoBean;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.HttpHostConnectException;

public class RedeemActivity extends _AbstractHeadMenuFragmentActivityChild {
	/**
	 * Intent extra key holding the page index to open, either TARGETTAB_REDEEMLIST or
	 * TARGETTAB_REDEEMRECORD.
	 */
	public static final String EXTRA_TARGETTAB = "TARGETTAB";
	public static final int TARGETTAB_REDEEMLIST = 0;
	public static final int TARGETTAB_REDEEMRECORD = 1;
	
	/**
	 * Request code used when launching the login screen from the header, so its result comes back
	 * to onActivityResult.
	 */
	public static final int REQUESTCODE_REDEEMACTIVITY = 3000;

	// 0: AD source, 1: AD list, 2: passport profile, 3: passport points
	private boolean[] isCalling = new boolean[] { false, false, false, false };
	/**
	 * Set to true once a request has finished, whether it succeeded or failed; checkCompleted
	 * needs all four of these plus isCalledSection.
	 */
	private boolean[] isCalled = new boolean[] { false, false, false, false };
	
	/**
	 * Page index currently targeted; it is reused when the activity restarts itself, so the user
	 * lands back on the same tab.
	 */
	public int intTargetTab = TARGETTAB_REDEEMLIST;
	
	public Gallery glyTab;
	
	public ViewPager vpDetail;
	public FragmentPagerAdapter pagerAdapter;
	
	public ADView adView;
	
	private View llHeaderMenu;
	
	LinearLayout llFBLogin;
	LinearLayout llUserProfile;
	
	public ImageView imgFBImage;
	public TextView txtNickname;
	public TextView txtUserPoint;
	
	
	/**
	 * Filled by the profile callback; together with intMyPoint it decides whether the header shows
	 * the profile or the login prompt.
	 */
	public MyInfoBean myInfo = null;
	public Integer intMyPoint = null;
	
	/**
	 * Reloads the whole screen after a successful login (200) or after a redeem status change
	 * (4001 or 4002).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (_AbstractResourceTaker.ISDEBUG) {
			Log.d(this.getClass().getName(), "onActivityResult " + requestCode
					+ "/" + resultCode);
		}
		
		if (resultCode == 200) {
			if (_AbstractResourceTaker.ISDEBUG) {
				Log.d(this.getClass().getName(), "onActivityResult FB Login Success");
			}
			
			// Restarts only when none of the four tracked requests is in flight, so a pending
			// callback does not land on a finished activity.
			if (isCalling[0] == false && 
					isCalling[1] == false && 
					isCalling[2] == false && 
					isCalling[3] == false
				) {
				final Intent intent = new Intent();
	            intent.setClass(_self, RedeemActivity.class);
	            // CLEAR_TOP with the same class removes the existing instance, so the new one runs
	            // onCreate and loadData again with fresh login state.
	            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            intent.putExtra(RedeemActivity.EXTRA_TARGETTAB, intTargetTab);
	            startActivity(intent);
	            finish();
			}
		}else if ( 
			resultCode==4001 ||
			resultCode==4002 
		) {
			if (_AbstractResourceTaker.ISDEBUG) {
				Log.d(this.getClass().getName(), "onActivityResult Redeem status change.");
			}
			
			// Same in-flight guard and restart as the login branch above.
			if (isCalling[0] == false && 
					isCalling[1] == false && 
					isCalling[2] == false && 
					isCalling[3] == false
				) {
				final Intent intent = new Intent();
	            intent.setClass(_self, RedeemActivity.class);
	            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            intent.putExtra(RedeemActivity.EXTRA_TARGETTAB, intTargetTab);
	            startActivity(intent);
	            finish();
			}
			
			
		}
	}

	
	
	/**
	 * The order matters: buildLayout must run before loadData, because checkCompleted's posted
	 * work touches the views it looks up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ScreenOrientation.wrap(this).requestSensorPortrait();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		
		final Bundle extras = getIntent().getExtras();
		if(extras != null) {
			intTargetTab = extras.getInt(
						EXTRA_TARGETTAB, 
						TARGETTAB_REDEEMLIST);
		}
		
		// Out-of-range tabs fall back to the list page; for example, an extra of 5 is above
		// max(0,1)=1, so it becomes min(0,1)=0.
		if(intTargetTab > Math.max(TARGETTAB_REDEEMLIST, TARGETTAB_REDEEMRECORD) ) {
			intTargetTab = Math.min(TARGETTAB_REDEEMLIST, TARGETTAB_REDEEMRECORD);
		}
		
		if (_AbstractResourceTaker.ISDEBUG) {
			Log.d(this.getClass().getName(), "checkLogin Passport isMPassportLogin: " + 
					rat.getPassport().isMPassportLogin() );
			Log.d(this.getClass().getName(), "checkLogin Facebook isSessionValid: " + 
					rat.getFacebookPlug().isSessionValid() );
		}
		
		
		// setUpHeaderMenu and highlightHeaderMovie are inherited; they run after the content view
		// is set, so their view lookups succeed.
		buildLayout();
		setUpHeaderMenu();
		highlightHeaderMovie();
		loadData();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Invalidating the pager on resume redraws the current page, for example after returning
		// from another screen.
		if (vpDetail != null) {
			vpDetail.invalidate();
		}
	}
	
	
	/**
	 * Inflates the layout, wires the header and menu buttons, and ties the tab gallery and the
	 * view pager together.
	 */
	private void buildLayout() {
		setContentView(R.layout.activity_redeem);
		
		//Setup Menu Button
		final View vwViewMenu = findViewById(R.id.btnMenu);
		vwViewMenu.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        } );
		
		//Setup InfoView Button
		findViewById(R.id.btnInfoView).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// The points-table page URL carries the shared query parameters from
						// rat.getCommonParameter().
						String strURL = "http://game.example/fb/movieexpress/mepp/pointtable.go?" + rat.getCommonParameter();
						final Intent in = new Intent(_self, WebActivity.class);
						in.putExtra("URL", strURL);
						// Extra passed to WebActivity under "CONTROL"; its effect is decided by
						// WebActivity.
						in.putExtra("CONTROL", new Boolean(true) );
						startActivity(in);
					}
				}
		);
		
		llFBLogin = (LinearLayout)
				findViewById(R.id.llFBLogin);
		llUserProfile = (LinearLayout)
				findViewById(R.id.llUserProfile);
		
		imgFBImage = (ImageView)
				findViewById(R.id.imgFBImage);
		
		txtNickname = (TextView)
				findViewById(R.id.txtNickname);
		txtUserPoint = (TextView)
				findViewById(R.id.txtUserPoint);
		
		glyTab = (Gallery)
				findViewById(R.id.tab);
		vpDetail = (ViewPager)
				findViewById(R.id.pager);
		llHeaderMenu = 
        		findViewById(R.id.llHeaderMenu);
        // The redeem entry is hidden in the drop-down menu because this screen already is the
        // redeem screen.
        llHeaderMenu.findViewById(R.id.menuRedeems).setVisibility(View.GONE);
        llHeaderMenu.findViewById(R.id.menuCurrentRelease).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent();
                intent.setClass(_self, MovieGalleryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("MODE", 0);
                intent.putExtra("From", "TopBar");
                // Each menu entry passes its own section index (3, 4 or 5); the target screen
                // reads it back much like showSectionAD does here.
                intent.putExtra(ResourceTaker.SECTION_AD_MENU, 3);
                startActivity(intent);
			}
		});
        llHeaderMenu.findViewById(R.id.menuComingSoon).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent();
                intent.setClass(_self, MovieGalleryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("MODE", 1);
                intent.putExtra("From", "TopBar");
                intent.putExtra(ResourceTaker.SECTION_AD_MENU, 4);
                startActivity(intent);
			}
		});
        llHeaderMenu.findViewById(R.id.menuBoxOffice).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent();
                intent.setClass(_self, MovieGalleryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("MODE", 2);
                intent.putExtra("From", "TopBar");
                intent.putExtra(ResourceTaker.SECTION_AD_MENU, 5);
                startActivity(intent);
			}
		});
        
         
        // toggles the header menu
        final View.OnClickListener oclHeaderMenu = new View.OnClickListener() {
        	boolean isAnim = false;
			@Override
			public void onClick(View view) {
				if(!isAnim) {
					if(llHeaderMenu.getVisibility() == View.GONE) {
							llHeaderMenu.setVisibility(View.VISIBLE);
					}else{
							llHeaderMenu.setVisibility(View.GONE);
					}
				}
				
			}
		};
		
		
		// Tapping the open menu itself or the header button flips the menu between VISIBLE and
		// GONE.
		llHeaderMenu.setOnClickListener(oclHeaderMenu);
		findViewById(R.id.btnHeaderMenu).setOnClickListener(oclHeaderMenu);
        
		//setup section tab
		final CharSequence[] intResourceStr = new CharSequence [] {  
				getResources().getText(R.string.redeem_latestoffer), 
				getResources().getText(R.string.redeem_redeemrecord) };
		
		// The tab labels come from string resources, in page order: latest offer at index 0,
		// redeem record at index 1.
		glyTab.setAdapter(new ArrayAdapter( _self, R.layout.galleryitem_redeemtab, R.id.txtTab, intResourceStr ));
		
		glyTab.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(
					AdapterView<?> parent, 
					View view, 
					int intPosition, 
					long id) {
				
				// The index check stops a feedback loop, because the pager listener below sets the
				// gallery selection back.
				if (vpDetail.getCurrentItem() != intPosition) {
					vpDetail.setCurrentItem(intPosition, true);
				}
			}
			
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		//setup viewpager for 2 section (LatestOffer, Redeem Record)
		pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        
		vpDetail.setAdapter(pagerAdapter);
		
		vpDetail.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int intPosition) {
				// Mirror of the gallery listener; the check only updates the gallery when the
				// positions differ.
				if (glyTab.getSelectedItemPosition() != intPosition) {
					glyTab.setSelection(intPosition);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		
		});
		
		// Both widgets start on intTargetTab; the listeners see equal positions and do nothing
		// further.
		glyTab.setSelection(intTargetTab);
		vpDetail.setCurrentItem(intTargetTab);
		
	}

	
	/**
	 * The loading dialog stays up until checkCompleted finds every request slot marked as called.
	 */
	private void loadData() {
		showLoading(R.string.loading, R.string.loading_msg_downloadserver, null);
		
		callingSetion();
		
		// getData's boolean return is stored as the in-flight flag; the callback then clears it
		// and marks the slot called.
		isCalling[0] = rat.getADSourceTaker().getData(new BasicCallBack<Map<String, String>>() {
			@Override
			public void recivedData(Map<String, String> data) {
				isCalling[0] = false;
				isCalled[0] = true;
				
				if (_AbstractResourceTaker.ISDEBUG) {
					Log.i(this.getClass().getName(), 
							"ADSource: " + data.get("ADSOURCE") + 
							" ID: " + data.get("ADPARAM"));
				}
				
				checkCompleted();
			}
			
			@Override
			public void onFail(Exception ex) {
				rat.setLastError(ex);
				
				isCalling[0] = false;
				isCalled[0] = true;
				checkCompleted();
			}
		});
		
		// The ad list result itself is not kept here; only its completion is tracked.
		isCalling[1] = rat.getADTaker().getData(new BasicCallBack<List<ADBean>>() {
			@Override
			public void recivedData(List<ADBean> ads) {
				isCalling[1] = false;
				isCalled[1] = true;
				
				checkCompleted();
			}
			
			@Override
			public void onFail(Exception ex) {
				rat.setLastError(ex);
				
				isCalling[1] = false;
				isCalled[1] = true;
				checkCompleted();
			}
		});
		
		// Profile and points are fetched only when both the passport login and the social session
		// are valid.
		if( rat.getPassport().isMPassportLogin() && 
				rat.getFacebookPlug().isSessionValid() ) {
			
			// The in-flight flag is set before the call so that onActivityResult's guard sees it
			// at once.
			isCalling[2] = true;
			rat.getPassport().getMyProfile(new BasicCallBack<MyInfoBean>() {
				@Override
				public void recivedData(MyInfoBean info) {
					
					if (_AbstractResourceTaker.ISDEBUG) {
						Log.d(this.getClass().getName(),
									"My Info got: " + (info != null ? "not null" : "null"));
					}
					
					myInfo = info;
					
					isCalling[2] = false;
					isCalled[2] = true;
					checkCompleted();
				}
				
				@Override
				public void onFail(Exception ex) {
					
					// The error message is chosen by exception type, and the first match wins; the
					// unknown-loading message is the fallback. Cancelling the dialog finishes the
					// activity.
					String strMessage = getResources().getString(R.string.error_unknown_loading);
					if(ex instanceof SocketTimeoutException) {
						strMessage = getResources().getString(R.string.error_network_timeout);
					}else if(ex instanceof UnknownHostException) {
						strMessage = getResources().getString(R.string.error_no_network);
					}else if(ex instanceof SocketException) {
						strMessage = getResources().getString(R.string.error_network_timeout);
					}else if(ex instanceof HttpHostConnectException) {
						strMessage = getResources().getString(R.string.error_server_maintain);
					}
					showError("", strMessage, 
							new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								finish();
							}});
					
				}
			});
			
			isCalling[3] = true;
			rat.getPassport().getMEPoint(new BasicCallBack<Integer>() {
				@Override
				public void recivedData(Integer point) {
					
					intMyPoint = point;
					
					isCalling[3] = false;
					isCalled[3] = true;
					checkCompleted();
				}
				
				@Override
				public void onFail(Exception ex) {
					
					// Same exception-to-message mapping as the profile failure handler.
					String strMessage = getResources().getString(R.string.error_unknown_loading);
					if(ex instanceof SocketTimeoutException) {
						strMessage = getResources().getString(R.string.error_network_timeout);
					}else if(ex instanceof UnknownHostException) {
						strMessage = getResources().getString(R.string.error_no_network);
					}else if(ex instanceof SocketException) {
						strMessage = getResources().getString(R.string.error_network_timeout);
					}else if(ex instanceof HttpHostConnectException) {
						strMessage = getResources().getString(R.string.error_server_maintain);
					}
					showError("", strMessage, 
							new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								finish();
							}});
				}
			});
			
		}else{
			
			// When not logged in, both passport slots are marked done straight away and stale data
			// is cleared, so the header falls back to the login prompt.
			isCalling[2] = false;
			isCalled[2] = true;
			
			isCalling[3] = false;
			isCalled[3] = true;
			
			intMyPoint = null;
			myInfo = null;
			
			checkCompleted();
		}
		
	}
	
	/**
	 * Completion flags for the section-ad settings request; checkCompleted also requires
	 * isCalledSection.
	 */
	protected boolean isCallingSection = false;
	protected boolean isCalledSection = false;
	
	/**
	 * Each callback calls this method, so it can run several times; only the call made once every
	 * flag is set goes past the check.
	 */
	private void checkCompleted() {
		if(	isCalled[0] && 
				isCalled[1] && 
				isCalled[2] && 
				isCalled[3] && 
				isCalledSection) {
			
			dismissLoading();
				
				// The header update is posted to the shared handler rather than run inside the
				// callback itself.
				_Handler.post(new Runnable() {
					@Override
					public void run() {
						showSectionAD();
						
						// The profile is shown only when both the points and the user info
						// arrived; otherwise the login prompt is shown.
						if(intMyPoint!= null && myInfo != null) {
							llFBLogin.setVisibility(View.GONE);
							llUserProfile.setVisibility(View.VISIBLE);
							
							String strUrl = "getuserimage.image";
							if( !strUrl.toLowerCase().equals("http://") ) {
								strUrl = rat.getPassbook().getMPassportDomain()+"/java/mepassport/getuserimage.image";
							}
							// The user image is requested by user id as a query parameter;
							// fbprofilepic is shown until it loads.
							strUrl += "?uid=" + myInfo.strUserId;
							imageLoader.setDefaultImageResources(R.drawable.fbprofilepic);
							imageLoader.DisplayImage(strUrl, imgFBImage);
							
							// The contains check keeps the view from being registered twice for
							// recycling when this code runs again.
							if(!alImageViewNeedRecycle.contains(imgFBImage)) {
								alImageViewNeedRecycle.add(imgFBImage);
							}
							final String strUserName = myInfo.strName;
							
							if (_AbstractResourceTaker.ISDEBUG) {
								Log.d(this.getClass().getName(),
										"strUserName: " + myInfo.strName);
							}
							
							txtNickname.setText( strUserName );
							txtUserPoint.setText( intMyPoint.intValue() + "" );
							
						}else{
							llFBLogin.setVisibility(View.VISIBLE);
							llUserProfile.setVisibility(View.GONE);
							
							// The login screen is launched for a result, so a result code of 200
							// restarts this activity with the user logged in.
							llFBLogin.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									final Intent in = new Intent(_self, FBUserLoginActivity.class);
									startActivityForResult(in, REQUESTCODE_REDEEMACTIVITY);
								}
							});
						}
						
					}
				});
		}
	}
	
	
	/**
	 * Override that makes the inherited movie tab button toggle the drop-down header menu.
	 */
	@Override
	public void setUpMovieTab() {
		final View.OnClickListener oclHeaderMenu = new View.OnClickListener() {
        	boolean isAnim = false;
			@Override
			public void onClick(View view) {
				if(!isAnim) {
					if(llHeaderMenu.getVisibility() == View.GONE) {
							llHeaderMenu.setVisibility(View.VISIBLE);
					}else{
							llHeaderMenu.setVisibility(View.GONE);
					}
				}
				
			}
		};
		btnMovieTab.setOnClickListener(oclHeaderMenu);
	}
	
	/**
	 * Builds the two pages: index 0 is the offer list, index 1 is the redeem history.
	 */
	public class PagerAdapter extends FragmentPagerAdapter {
		
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}
 
		@Override
		public int getCount() {
			return 2;
		}
		
		@Override
		public Fragment getItem(int position) {
			
			// Any index other than 0 or 1 falls back to the offer list, although getCount limits
			// the pager to 2.
			return (position == 0) ? 
					new RedeemItemListFragment() : 
							(position == 1) ?
									new RedeemHistoryFragment() :
									new RedeemItemListFragment();
			
		}
	}
	/**
	 * Fetches section-ad settings; on success the values are copied into rat before the slot is
	 * marked done.
	 */
	protected void callingSetion() {
		isCallingSection = rat.getSectionADSourceTaker().getData(new BasicCallBack<Map<String, String>>() {
			@Override
			public void recivedData(Map<String, String> data) {
				// Both keys must hold decimal integers; otherwise Integer.valueOf throws inside
				// the callback.
				rat.intStartAt = Integer.valueOf(data.get("startat"));
				rat.intAdPerchage = Integer.valueOf(data.get("adperchage"));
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
	 * Uses the cached section-ad data; if none is cached, nothing is counted or shown.
	 */
	protected void showSectionAD() {
		java.util.Map<String, String> data = (Map<String, String>) rat.getSectionADSourceTaker().getCurrentData();
		if(data != null) {
			// The section index comes from the launching intent, or -1 when that extra is absent;
			// rat decides from its count whether an ad may show.
			rat.addSeciontADCount(getIntent().getIntExtra(ResourceTaker.SECTION_AD_MENU, -1));
			if( rat.canShowSeciontAD() ) {
				String strADSource = data.get("ADSOURCE");
				String strADParam = data.get("ADPARAM");
				if (_AbstractResourceTaker.ISDEBUG) {
					Log.d(this.getClass().getName(), "SectionADS: " + strADSource + " Param: " + strADParam);
				}
				
				// The source tag picks between two ad kinds; any other tag shows nothing.
				if("MTELAD".equals(strADSource)) {
					final CrazyADView crazyView = new CrazyADView(_self);
					crazyView.setADTaker(rat.getSectionCrazyADTaker());
					crazyView.initalAD();
					if (_AbstractResourceTaker.ISDEBUG) {
						Log.d(this.getClass().getName(), "Mtel Crazy AD: " + strADParam);
					}
				}else if("AMAZE".equals(strADSource)) {
					AmazeExtend.getAmazeInstance(this, strADParam).commitSectionAd("F");
					if (_AbstractResourceTaker.ISDEBUG) {
						Log.d(this.getClass().getName(), "Amaze Section AD: "  + "commitSectionAd(F): "+ strADParam);
					}
				}
			}
		}		
	}
}
