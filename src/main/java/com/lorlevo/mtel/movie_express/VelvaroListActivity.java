/*
 * Shows a list screen that starts up to seven background requests at once and builds its contents
 * only after every request has reported back. The requests are for a banner ad source, an ad list,
 * the item list, a point-action record, a section-ad configuration and, only when the user is
 * logged in, a profile and a point balance. Each callback sets its slot in the isCalling/isCalled
 * arrays and calls checkCompleted. That method posts the UI build to the handler once all slots
 * and the section flag are done. A successful login result restarts the activity so the profile
 * data is fetched again.
 */
package com.lorlevo.mtel.movie_express;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorlevo.mtel.movie_express.bean.VelvaroBean;
import com.evnevo.AndroidApp.AD.ADBean;
import com.evnevo.AndroidApp.AD.ADSourceTaker;
import com.evnevo.AndroidApp.AD.ADView;
import com.evnevo.AndroidApp.AD.AmazeExtend;
import com.evnevo.AndroidApp.AD.CrazyADView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.Bean.MyInfoBean;
import com.evnevo.AndroidApp.MtelPassport.Bean.PointActionBean;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.HttpHostConnectException;

public class VelvaroListActivity extends _AbstractActivityChild {

    //////////////////////////////////////////
    // Static
    //////////////////////////////////////////
    public static final int REQUESTCODE_ZAPPARLISTACTIVITY = 5000;

    //////////////////////////////////////////
    // Properties
    //////////////////////////////////////////
    protected PointActionBean pointActionInfo;
    /**
     * Index meaning, fixed by loadData: 0 ad source, 1 ad list, 2 item list, 3 point action, 4
     * profile, 5 point balance. isCalled[i] turns true when slot i has finished, whether it
     * succeeded or failed.
     */
    private boolean[] isCalling = {false, false, false, false, false, false};
    private boolean[] isCalled = {false, false, false, false, false, false};

    /**
     * Filled by the item-list callback and read by the adapter and the item click listener. It
     * stays null until that callback runs.
     */
    protected ArrayList<VelvaroBean> velvaroList;
    private ListView lstVelvaro;

    // ADView
    public ADView adView;

    // User profile views
    LinearLayout llFBLogin;
    /**
     * Exactly one of these two panels is made visible in checkCompleted: the profile panel when
     * both profile and points were loaded, otherwise the login panel.
     */
    LinearLayout llUserProfile;
    public ImageView imgFBImage;
    public TextView txtNickname;
    public TextView txtUserPoint;


    /**
     * Both stay null when the user is not logged in. checkCompleted needs both to be non-null
     * before it shows the profile panel.
     */
    public MyInfoBean myInfo = null;
    public Integer intMyPoint = null;

    /**
     * Track the section-ad configuration request, which callingSetion starts. isCalledSection is
     * an extra gate in checkCompleted beside the six slots.
     */
    protected boolean isCallingSection = false;
    protected boolean isCalledSection = false;


    //////////////////////////////////////////
    // Override Methods
    //////////////////////////////////////////
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 200 is treated as a successful login from FBUserLoginActivity.
        if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "onActivityResult " + requestCode + "/" + resultCode);
        if (resultCode == 200) {
            if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "onActivityResult FB Login Success");
            // Only the first four slots are checked. The restart is skipped while any of those
            // requests is still in flight, so a reply does not arrive after finish().
            if (!isCalling[0] && !isCalling[1] && !isCalling[2] && !isCalling[3]) {
                Intent intent = new Intent();
                intent.setClass(_self, VelvaroListActivity.class);
                // CLEAR_TOP plus finish() replaces this screen with a fresh instance, whose
                // onCreate runs loadData again and now sees the logged-in state.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which buildLayout calls, so the
        // order here matters.
        super.onCreate(savedInstanceState);

        // Remove title bar, Full Screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // Get Extra from Intent
        getIntent().getExtras();

        // Call build layout method to build the whole layout
        buildLayout();

        // Call loadData
        loadData();

        // EventLog
        rat.getLogTool().logItem("section", "zapparlist");
    }

    @Override
    public void onStart() {
        if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "onStart()");
        super.onStart();
        // adView is not null-checked here, unlike onPause. It relies on onCreate having already
        // run buildLayout.
        adView.startAD();
    }

    @Override
    protected void onPause() {
        if (adView != null) adView.pauseAD();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the ad first, then starts it again. checkCompleted also starts it once the ad
        // source has been switched.
        adView.resumeAD();
        adView.startAD();
    }

    @Override
    public void onDestroy() {
        // The ad view is destroyed before the superclass teardown, and the ad-source cache is
        // freed after it.
        adView.destroy();

        super.onDestroy();

        rat.getADSourceTaker().freeMemory();
    }

    //////////////////////////////////////////
    // Methods
    //////////////////////////////////////////
    private void buildLayout() {
        setContentView(R.layout.activity_zapparlist);
        adView = (ADView) findViewById(R.id.adView);
        // Gives the banner its ad list provider. The later switchADSource call chooses the source.
        adView.setADTaker(rat.getADTaker());

        // Click
        View vwViewMenu = findViewById(R.id.btnMenu);
        vwViewMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu();
            }
        });

        // FB login / user profile
        llFBLogin = (LinearLayout) findViewById(R.id.llFBLogin);
        llUserProfile = (LinearLayout) findViewById(R.id.llUserProfile);

        imgFBImage = (ImageView) findViewById(R.id.imgFBImage);
        txtNickname = (TextView) findViewById(R.id.txtNickname);
        txtUserPoint = (TextView) findViewById(R.id.txtUserPoint);
    }

    /**
     * Starts every request without waiting. The order of the replies does not matter, because each
     * reply only sets flags and calls checkCompleted.
     */
    private void loadData() {

        // Show loading
        showLoading(R.string.loading, R.string.loading_msg_downloadserver, null);

        // The section-ad request is started first. Its flag must also be set before the screen can
        // complete.
        callingSetion();

        // Query AD source
        isCalling[0] = rat.getADSourceTaker().getData(new BasicCallBack<Map<String, String>>() {

            @Override
            public void recivedData(Map<String, String> adinfo) {
                isCalling[0] = false;
                isCalled[0] = true;
                if (_AbstractResourceTaker.ISDEBUG)
                    Log.i(getClass().getName(), "ADSource: " + adinfo.get("ADSOURCE") +
                            " ID: " + adinfo.get("ADPARAM"));
                checkCompleted();
            }

            @Override
            public void onFail(Exception ex) {
                isCalling[0] = false;
                isCalled[0] = true;
                checkCompleted();
            }
        });

        // Query ADList
        isCalling[1] = rat.getADTaker().getData(new BasicCallBack<List<ADBean>>() {
            @Override
            public void recivedData(List<ADBean> adList) {
                isCalling[1] = false;
                isCalled[1] = true;
                checkCompleted();
            }

            @Override
            public void onFail(Exception ex) {
                isCalling[1] = false;
                isCalled[1] = true;
                checkCompleted();
            }
        });

        // Query getVelvaroList
        isCalling[2] = rat.getVelvaroTaker().getData(new BasicCallBack<ArrayList<VelvaroBean>>() {
            @Override
            public void recivedData(ArrayList<VelvaroBean> velvaroData) {
                isCalling[2] = false;
                isCalled[2] = true;
                // The list is stored before checkCompleted so that the adapter built there can
                // read it.
                velvaroList = velvaroData;
                checkCompleted();
            }

            @Override
            public void onFail(Exception ex) {
                // On failure this callback does not mark slot 2 as called. Instead it shows an
                // error dialog whose cancel finishes the activity.
                if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Velvaro fail", ex);
                // Starts from the generic error text. The first exception-type branch that matches
                // replaces it with a network-specific message.
                String strMessage = getResources().getString(R.string.error_unknown);
                if (ex instanceof SocketTimeoutException) {
                    strMessage = getResources().getString(R.string.error_network_timeout);
                } else if (ex instanceof UnknownHostException) {
                    strMessage = getResources().getString(R.string.error_no_network);
                } else if (ex instanceof SocketException) {
                    strMessage = getResources().getString(R.string.error_network_timeout);
                } else if (ex instanceof HttpHostConnectException) {
                    strMessage = getResources().getString(R.string.error_server_maintain);
                }
                showError("", strMessage, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface paramDialogInterface) {
                        finish();
                    }
                });
            }
        });


        // Fetches the point-action record for the key "ZAPPARPLAY2". The result drives the
        // point-gain text shown on each row.
        isCalling[3] = rat.getPointActionTaker().getData("ZAPPARPLAY2", new BasicCallBack<PointActionBean>() {
            @Override
            public void recivedData(PointActionBean info) {
                isCalling[3] = false;
                isCalled[3] = true;
                pointActionInfo = info;
                checkCompleted();
            }

            @Override
            public void onFail(Exception ex) {
                isCalling[3] = false;
                isCalled[3] = true;
                checkCompleted();
            }
        });

        // Query MTel Passport Point
        if (rat.getPassport().isMPassportLogin() && rat.getFacebookPlug().isSessionValid()) {

            // Get My Info
            isCalling[4] = true;
            rat.getPassport().getMyProfile(new BasicCallBack<MyInfoBean>() {

                @Override
                public void recivedData(MyInfoBean info) {
                    if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "My Info got: " + ((info != null) ? "not null" : "null"));
                    myInfo = info;

                    isCalling[4] = false;
                    isCalled[4] = true;
                    checkCompleted();
                }

                @Override
                public void onFail(Exception ex) {
                    // Same error mapping as the item list, but the default is the loading-specific
                    // unknown-error text. Cancelling the dialog finishes the activity.
                    String strMessage = getResources().getString(R.string.error_unknown_loading);
                    if (ex instanceof SocketTimeoutException) {
                        strMessage = getResources().getString(R.string.error_network_timeout);
                    } else if (ex instanceof UnknownHostException) {
                        strMessage = getResources().getString(R.string.error_no_network);
                    } else if (ex instanceof SocketException) {
                        strMessage = getResources().getString(R.string.error_network_timeout);
                    } else if (ex instanceof HttpHostConnectException) {
                        strMessage = getResources().getString(R.string.error_server_maintain);
                    }
                    showError("", strMessage, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface paramDialogInterface) {
                            finish();
                        }
                    });
                }
            });

            // Get MEPoint
            isCalling[5] = true;
            // Runs alongside the profile request. Both must finish before the screen completes,
            // and a null balance keeps the login panel showing.
            rat.getPassport().getMEPoint(new BasicCallBack<Integer>() {
                @Override
                public void recivedData(Integer intPoint) {
                    intMyPoint = intPoint;

                    isCalling[5] = false;
                    isCalled[5] = true;
                    checkCompleted();
                }

                @Override
                public void onFail(Exception ex) {
                    String strMessage = getResources().getString(R.string.error_unknown_loading);
                    if (ex instanceof SocketTimeoutException) {
                        strMessage = getResources().getString(R.string.error_network_timeout);
                    } else if (ex instanceof UnknownHostException) {
                        strMessage = getResources().getString(R.string.error_no_network);
                    } else if (ex instanceof SocketException) {
                        strMessage = getResources().getString(R.string.error_network_timeout);
                    } else if (ex instanceof HttpHostConnectException) {
                        strMessage = getResources().getString(R.string.error_server_maintain);
                    }
                    showError("", strMessage, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface paramDialogInterface) {
                            finish();
                        }
                    });
                }
            });
        } else {
            // Not Login, Reset Flag
            isCalling[4] = false;
            isCalled[4] = true;
            isCalling[5] = false;
            isCalled[5] = true;

            intMyPoint = null;
            myInfo = null;
            checkCompleted();
        }
    }


    /***
     * Check is completed or not
     */
    private void checkCompleted() {
        // Every callback calls this, and it does nothing until the last one has arrived. Example:
        // when the user is not logged in, slots 4 and 5 are already true, so completion waits on
        // slots 0 to 3 and the section flag.
        if (isCalled[0] && isCalled[1] && isCalled[2] && isCalled[3] && isCalled[4] && isCalled[5]
                && isCalledSection) {
            // The UI work is posted to the activity's handler instead of running inside whichever
            // callback happened to finish last.
            _Handler.post(new Runnable() {
                @Override
                public void run() {
                    // Flurry event
                    FlurryAgent.logEvent("Zapper List");

                    // The section ad is handled before the banner. It reads the cached section
                    // configuration stored by callingSetion's request.
                    showSectionAD();

                    ADSourceTaker adsTaker = rat.getADSourceTaker();
                    // Reads the cached ad-source result. If none was stored, for example because
                    // the lookup failed, the fixed MTELAD source and parameter below are used.
                    Map<String, String> adData = (Map<String, String>) adsTaker.getCurrentData();
                    if (adData != null) {
                        adView.switchADSource(getParentActivity(),
                                adData.get("ADSOURCE"),
                                adData.get("ADPARAM"));
                    } else {
                        adView.switchADSource(getParentActivity(),
                                "MTELAD",
                                "YOUR_MTELAD_APP_ID");
                    }

                    adView.startAD();

                    // Velvaro List
                    lstVelvaro = (ListView) findViewById(R.id.listVelvaro);
                    // The adapter is created only here, after the item list has arrived. getCount
                    // would fail if the list were still null.
                    lstVelvaro.setAdapter(new BaseAdapter() {

                        // Holds its own reference to the list captured at creation time. It is
                        // refreshed only in notifyDataSetChanged below.
                        private ArrayList<VelvaroBean> velvaroList = VelvaroListActivity.this.velvaroList;

                        @Override
                        public int getCount() {
                            return velvaroList.size();
                        }

                        @Override
                        public Object getItem(int position) {
                            // Returns the position rather than the bean. The click listener reads
                            // the list directly instead of calling getItem.
                            return position;
                        }

                        @Override
                        public long getItemId(int position) {
                            return position;
                        }

                        @Override
                        public void notifyDataSetChanged() {
                            if (_AbstractResourceTaker.ISDEBUG)
                                Log.i(getClass().getName(), "notifyDataSetChanged rankingList=" + velvaroList.size());
                            velvaroList = VelvaroListActivity.this.velvaroList;
                            super.notifyDataSetChanged();
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // Reuses a recycled row when the ListView supplies one. A new row is
                            // inflated only when convertView is null.
                            View view = (View) convertView;
                            if (view == null)
                                view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                                        R.layout.listitem_zapparlist, null);
                            VelvaroBean velvaroBean = velvaroList.get(position);

                            ImageView velvaroIconImage = (ImageView) view.findViewById(R.id.imgVelvaroIcon);

                            TextView txtVelvaro = (TextView) view.findViewById(R.id.txtVelvaroItemName);
                            // Picks the name by the current language code. zh_TW uses the
                            // traditional name, zh_CN the simplified name, and en_US and every
                            // other code fall back to the English name.
                            if (rat.getCurrentLang().equals("zh_TW")) {
                                txtVelvaro.setText(velvaroBean.strName_cht);
                            } else if (rat.getCurrentLang().equals("zh_CN")) {
                                txtVelvaro.setText(velvaroBean.strName_chs);
                            } else if (rat.getCurrentLang().equals("en_US")) {
                                txtVelvaro.setText(velvaroBean.strName_eng);
                            } else {
                                txtVelvaro.setText(velvaroBean.strName_eng);
                            }

                            // Show point gain
                            TextView txtMPPointGain = (TextView) view.findViewById(R.id.txtMEPointGain);
                            // The same point-gain value appears on every row. It is blank when the
                            // point-action request failed or returned null.
                            if (pointActionInfo != null) {
                                txtMPPointGain.setText(getResources().getString(R.string.txtMEPointGain) + ": " + pointActionInfo.intPointAdd);
                            } else {
                                txtMPPointGain.setText("");
                            }

                            // Load Image to ImageView
                            imageLoader.setImageFadeIn(false);
                            imageLoader.setDefaultImageResources(R.drawable.ic_launcher);
                            imageLoader.loadImage(velvaroBean.strImageIconUrl, velvaroIconImage);
                            // Each icon view is recorded only once, even though getView runs again
                            // for recycled rows.
                            if (!alImageViewNeedRecycle.contains(velvaroIconImage))
                                alImageViewNeedRecycle.add(velvaroIconImage);


                            return view;

                        }

                    });

                    lstVelvaro.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int position, long paramLong) {
                            // Reads the activity's current list field, not the adapter's captured
                            // copy. The selected item's id is passed to the detail screen as
                            // SHOWID.
                            VelvaroBean velvaroBean = velvaroList.get(position);
                            Intent in = new Intent(getParentActivity(), VelvaroDetailActivity.class);
                            in.putExtra("SHOWID", velvaroBean.strId);
                            runIntent(in);
                        }
                    });

                    // The profile panel needs both the profile and the balance. If either is
                    // missing, the login panel is shown.
                    if (intMyPoint != null && myInfo != null) {
                        llFBLogin.setVisibility(View.GONE);
                        llUserProfile.setVisibility(View.VISIBLE);

                        String strUrl = ("getuserimage.image".toLowerCase().equals("http://")) ? "getuserimage.image" : rat.getPassbook().getMPassportDomain() + "/java/mepassport/getuserimage.image";
                        strUrl += "?uid=" + myInfo.strUserId;
                        imageLoader.setDefaultImageResources(R.drawable.fbprofilepic);
                        imageLoader.DisplayImage(strUrl, imgFBImage);

                        String strUserName = myInfo.strName;
                        if (_AbstractResourceTaker.ISDEBUG)
                            Log.d(getClass().getName(), "strUserName: " + myInfo.strName);
                        txtNickname.setText(strUserName);

                        // Set User Point
                        txtUserPoint.setText(intMyPoint + "");
                    } else {
                        llFBLogin.setVisibility(View.VISIBLE);
                        llUserProfile.setVisibility(View.GONE);

                        llFBLogin.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent in = new Intent(_self, FBUserLoginActivity.class);
                                // The request code is sent here, but onActivityResult decides only
                                // on the result code.
                                startActivityForResult(in, REQUESTCODE_ZAPPARLISTACTIVITY);
                            }
                        });
                    }

                    // The loading dialog closes last, once the list, ads and profile panel are in
                    // place.
                    dismissLoading();
                }
            });
        }

    }

    /**
     * Starts the section-ad configuration request. Success or failure sets isCalledSection and
     * calls checkCompleted, so the screen completes either way.
     */
    protected void callingSetion() {
        isCallingSection = rat.getSectionADSourceTaker().getData(new BasicCallBack<Map<String, String>>() {
            @Override
            public void recivedData(Map<String, String> strings) {
                // Integer.valueOf throws NumberFormatException if "startat" or "adperchage" is
                // missing or not numeric, and the flags below are then not set.
                rat.intStartAt = Integer
                        .valueOf(strings.get("startat"));
                rat.intAdPerchage = Integer
                        .valueOf(strings.get("adperchage"));

                isCallingSection = false;
                isCalledSection = true;
                checkCompleted();
            }

            @Override
            public void onFail(Exception e) {
                // The error is recorded on rat before the request is marked done.
                rat.setLastError(e);
                isCallingSection = false;
                isCalledSection = true;
                checkCompleted();
            }
        });
    }

    /**
     * Does nothing when no section configuration is cached. Otherwise it adds to the section count
     * and may show a section ad, depending on canShowSeciontAD.
     */
    protected void showSectionAD() {
        // Section AD
        Map<String, String> sectionADMap = (Map<String, String>) rat
                .getSectionADSourceTaker().getCurrentData();
        if (sectionADMap == null)
            return;
        // Passes the menu id from the launching intent, or -1 when that extra is absent.
        rat.addSeciontADCount(getIntent().getIntExtra(
                ResourceTaker.SECTION_AD_MENU, -1));
        if (rat.canShowSeciontAD()) {
            String strADSource = sectionADMap
                    .get("ADSOURCE");
            String strADParam = sectionADMap
                    .get("ADPARAM");
            if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "SectionADS: "
                    + strADSource + " Param: " + strADParam);
            // Two sources are handled. MTELAD builds and initialises a CrazyADView, and AMAZE
            // commits a section ad with "F". Any other source value shows nothing.
            if ("MTELAD"
                    .equals(strADSource)) {
                CrazyADView crazyView = new CrazyADView(_self);
                crazyView.setADTaker(rat.getSectionCrazyADTaker());
                crazyView.initalAD();
                if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Mtel Crazy AD: "
                        + strADParam);
            } else if ("AMAZE"
                    .equals(strADSource)) {
                AmazeExtend.getAmazeInstance(VelvaroListActivity.this, strADParam).commitSectionAd("F");
                if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(),
                        "Amaze Section AD: commitSectionAd(F): "
                                + strADParam);
            }
        }
    }
}
