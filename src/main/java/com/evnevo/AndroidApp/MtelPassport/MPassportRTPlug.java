/*
 * Talks to a remote passport service over HTTP. It keeps a session token in the app settings and
 * signs in by fetching the Facebook profile of the current user and posting it to the login
 * endpoint. Each endpoint method fills a parameter map, adds an encrypted token, and hands the map
 * to callAPI or callMPPostAPI. Those helpers start one thread per request, parse the XML reply
 * with QuickReaderJDOM, and report through BasicCallBack; a reply whose itemsInfo.status is
 * present and not "OK" counts as a failure. The AES key is built from a minute timestamp (tm), so
 * every value encrypted for one request must use the same strTM and encryptor. Methods that use
 * addTokenParameter need a token first; without one, NotLoginException goes to the caller's
 * onFail.
 */
package com.evnevo.AndroidApp.MtelPassport;

import android.app.Activity;
import android.util.Log;

import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.Cache.GetCacheDir;
import com.evnevo.AndroidApp.FB.Bean.MyInfoBean;
import com.evnevo.AndroidApp.FB.Taker.MyFriendListTaker;
import com.evnevo.AndroidApp.FB.Taker.MyInfoTaker;
import com.evnevo.AndroidApp.FB._InterfaceFacebookRT;
import com.evnevo.AndroidApp.MtelPassport.Bean.ActivityBeanList;
import com.evnevo.AndroidApp.MtelPassport.Bean.BasicUserInfoBean;
import com.evnevo.AndroidApp.MtelPassport.Bean.FindUserBean;
import com.evnevo.AndroidApp.MtelPassport.Bean.FriendBean;
import com.evnevo.AndroidApp.MtelPassport.Bean.LatestActivityBeanList;
import com.evnevo.AndroidApp.MtelPassport.Bean.LikeBean;
import com.evnevo.AndroidApp.MtelPassport.Bean.RedeemItemBean;
import com.evnevo.AndroidApp.MtelPassport.Bean.ReplyActionBean;
import com.evnevo.AndroidApp.MtelPassport.Bean.UserInfoBean;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.AndroidApp._InterfaceRTPlugin;
import com.evnevo.Tools.Net.NetUtil;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.Tools.XML._AbstractSubData;
import com.evnevo.Tools.encrypt.AesEcbEncrypt;
import com.evnevo.Tools.encrypt.ExcryptException;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * Implements both the generic plugin interface and the passport interface, so the hosting resource
 * taker can drive it. All session state lives in the instance fields below and is shared by every
 * request thread this class starts.
 */
public class MPassportRTPlug implements _InterfaceRTPlugin, _InterfaceMPassportRT {

    /**
     * Copied once, at class initialisation, from the resource taker's debug flag; it gates logging
     * in the token helpers.
     */
    protected static boolean ISDEBUG = _AbstractResourceTaker.ISDEBUG;

    private static final String TAG = "MPassportRTPlug";

    /**
     * Resource taker that supplies persistent settings, the common query string appended to every
     * endpoint path, and the Android context used to find the cache folder.
     */
    protected _AbstractResourceTaker rat = null;

    /**
     * Application id given to the constructor; it is part of the settings key, so each app id
     * keeps its own saved token.
     */
    protected String strMPassportAppId = null;
    /**
     * Session token; null means logged out, and isMPassportLogin and getAccessToken both test
     * exactly this. Only the token is persisted; username and UID are kept in memory and are
     * refilled by login or getMyProfile.
     */
    protected String strMPassportToken = null;
    protected String strMPassportUsername = null;
    protected String strMPassportUID = null;

    /**
     * Set when a login starts. It is cleared only when fetching the Facebook profile fails.
     */
    protected boolean bnLogining = false;

    /**
     * Prefix of the settings key. With app id "abc" the key is "MEPPTOKEN_abc"; the constructor,
     * setAccessToken and mpassportLogout must all build the same key.
     */
    private static final String PREFS_SETTING_MPASSPORTTOKEN_PREFIX = "MEPPTOKEN";

    /**
     * Every relative endpoint name is appended to the domain plus this path inside callAPI and
     * callMPPostAPI.
     */
    public static final String HTTPAPI_BASEPATH = "/java/mepassport/";
    /**
     * Only the first entry is ever read, through getMPassportDomain.
     */
    public static final String[] HTTPAPI_DOMAIN = new String[]{"https://service.example"};

    /**
     * Endpoint names, relative to the domain and base path. Callers append "?" and the common
     * parameters to them before passing them to callAPI or callMPPostAPI.
     */
    public static final String HTTPAPI_LOGINFBAPI = "loginfb.api";
    public static final String HTTPAPI_LOGINWBAPI = "loginwb.api";
    public static final String HTTPAPI_GETPROFILEAPI = "getprofile.api";

    public static final String HTTPAPI_GETLATESTACTIVITYAPI = "getlatestactivity.api";
    public static final String HTTPAPI_UPDATEPOSITIONAPI = "updateposition.api";
    public static final String HTTPAPI_FINDUSERAPI = "finduser.api";
    public static final String HTTPAPI_INVITEFRIENDAPI = "invitefriend.api";
    public static final String HTTPAPI_GETUSERPROFILEAPI = "getuserprofile.api";

    public static final String HTTPAPI_GETFRIENDLISTAPI = "getfriendlist.api";
    public static final String HTTPAPI_GETQRLINKAPI = "getqrlink.api";
    public static final String HTTPAPI_REPLYQRLINKAPI = "replyqrlink.api";

    public static final String HTTPAPI_ADDFOLLOWERAPI = "addfollower.api";
    public static final String HTTPAPI_DELETEFOLLOWERAPI = "deletefollower.api";
    public static final String HTTPAPI_SYNCFRIENDAPI = "syncfriend.api";
    public static final String HTTPAPI_DELETEFRIENDAPI = "deletefriend.api";

    public static final String HTTPAPI_LIKEAPI = "like.api";
    public static final String HTTPAPI_UNLIKEAPI = "unlike.api";
    public static final String HTTPAPI_GETLIKEAPI = "getlike.api";
    public static final String HTTPAPI_GETUSERLIKEDSHOWLIST = "getuserlikeshow.api";

    public static final String HTTPAPI_REDEEMLISTAPI = "redeemlist.api";
    public static final String HTTPAPI_REDEEMAPI = "redeem.api";
    public static final String HTTPAPI_USEREDEEMAPI = "useredeem.api";

    /**
     * Point endpoints. doPointAction and doPointActionWKey send the same parameters and differ
     * only in which of the two addpointaction names they call.
     */
    public static final String HTTPAPI_GETPOINTAPI = "getpoint.api";
    public static final String HTTPAPI_ADDPOINTACTIONAPI = "addpointaction.api";
    public static final String HTTPAPI_ADDPOINTACTION2API = "addpointaction2.api";
    public static final String HTTPAPI_ADDPOINTACTIONFORSONY = "addpointactionforsony2014.api";
    public static final String HTTPAPI_GETPOINTACTIONDETAILAPI = "getpointactiondetail.api";
    public static final String HTTPAPI_GETUSERACTIVITYAPI = "getuseractivity.api";
    public static final String HTTPAPI_SUBMITSTATUSAPI = "submitstatus.api";
    public static final String HTTPAPI_REQUESTOPERATIONAPI = "requestoperation.api";
    public static final String HTTPAPI_GETUSERIMAGE = "getuserimage.image";

    public static final String HTTPAPI_GETUSERPASSBOOKAPI = "getuserpassbook.api";

    /**
     * Restores any token saved under this app id, so a user who logged in before is treated as
     * logged in straight away. UID and username stay null until getMyProfile or a fresh login sets
     * them.
     */
    public MPassportRTPlug(_AbstractResourceTaker rt, String strMeppAppId) {
        this.rat = rt;

        this.strMPassportAppId = strMeppAppId;
        strMPassportToken = rt.getSetting(PREFS_SETTING_MPASSPORTTOKEN_PREFIX + "_" + strMeppAppId, null);
    }

    @Override
    public String getMPassportDomain() {
        // Always the first domain; callAPI and callMPPostAPI build every relative URL from this
        // value.
        return HTTPAPI_DOMAIN[0];
    }

    @Override
    public int getMPassportAPITimeout() {
        // Both request helpers pass this shared timeout to NetUtil for each call.
        return _AbstractResourceTaker.HTTP_TIMEOUT;
    }

    /**
     * Turns a missing session into a checked exception. Every token helper calls this, and the
     * endpoint methods catch the exception and forward it to their caller's onFail.
     */
    public String getAccessToken() throws NotLoginException {
        if (strMPassportToken == null) {
            throw new NotLoginException();
        }
        return strMPassportToken;
    }

    /**
     * Updates memory and settings together, so a restart of the app still sees this token. Passing
     * null stores null, which the constructor then reads back as logged out.
     */
    public void setAccessToken(String token) {
        strMPassportToken = token;
        rat.setSetting(PREFS_SETTING_MPASSPORTTOKEN_PREFIX + "_" + strMPassportAppId,
                strMPassportToken);
    }

    @Override
    public boolean isMPassportLogin() {
        // Checks the in-memory token only. It is true right after construction when a token was
        // saved, even before any request has been made in this run.
        return (strMPassportToken != null);
    }

    @Override
    public String getTokenParameter() throws NotLoginException {
        // Builds a minute-precision stamp in GMT+08:00. At 09:05 local time the stamp ends in
        // "0905" after the yyMMdd part. The same stamp is sent as tm and goes into the key, so the
        // receiving side can rebuild the key from tm.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String strTM = sdf.format(new Date());
        // The key bytes are a fixed prefix followed by the stamp, so the key changes every minute.
        // They use the platform default charset, which is harmless here because the key text is
        // plain digits and letters.
        AesEcbEncrypt enc = new AesEcbEncrypt(("MTPPP1" + strTM).getBytes());

        String s;
        try {
            // Returns a ready query fragment, "token=<url-encoded ciphertext>&tm=<stamp>". The
            // ciphertext is URL-encoded because it is placed straight into a query string.
            s = "token=" +
                    URLEncoder.encode(enc.encrypt(getAccessToken())) +
                    "&tm=" + strTM;
        } catch (ExcryptException ex) {
            if (ISDEBUG) {
                Log.d(getClass().getName(),
                        "Cannot build token parameter!",
                        ex);
            }
            // When encryption fails, a tokenerror fragment carrying the exception text is returned
            // instead of throwing. If there is no token at all, NotLoginException still propagates
            // from getAccessToken.
            s = "tokenerror=" +
                    URLEncoder.encode(ex.toString());
        }
        return s;
    }

    @Override
    public void addTokenParameter(Map mpParameter) throws NotLoginException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String strTM = sdf.format(new Date());
        AesEcbEncrypt enc = new AesEcbEncrypt(("MTPPP1" + strTM).getBytes());

        addTokenParameter(mpParameter, strTM, enc);
    }

    /**
     * Use this overload when other values in the same request are encrypted, so that everything
     * shares one strTM and one key. updatePosition, inviteFriend, doPointAction and submitStatus
     * follow this pattern.
     */
    public void addTokenParameter(Map mpParameter,String strTM,AesEcbEncrypt enc) throws NotLoginException {
        try {
            mpParameter.put("token",
                    enc.encrypt(getAccessToken()));
            mpParameter.put("tm",
                    strTM);
        } catch (ExcryptException ex) {
            if (ISDEBUG) {
                Log.d(getClass().getName(),
                        "Cannot build token parameter!",
                        ex);
            }
            // On an encryption error neither token nor tm is added; only tokenerror is put in the
            // map, and the request is still sent by the caller.
            mpParameter.put("tokenerror",
                    ex.toString());
        }
    }

    /**
     * For endpoints that work both with and without a session: isLike, isLikeById,
     * getUserLikedShowList, getRedeemItemList and getUserActivity.
     */
    public void addTokenParameterOptional(Map mpParameter) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String strTM = sdf.format(new Date());
        AesEcbEncrypt enc = new AesEcbEncrypt(("MTPPP1" + strTM).getBytes());

        addTokenParameterOptional(mpParameter, strTM, enc);
    }
    /**
     * Never throws when logged out: NotLoginException is swallowed, so the request goes out
     * without a token.
     */
    public void addTokenParameterOptional(Map mpParameter,String strTM,AesEcbEncrypt enc) {
        try {
            mpParameter.put("token",
                    enc.encrypt(getAccessToken()));
        } catch (NotLoginException ex) {

        } catch (ExcryptException ex) {
            if (ISDEBUG) {
                Log.d(getClass().getName(),
                        "Cannot build token parameter!",
                        ex);
            }
            mpParameter.put("tokenerror",
                    ex.toString());
        }

        // tm is added on every path, including the logged-out and error paths, so the request
        // always carries the stamp.
        mpParameter.put("tm", strTM);
    }

    /**
     * Same format and time zone as the token helpers. Pair it with getAesEcbEncrypt so that values
     * encrypted together share one stamp.
     */
    public String getTM(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return sdf.format(new Date());
    }
    /**
     * Builds the encryptor for a given stamp. Calling it again with the same strTM gives the same
     * key, which requestOperation relies on when it encrypts rid.
     */
    public AesEcbEncrypt getAesEcbEncrypt(String strTM){
        return new AesEcbEncrypt(("MTPPP1" + strTM).getBytes());
    }

    @Override
    public void mpassportLogin(Activity activity, _InterfaceFacebookRT facebookPluginObj) {
        if (_AbstractResourceTaker.ISDEBUG) {
            Log.d(getClass().getName(), "mpassportLogin: bnLogining:" + bnLogining);
        }
        if (bnLogining) {
        }
        // The flag is raised whatever its previous value was, so a second call also proceeds.
        bnLogining = true;

        MyInfoTaker myInfoTaker = new MyInfoTaker(rat, facebookPluginObj);
        mpassporLogin(activity, facebookPluginObj, myInfoTaker);
    }

    /**
     * Split out so a caller can supply its own MyInfoTaker. The profile fetch is asynchronous; on
     * success loginWithFacebook posts the profile to the login endpoint.
     */
    public void mpassporLogin(Activity activity, _InterfaceFacebookRT facebookPluginObj,
                              MyInfoTaker myInfoTaker) {
        if (_AbstractResourceTaker.ISDEBUG) {
            Log.d(getClass().getName(), "mpassportLogin myInfoTaker.getData");
        }
        myInfoTaker.getData(new BasicCallBack<MyInfoBean>() {
            @Override
            public void recivedData(MyInfoBean myInfo) {
                if (_AbstractResourceTaker.ISDEBUG) {
                    Log.d(getClass().getName(), "mpassportLogin myInfoTaker got");
                }

                loginWithFacebook(myInfo);
            }

            @Override
            public void onFail(Exception ex) {
                // Only this path clears bnLogining. Listeners learn of the failure through
                // onLoginError.
                bnLogining = false;
                MPassportSessionEvents.onLoginError(MPassportRTPlug.this, ex);
            }
        });
    }

    @Override
    public void mpassportLogout() {
        strMPassportToken = null;
        strMPassportUID = null;
        strMPassportUsername = null;
        rat.setSetting(PREFS_SETTING_MPASSPORTTOKEN_PREFIX + "_" + strMPassportAppId,
                strMPassportToken);
        MPassportSessionEvents.onLogoutBegin(this);
        MPassportSessionEvents.onLogoutFinish(this);
    }

    /**
     * Runs on the callback thread of MyInfoTaker and blocks it while the profile picture
     * downloads. It then posts the profile as multipart data. No token is sent, because this call
     * is what obtains one. The returned value is always null; the outcome is reported only through
     * MPassportSessionEvents.
     */
    private String loginWithFacebook(MyInfoBean infoBean) {
        if (_AbstractResourceTaker.ISDEBUG) {
            Log.d(getClass().getName(), "mpassportLogin loginWithFacebook");
        }

        File fleTempImageFile = null;

        // Cache folder under external cache plus "/temp/", created if missing. The picture always
        // goes to the same file name there, so each login overwrites the previous one.
        final File fleTempPath = getTempFolder();

        try {

            if (fleTempPath != null) {
                fleTempImageFile = new File(fleTempPath + "/tempfacebookimage.jpg");
            } else {
                fleTempImageFile = File.createTempFile("Image", ".jpg");
            }
            // Blocking download with a 20-second timeout. An IOException here skips the request
            // and goes to onLoginError through the outer catch.
            NetUtil.downloadFile("https://graph.facebook.com/" + infoBean.strId + "/picture?type=square",
                    fleTempImageFile,
                    20000);

            if (_AbstractResourceTaker.ISDEBUG) {
                Log.d("MPassportRTPlug", "facebook profile pic downloaded.");
            }

            // One stamp and one key serve every encrypted field below; tm is sent in the query map
            // so the matching key can be rebuilt from it.
            SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            String strTM = sdf.format(new Date());
            AesEcbEncrypt enc = new AesEcbEncrypt(("MTPPP1" + strTM).getBytes());

            Map mpParameter = new HashMap();
            mpParameter.put("tm", strTM);
            Map mpPostParameter = new HashMap();
            // The id and name are encrypted from UTF-8 bytes. The email uses the single-argument
            // encrypt, which takes no charset.
            mpPostParameter.put("fbid",
                    enc.encrypt(infoBean.strId, "UTF-8"));

            String strUsername = enc.encrypt(infoBean.strName, "UTF-8");
            mpPostParameter.put("nm",
                    strUsername);

            if (infoBean.strEMail != null) {
                mpPostParameter.put("em",
                        enc.encrypt(infoBean.strEMail));
            }
            // The gender code is sent only when the profile has one. "male" in any letter case
            // becomes "M"; every other value, for example "female" or "custom", becomes "W".
            if (infoBean.strGender != null) {
                if (infoBean.strGender.equalsIgnoreCase("male")) {
                    mpPostParameter.put("gd",
                            "M");
                } else {
                    mpPostParameter.put("gd",
                            "W");
                }
            }

            // The picture goes as a multipart part named "image" with a JPEG content type.
            if(fleTempImageFile != null){
                NetUtil.MultipartFile mpf = new NetUtil.MultipartFile("image/jpeg", fleTempImageFile);
                mpPostParameter.put("image", mpf);
            }

            final File file = fleTempImageFile;
            // The multipart helper is used so that the picture part is sent together with the
            // encrypted fields.
            callMPPostAPI(HTTPAPI_LOGINFBAPI + "?" + rat.getCommonParameter(),
                    mpParameter,
                    mpPostParameter,
                    new BasicCallBack<_AbstractSubData>() {
                        @Override
                        public void recivedData(_AbstractSubData response) {

                            // Reads the new session from itemsInfo. setAccessToken persists the
                            // token; setUID keeps the UID in memory only.
                            String token = response.getTagText("itemsInfo.token");
                            String uid = response.getTagText("itemsInfo.uid");

                            if (_AbstractResourceTaker.ISDEBUG) {
                                Log.d("MPassportRTPlug", "loginfb success");
                            }

                            setAccessToken(token);
                            setUID(uid);

                            // Listeners are told of success only after the token is stored, so
                            // they can call token-based methods straight away.
                            MPassportSessionEvents.onLoginSuccess(MPassportRTPlug.this);

                            try {
                                file.delete();
                            } catch (Exception ex) {
                                file.delete();
                            }

                            // Records a LOGIN point action right after sign-in. Its result is
                            // ignored, so a failure here does not affect the login outcome.
                            doPointAction("LOGIN", "", "", "", new BasicCallBack<Boolean>() {
                                @Override
                                public void recivedData(Boolean value) {
                                }

                                @Override
                                public void onFail(Exception ex) {
                                }
                            });
                        }

                        @Override
                        public void onFail(Exception ex) {
                            if (_AbstractResourceTaker.ISDEBUG) {
                                Log.d("MPassportRTPlug", "loginfb fail: "
                                        + ex);
                            }
                            // Server errors (non-OK status) and network or parse failures both end
                            // here as a login error.
                            MPassportSessionEvents.onLoginError(MPassportRTPlug.this, ex);
                        }
                    });

        } catch (IOException ex) {
            MPassportSessionEvents.onLoginError(this, ex);
        } catch (ExcryptException ex) {
            MPassportSessionEvents.onLoginError(this, ex);
        }

        return null;
    }

    @Override
    public void getMyProfile(final BasicCallBack<com.evnevo.AndroidApp.MtelPassport.Bean.MyInfoBean> bc) {

        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);

            callAPI(HTTPAPI_GETPROFILEAPI + "?" + rat.getCommonParameter(),
                    mpParameter,
                    null,
                    new BasicCallBack<_AbstractSubData>() {
                        @Override
                        public void recivedData(_AbstractSubData rt) {

                            try {
                                // When the reply holds several user items, the last one wins. When
                                // it holds none, ratBean stays null, the field read below throws,
                                // and the catch reports that through onFail.
                                List<_AbstractSubData> sdl = rt.getItems("items", "user");
                                com.evnevo.AndroidApp.MtelPassport.Bean.MyInfoBean ratBean = null;

                                for (_AbstractSubData sd : sdl) {
                                    ratBean = new com.evnevo.AndroidApp.MtelPassport.Bean.MyInfoBean(sd);
                                }

                                // Username and UID are updated before the caller is notified, so
                                // getUsername and getUID already hold the new values inside the
                                // caller's callback.
                                setUsername(ratBean.strName);
                                setUID(ratBean.strUserId);

                                bc.recivedData(ratBean);
                            } catch (Exception ex) {
                                bc.onFail(ex);
                            }
                        }

                        @Override
                        public void onFail(Exception ex) {
                            bc.onFail(ex);
                        }
                    });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }


    @Override
    public void getLatestActivity(BasicCallBack<LatestActivityBeanList> bc) {
        getLatestActivity(null, bc);
    }

    /**
     * Fetches the activity feed. strDateBefore is sent as db exactly as given, and only when it is
     * non-null and non-empty. The reply is handed whole to LatestActivityBeanList.
     */
    public void getLatestActivity(String strDateBefore, final BasicCallBack<LatestActivityBeanList> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);

            if (strDateBefore != null && !strDateBefore.equals("")) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                mpParameter.put("db", strDateBefore);
            }

            callAPI(HTTPAPI_GETLATESTACTIVITYAPI + "?" + rat.getCommonParameter(),
                    mpParameter,
                    null,
                    new BasicCallBack<_AbstractSubData>() {
                        @Override
                        public void recivedData(_AbstractSubData rt) {
                            try {
                                LatestActivityBeanList friendData = new LatestActivityBeanList(rt);
                                bc.recivedData(friendData);
                            } catch (Exception ex) {
                                bc.onFail(ex);
                            }
                        }

                        @Override
                        public void onFail(Exception ex) {
                            bc.onFail(ex);
                        }
                    });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    @Override
    public void updatePosition(double ftLat, double ftLon, final BasicCallBack<Boolean> bc) {
        try {
            Map mpParameter = new HashMap();

            String strTM = getTM();
            AesEcbEncrypt enc = getAesEcbEncrypt(strTM);
            mpParameter.put("lat", enc.encrypt(new DecimalFormat("#0.0#").format(ftLat)));
            mpParameter.put("lon", enc.encrypt(new DecimalFormat("#0.0#").format(ftLon)));
            addTokenParameter(mpParameter,strTM,enc);

            callAPI(HTTPAPI_UPDATEPOSITIONAPI + "?" + rat.getCommonParameter(),
                    mpParameter,
                    null,
                    new BasicCallBack<_AbstractSubData>() {
                        @Override
                        public void recivedData(_AbstractSubData response) {
                            // The reply body is not read: any reply with status OK or no status
                            // counts as success.
                            bc.recivedData(new Boolean(true));
                        }

                        @Override
                        public void onFail(Exception ex) {
                            bc.onFail(ex);
                        }
                    });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    @Override
    public void hiddenPosition(BasicCallBack<Boolean> bc) {
        bc.recivedData(new Boolean(true));
    }

    /**
     * Looks up users near a point. lat and lon are sent as plain formatted text, not encrypted;
     * only the token is encrypted, and it shares strTM with this request.
     */
    public void findUser(double ftLat, double ftLon, final BasicCallBack<List<FindUserBean>> bc) {
        try {
            Map mpParameter = new HashMap();

            String strTM = getTM();
            AesEcbEncrypt enc = getAesEcbEncrypt(strTM);
            mpParameter.put("lat", new DecimalFormat("#0.0#").format(ftLat));
            mpParameter.put("lon", new DecimalFormat("#0.0#").format(ftLon));
            addTokenParameter(mpParameter,strTM,enc);

            callAPI(HTTPAPI_FINDUSERAPI + "?" + rat.getCommonParameter(),
                    mpParameter,
                    null,
                    new BasicCallBack<_AbstractSubData>() {
                        @Override
                        public void recivedData(_AbstractSubData rt) {
                            try {
                                List<_AbstractSubData> sdl = null;
                                List<FindUserBean> result = new ArrayList<FindUserBean>();

                                // Each "item" under "items" becomes a FindUserBean. An empty reply
                                // yields an empty list, not null.
                                sdl = rt.getItems("items", "item");

                                for (_AbstractSubData sd : sdl) {
                                    result.add(new FindUserBean(sd));
                                }

                                bc.recivedData(result);
                            } catch (Exception ex) {
                                bc.onFail(ex);
                            }
                        }

                        @Override
                        public void onFail(Exception ex) {
                            bc.onFail(ex);
                        }
                    });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Invites the given users. Their ids are encrypted one by one into a String array sent as the
     * POST value "uid". The non-empty POST map makes callAPI use a POST request.
     */
    public void inviteFriend(String[] strUsersId, final BasicCallBack<Boolean> bc) {
        try {

            Map mpParameter = new HashMap();
            Map mpPostParameter = new HashMap();

            String strTM = getTM();
            AesEcbEncrypt enc = getAesEcbEncrypt(strTM);

            // The token is encrypted here only for the check at the start; the value actually sent
            // comes from addTokenParameter below. A missing token therefore fails early through
            // NotLoginException.
            String token = enc.encrypt(getAccessToken());

            // A null strUsersId throws here, and the outer catch reports it through onFail. An
            // empty array gives an empty uid array.
            String[] encryptedUsersId = new String[strUsersId.length];
            int position = 0;
            for (String uid : strUsersId) {
                encryptedUsersId[position] = enc.encrypt(uid);
                if (_AbstractResourceTaker.ISDEBUG) {
                    Log.d(this.getClass().getName(), "inviteFriend: uid: " + uid);
                }
                if (_AbstractResourceTaker.ISDEBUG) {
                    Log.d(this.getClass().getName(), "inviteFriend: encrypted uid: " + encryptedUsersId[position]);
                }
                position++;
            }

            mpPostParameter.put("uid", encryptedUsersId);

            // The checksum is built from the plain token and plain ids, not from their encrypted
            // forms. Token "T" with ids {"1","2"} gives "T_1_2_invitefriend". An empty array gives
            // "T_invitefriend".
            String checkSum = getAccessToken();
            for (String uid : strUsersId) {
                checkSum = checkSum + "_" + uid;
            }
            checkSum = checkSum + "_invitefriend";

            // MD5 of that text as 32 upper-case hex characters. md5 returns "" if the digest is
            // unavailable.
            String strMD5CheckSum = md5(checkSum);

            mpPostParameter.put("cs", strMD5CheckSum);
            if (_AbstractResourceTaker.ISDEBUG) {
                Log.d(this.getClass().getName(), "inviteFriend: cs: " + strMD5CheckSum);
            }

            addTokenParameter(mpParameter,strTM,enc);

            callAPI(HTTPAPI_INVITEFRIENDAPI + "?" + rat.getCommonParameter(),
                    mpParameter,
                    mpPostParameter,
                    new BasicCallBack<_AbstractSubData>() {
                        @Override
                        public void recivedData(_AbstractSubData rt) {
                            try {
                                bc.recivedData(new Boolean(true));
                            } catch (Exception ex) {
                                bc.onFail(ex);
                            }
                        }

                        @Override
                        public void onFail(Exception ex) {
                            bc.onFail(ex);
                        }
                    });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    @Override
    public void getUserProfile(String strUserId, final BasicCallBack<UserInfoBean> bc) {
        try {
            Map mpParameter = new HashMap();
            mpParameter.put("uid", strUserId);
            addTokenParameter(mpParameter);

            callAPI(HTTPAPI_GETUSERPROFILEAPI + "?" + rat.getCommonParameter(),
                    mpParameter,
                    null,
                    new BasicCallBack<_AbstractSubData>() {
                        @Override
                        public void recivedData(_AbstractSubData rt) {
                            try {

                                List<_AbstractSubData> sdl = rt.getItems("items", "user");
                                UserInfoBean ratBean = null;

                                // With several user items the last one wins, as in getMyProfile.
                                for (_AbstractSubData sd : sdl) {
                                    ratBean = new UserInfoBean(sd);
                                }

                                bc.recivedData(ratBean);
                            } catch (Exception ex) {
                                bc.onFail(ex);
                            }
                        }

                        @Override
                        public void onFail(Exception ex) {
                            bc.onFail(ex);
                        }
                    });
        } catch (Exception ex) {
            bc.onFail(ex);
        }

    }

    @Override
    public void getFriendList(final BasicCallBack<List<FriendBean>> bc) {
        try {
            Map mpParameter = new HashMap();
            addTokenParameter(mpParameter);

            callAPI(HTTPAPI_GETFRIENDLISTAPI + "?" + rat.getCommonParameter(),
                    mpParameter,
                    null,
                    new BasicCallBack<_AbstractSubData>() {
                        @Override
                        public void recivedData(_AbstractSubData rt) {
                            try {
                                List<_AbstractSubData> sdl = rt.getItems("items", "item");
                                List<FriendBean> friendData = new ArrayList<FriendBean>();

                                for (_AbstractSubData sd : sdl) {
                                    friendData.add(new FriendBean(sd));
                                }

                                bc.recivedData(friendData);
                            } catch (Exception ex) {
                                bc.onFail(ex);
                            }
                        }

                        @Override
                        public void onFail(Exception ex) {
                            bc.onFail(ex);
                        }
                    });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    @Override
    public void addFriendByQRLink(String strSig, final BasicCallBack<BasicUserInfoBean> bc) {
        try {
            Map mpParameter = new HashMap();

            mpParameter.put("action", "add_me_to_friend");
            mpParameter.put("sig", strSig);
            addTokenParameter(mpParameter);

            callAPI(HTTPAPI_REPLYQRLINKAPI + "?" + rat.getCommonParameter(),
                    mpParameter,
                    null,
                    new BasicCallBack<_AbstractSubData>() {
                        @Override
                        public void recivedData(_AbstractSubData rt) {
                            try {
                                BasicUserInfoBean bui = new BasicUserInfoBean();

                                bui.strUserId = rt.getTagText("itemsInfo.fid");
                                bui.strName = rt.getTagText("itemsInfo.fname");

                                bc.recivedData(bui);
                            } catch (Exception ex) {
                                bc.onFail(ex);
                            }
                        }

                        @Override
                        public void onFail(Exception ex) {
                            bc.onFail(ex);
                        }
                    });
        } catch (Exception ex) {
            bc.onFail(ex);
        }

    }

    /**
     * Sends the user's Facebook friends to the server. The result is only logged; no callback
     * reaches the caller.
     */
    public void syncFriendList(_InterfaceFacebookRT facebookPluginObj) {

        MyFriendListTaker myFriendListTaker = new MyFriendListTaker(rat, facebookPluginObj);
        syncFriendList(facebookPluginObj, myFriendListTaker);

    }

    /**
     * Overload that takes a prepared MyFriendListTaker. The XML is built on the taker's callback
     * thread, and the upload itself runs on a callAPI thread.
     */
    public void syncFriendList(_InterfaceFacebookRT facebookPluginObj,
                               MyFriendListTaker myFriendListTaker) {


        myFriendListTaker.getData(new BasicCallBack<List<com.evnevo.AndroidApp.FB.Bean.FriendBean>>() {
            @Override
            public void recivedData(List<com.evnevo.AndroidApp.FB.Bean.FriendBean> friends) {
                if (_AbstractResourceTaker.ISDEBUG) {
                    Log.d("MPassportRTPlug", "FB Friend List got: " + (friends != null && friends.size() > 0 ? friends.size() : "null"));
                }

                // Builds
                // <friends><friend><id>n</id><fbid>…</fbid><email>…</email></friend>…</friends>,
                // numbering ids from 1 in list order. A null or empty list still sends
                // "<friends></friends>".
                String xmlData = "<friends>";
                if (friends != null && friends.size() > 0) {
                    int intRefId = 1;
                    for (com.evnevo.AndroidApp.FB.Bean.FriendBean bean : friends) {
                        xmlData = xmlData + "<friend>";
                        xmlData = xmlData + "<id>" + intRefId + "</id>";
                        xmlData = xmlData + "<fbid>" + bean.strId + "</fbid>";
                        xmlData = xmlData + "<email>" + bean.strEMail + "</email>";
                        xmlData = xmlData + "</friend>";
                        intRefId++;
                    }
                }
                xmlData = xmlData + "</friends>";

                try {
                    // One stamp and key encrypt both the token and the XML payload; token and tm
                    // are put into the map directly instead of through addTokenParameter.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
                    String strTM = sdf.format(new Date());
                    AesEcbEncrypt enc = new AesEcbEncrypt(("MTPPP1" + strTM).getBytes());

                    Map mpParameter = new HashMap();
                    mpParameter.put("token", enc.encrypt(getAccessToken()));
                    mpParameter.put("tm", strTM);
                    Map mpPostParameter = new HashMap();
                    // The whole XML document goes encrypted as the single POST value "d", which
                    // also makes callAPI use POST.
                    mpPostParameter.put("d",
                            enc.encrypt(xmlData));

                    callAPI(HTTPAPI_SYNCFRIENDAPI + "?" + rat.getCommonParameter(),
                            mpParameter,
                            mpPostParameter,
                            new BasicCallBack<_AbstractSubData>() {
                                @Override
                                public void recivedData(_AbstractSubData response) {
                                    if (_AbstractResourceTaker.ISDEBUG) {
                                        Log.d("MPassportRTPlug", "sync friend success");
                                    }

                                    // The item count is used only for the debug log. If getItems
                                    // returned null here, the exception would be caught by callAPI
                                    // and routed to this callback's onFail, which only logs.
                                    ArrayList<_AbstractSubData> itemlist = response.getItems("items", "item");
                                    if (_AbstractResourceTaker.ISDEBUG) {
                                        Log.d("MPassportRTPlug", "no of friend successfully sync: " + itemlist.size());
                                    }
                                }

                                @Override
                                public void onFail(Exception ex) {
                                    if (_AbstractResourceTaker.ISDEBUG) {
                                        Log.d("MPassportRTPlug", "sync friend fail : " + ex);
                                    }
                                }
                            });

                } catch (Exception ex) {
                    if (_AbstractResourceTaker.ISDEBUG) {
                        Log.d("MPassportRTPlug", "sync friend fail2 : " + ex);
                    }
                }

            }

            @Override
            public void onFail(Exception ex) {
                if (_AbstractResourceTaker.ISDEBUG) {
                    Log.d("MPassportRTPlug", "MyFriendListTaker get friend list fail : " + ex);
                }
            }
        });
    }

    @Override
    public void like(String strUrl,
                     final BasicCallBack<Boolean> bc) {
        try {
            Map mpParameter = new HashMap();
            mpParameter.put("url", strUrl);
            addTokenParameter(mpParameter);

            callAPI(HTTPAPI_LIKEAPI + "?" + rat.getCommonParameter(),
                    mpParameter,
                    null,
                    new BasicCallBack<_AbstractSubData>() {
                        @Override
                        public void recivedData(_AbstractSubData response) {
                            bc.recivedData(new Boolean(true));
                        }

                        @Override
                        public void onFail(Exception ex) {
                            bc.onFail(ex);
                        }
                    });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    @Override
    public void unlike(String strUrl,
                       final BasicCallBack<Boolean> bc) {
        try {
            Map mpParameter = new HashMap();
            mpParameter.put("url", strUrl);
            addTokenParameter(mpParameter);

            callAPI(HTTPAPI_UNLIKEAPI + "?" + rat.getCommonParameter(),
                    mpParameter,
                    null,
                    new BasicCallBack<_AbstractSubData>() {
                        @Override
                        public void recivedData(_AbstractSubData response) {
                            bc.recivedData(new Boolean(true));
                        }

                        @Override
                        public void onFail(Exception ex) {
                            bc.onFail(ex);
                        }
                    });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    @Override
    public void isLike(String[] strUrls,
                       final BasicCallBack<Map<String, LikeBean>> bc) {
        try {
            Map mpParameter = new HashMap();
            mpParameter.put("url", strUrls);
            addTokenParameterOptional(mpParameter);

            callAPI(HTTPAPI_GETLIKEAPI + "?" + rat.getCommonParameter(),
                    mpParameter,
                    null,
                    new BasicCallBack<_AbstractSubData>() {
                        @Override
                        public void recivedData(_AbstractSubData rt) {
                            try {
                                List<_AbstractSubData> sdl = rt.getItems("items", "item");
                                Map<String, LikeBean> mpLikes = new HashMap<String, LikeBean>();

                                // The result map is keyed by each bean's strUrl. If two items
                                // share a URL, the later one replaces the earlier.
                                for (_AbstractSubData sd : sdl) {
                                    LikeBean likeBean = new LikeBean(sd);
                                    mpLikes.put(likeBean.strUrl,
                                            likeBean);
                                }

                                bc.recivedData(mpLikes);
                            } catch (Exception ex) {
                                bc.onFail(ex);
                            }
                        }

                        @Override
                        public void onFail(Exception ex) {
                            bc.onFail(ex);
                        }
                    });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    @Override
    public void isLikeById(String[] strLikeIds,
                           final BasicCallBack<Map<String, LikeBean>> bc) {
        try {
            Map mpParameter = new HashMap();
            mpParameter.put("id", strLikeIds);
            addTokenParameterOptional(mpParameter);

            callAPI(HTTPAPI_GETLIKEAPI + "?" + rat.getCommonParameter(),
                    mpParameter,
                    null,
                    new BasicCallBack<_AbstractSubData>() {
                        @Override
                        public void recivedData(_AbstractSubData rt) {
                            try {
                                List<_AbstractSubData> sdl = rt.getItems("items", "item");
                                Map<String, LikeBean> mpLikes = new HashMap<String, LikeBean>();

                                for (_AbstractSubData sd : sdl) {
                                    LikeBean likeBean = new LikeBean(sd);
                                    mpLikes.put(likeBean.strId,
                                            likeBean);
                                }

                                bc.recivedData(mpLikes);
                            } catch (Exception ex) {
                                bc.onFail(ex);
                            }
                        }

                        @Override
                        public void onFail(Exception ex) {
                            bc.onFail(ex);
                        }
                    });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Lists the ids of shows a user has liked. The token is optional; items without an id tag are
     * skipped, so the list may be shorter than the reply.
     */
    public void getUserLikedShowList(String strUserId,
                                     final BasicCallBack<List<String>> bc) {
        try {

            Map mpParameter = new HashMap();

            mpParameter.put("uid", strUserId);
            addTokenParameterOptional(mpParameter);

            callAPI(HTTPAPI_GETUSERLIKEDSHOWLIST + "?" + rat.getCommonParameter(),
                    mpParameter,
                    null,
                    new BasicCallBack<_AbstractSubData>() {
                        @Override
                        public void recivedData(_AbstractSubData response) {
                            try {
                                List<String> list = new ArrayList<String>();
                                List<_AbstractSubData> sdl = response.getItems("items", "item");
                                for (_AbstractSubData data : sdl) {
                                    String id = data.getTagText("id");
                                    if (id != null) {
                                        list.add(id);
                                    }
                                }
                                bc.recivedData(list);
                            } catch (Exception ex) {
                                bc.onFail(ex);
                            }
                        }

                        @Override
                        public void onFail(Exception ex) {
                            bc.onFail(ex);
                        }
                    });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Lists redeemable items. The int feature flag is sent as its decimal text under rf, so 3 is
     * sent as "3".
     */
    public void getRedeemItemList(int intSupportRedeemFeature,
                                  final BasicCallBack<List<RedeemItemBean>> bc) {
        try {

            Map mpParameter = new HashMap();

            mpParameter.put("rf", intSupportRedeemFeature + "");
            addTokenParameterOptional(mpParameter);

            callAPI(HTTPAPI_REDEEMLISTAPI + "?" + rat.getCommonParameter(),
                    mpParameter,
                    null,
                    new BasicCallBack<_AbstractSubData>() {
                        @Override
                        public void recivedData(_AbstractSubData response) {
                            // There is no try here. An exception from a bean constructor is still
                            // caught inside callAPI's thread and reaches bc.onFail.
                            List<RedeemItemBean> list = new ArrayList<RedeemItemBean>();
                            List<_AbstractSubData> sdl = response.getItems("items", "item");
                            for (_AbstractSubData sd : sdl) {
                                RedeemItemBean item = new RedeemItemBean(sd);
                                list.add(item);
                            }
                            bc.recivedData(list);
                        }

                        @Override
                        public void onFail(Exception ex) {
                            bc.onFail(ex);
                        }
                    });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Redeems one item by id for the signed-in user; a token is required.
     */
    public void redeem(String strRedeemItemId,
                       final BasicCallBack<Boolean> bc) {
        try {

            Map mpParameter = new HashMap();

            mpParameter.put("ri", strRedeemItemId);
            addTokenParameter(mpParameter);

            callAPI(HTTPAPI_REDEEMAPI + "?" + rat.getCommonParameter(),
                    mpParameter,
                    null,
                    new BasicCallBack<_AbstractSubData>() {
                        @Override
                        public void recivedData(_AbstractSubData response) {
                            bc.recivedData(new Boolean(true));
                        }

                        @Override
                        public void onFail(Exception ex) {
                            bc.onFail(ex);
                        }
                    });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Uses a redeemed item. The password and id are sent as plain pwd and id; only the token is
     * encrypted.
     */
    public void useRedeem(String strPassword,
                          String strRedeemItemId,
                          final BasicCallBack<Boolean> bc) {
        try {

            Map mpParameter = new HashMap();

            mpParameter.put("pwd", strPassword);
            mpParameter.put("id", strRedeemItemId);
            addTokenParameter(mpParameter);

            callAPI(HTTPAPI_USEREDEEMAPI + "?" + rat.getCommonParameter(),
                    mpParameter,
                    null,
                    new BasicCallBack<_AbstractSubData>() {
                        @Override
                        public void recivedData(_AbstractSubData response) {
                            bc.recivedData(new Boolean(true));
                        }

                        @Override
                        public void onFail(Exception ex) {
                            bc.onFail(ex);
                        }
                    });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    @Override
    public void getPoint(String strPointId,
                         final BasicCallBack<Integer> bc) {
        try {

            Map mpParameter = new HashMap();

            mpParameter.put("pi", strPointId);
            addTokenParameter(mpParameter);

            callAPI(HTTPAPI_GETPOINTAPI + "?" + rat.getCommonParameter(),
                    mpParameter,
                    null,
                    new BasicCallBack<_AbstractSubData>() {
                        @Override
                        public void recivedData(_AbstractSubData response) {
                            String strPoint = response.getTagText("itemsInfo.point");
                            int i = strPoint != null ? Integer.parseInt(strPoint) : 0;
                            bc.recivedData(new Integer(i));
                        }

                        @Override
                        public void onFail(Exception ex) {
                            bc.onFail(ex);
                        }
                    });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    @Override
    public void doPointAction(String strActionType,
                              String strKeyId,
                              String strRefId,
                              String strRef2Id,
                              final BasicCallBack<Boolean> bc) {
        try {

            String strTM = getTM();
            AesEcbEncrypt enc = getAesEcbEncrypt(strTM);

            Map mpParameter = new HashMap();
            mpParameter.put("action", strActionType);
            // The encrypted copy shares strTM with the token, so it must use the same enc that
            // addTokenParameter receives below.
            mpParameter.put("a", enc.encrypt(strActionType));
            mpParameter.put("key", strKeyId);
            mpParameter.put("refid", strRefId);
            mpParameter.put("ref2id", strRef2Id);
            addTokenParameter(mpParameter,strTM,enc);

            callAPI(HTTPAPI_ADDPOINTACTIONAPI + "?" + rat.getCommonParameter(),
                    mpParameter,
                    null,
                    new BasicCallBack<_AbstractSubData>() {
                        @Override
                        public void recivedData(_AbstractSubData response) {
                            bc.recivedData(new Boolean(true));
                        }

                        @Override
                        public void onFail(Exception ex) {
                            bc.onFail(ex);
                        }
                    });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    @Override
    public void doPointActionWKey(String strActionType,
                                  String strKeyId,
                                  String strRefId,
                                  String strRef2Id,
                                  final BasicCallBack<Boolean> bc) {
        try {

            String strTM = getTM();
            AesEcbEncrypt enc = getAesEcbEncrypt(strTM);

            Map mpParameter = new HashMap();
            mpParameter.put("action", strActionType);

            mpParameter.put("a", enc.encrypt(strActionType));
            mpParameter.put("key", strKeyId);
            mpParameter.put("refid", strRefId);
            mpParameter.put("ref2id", strRef2Id);
            addTokenParameter(mpParameter,strTM,enc);

            callAPI(HTTPAPI_ADDPOINTACTION2API + "?" + rat.getCommonParameter(),
                    mpParameter,
                    null,
                    new BasicCallBack<_AbstractSubData>() {
                        @Override
                        public void recivedData(_AbstractSubData response) {
                            bc.recivedData(new Boolean(true));
                        }

                        @Override
                        public void onFail(Exception ex) {
                            bc.onFail(ex);
                        }
                    });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Sends only refid plus the token to HTTPAPI_ADDPOINTACTIONFORSONY; success is reported
     * whatever the reply body holds.
     */
    public void addPorintActionForSony(String strRefId,
                                                      final BasicCallBack<Boolean> bc) {
        try {

            Map mpParameter = new HashMap();
            mpParameter.put("refid", strRefId);
            addTokenParameter(mpParameter);

            callAPI(HTTPAPI_ADDPOINTACTIONFORSONY + "?" + rat.getCommonParameter(),
                    mpParameter,
                    null,
                    new BasicCallBack<_AbstractSubData>() {
                        @Override
                        public void recivedData(_AbstractSubData response) {
                            bc.recivedData(true);
                        }

                        @Override
                        public void onFail(Exception ex) {
                            bc.onFail(ex);
                        }
                    });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Fetches a user's activity list. The token is optional, and the whole reply is parsed by
     * ActivityBeanList.
     */
    public void getUserActivity(String strUserId,
                                final BasicCallBack<ActivityBeanList> bc) {
        try {

            Map mpParameter = new HashMap();
            mpParameter.put("uid", strUserId);
            addTokenParameterOptional(mpParameter);

            callAPI(HTTPAPI_GETUSERACTIVITYAPI + "?" + rat.getCommonParameter(),
                    mpParameter,
                    null,
                    new BasicCallBack<_AbstractSubData>() {
                        @Override
                        public void recivedData(_AbstractSubData response) {
                            try {
                                ActivityBeanList beanlist = new ActivityBeanList(response);
                                bc.recivedData(beanlist);
                            } catch (Exception ex) {
                                bc.onFail(ex);
                            }
                        }

                        @Override
                        public void onFail(Exception ex) {
                            bc.onFail(ex);
                        }
                    });
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Entry point for posting a status with an optional image URL. It runs on its own thread
     * because the image download blocks. If either the image URL or the tag name is null or empty,
     * it falls back to the text-only overload. Failures are only logged, and nothing is reported
     * to the caller.
     */
    public void submitStatus(final String strRefId,
                             final String strRefType,
                             final String strRefData,
                             final String imageUrl,
                             final String strMessage_c,
                             final String strMessage_e,
                             final String strImgTagName,
                             final int intPrivacyLevel) {

        Thread t = new Thread() {
            public void run() {
                if (imageUrl == null || imageUrl.equals("") || strImgTagName == null || strImgTagName.equals("")) {
                    submitStatus(strRefId, strRefType, strRefData, strMessage_c, strMessage_e, intPrivacyLevel);
                } else {
                    // The image is downloaded to "submit.jpg" in the cache temp folder, with a
                    // 20-second timeout. The file overload deletes it once the upload ends.
                    File fleTempPath = getTempFolder();

                    try {
                        File fleImageFile;
                        if (fleTempPath != null) {
                            fleImageFile = new File(fleTempPath + "/submit.jpg");
                        } else {
                            fleImageFile = File.createTempFile("Image", ".jpg", null);
                        }
                        NetUtil.downloadFile(imageUrl, fleImageFile, 20000);

                        submitStatus(strRefId,
                                strRefType,
                                strRefData,
                                fleImageFile,
                                strMessage_c,
                                strMessage_e,
                                strImgTagName,
                                intPrivacyLevel);
                    } catch (Exception ex) {
                        if (_AbstractResourceTaker.ISDEBUG) {
                            Log.e(getClass().getName(),
                                    "submitStatus fail",
                                    ex);
                        }
                    }
                }
            }
        };
        t.start();
    }

    /**
     * Posts a status without an image. The status XML is encrypted whole and sent as POST value
     * "d" through the multipart helper. The outcome is only logged.
     */
    public void submitStatus(String strRefId,
                             String strRefType,
                             String strRefData,
                             String strMessage_c,
                             String strMessage_e,
                             int intPrivacyLevel) {
        // id and privacylevel are always written; the other elements are written only when
        // non-empty. strRefId "42", strMessage_e "Hi" and level 1 give
        // <statuses><status><id>42</id><message_e>Hi</message_e><privacylevel>1</privacylevel></status></statuses>.
        String XML = "<statuses>";
        XML = XML + "<status>";
        XML = XML + "<id>" + strRefId + "</id>";
        if (strRefType != null && !strRefType.equals("")) {
            XML = XML + "<reftype>" + strRefType + "</reftype>";
        }
        if (strRefData != null && !strRefData.equals("")) {
            XML = XML + "<refdata>" + strRefData + "</refdata>";
        }
        if (strMessage_c != null && !strMessage_c.equals("")) {
            XML = XML + "<message_c>" + strMessage_c + "</message_c>";
        }
        if (strMessage_e != null && !strMessage_e.equals("")) {
            XML = XML + "<message_e>" + strMessage_e + "</message_e>";
        }
        XML = XML + "<privacylevel>" + intPrivacyLevel + "</privacylevel>";
        XML = XML + "</status>";
        XML = XML + "</statuses>";

        if (_AbstractResourceTaker.ISDEBUG) {
            Log.d(this.getClass().getName(), "submitStatus: " + XML);
        }

        try {
            Map mpParameter = new HashMap();

            String strTM = getTM();
            AesEcbEncrypt enc = getAesEcbEncrypt(strTM);

            // The XML and the token are encrypted with one strTM and one key, so the tm sent with
            // the request matches both.
            String strEncXML = enc.encrypt(XML);

            addTokenParameter(mpParameter, strTM, enc);
            Map mpPostParameter = new HashMap();
            mpPostParameter.put("d", strEncXML);

            callMPPostAPI(HTTPAPI_SUBMITSTATUSAPI + "?" + rat.getCommonParameter(),
                    mpParameter,
                    mpPostParameter,
                    new BasicCallBack<_AbstractSubData>() {
                        @Override
                        public void recivedData(_AbstractSubData response) {
                            // nothing need to be done
                        }

                        @Override
                        public void onFail(Exception ex) {
                            if (_AbstractResourceTaker.ISDEBUG) {
                                Log.d("MPassportRTPlug", "submitStatus fail: " + ex);
                            }
                        }
                    });

        } catch (Exception ex) {
            if (_AbstractResourceTaker.ISDEBUG) {
                Log.d("MPassportRTPlug", "submitStatus fail: " + ex);
            }
        }
    }

    /**
     * Posts a status with an image file and takes ownership of that file: it is deleted after a
     * successful upload, after a failed upload, and after an exception raised before sending.
     */
    public void submitStatus(String strRefId,
                             String strRefType,
                             String strRefData,
                             final File flImage,
                             String strMessage_c,
                             String strMessage_e,
                             String strImgTagName,
                             int intPrivacyLevel) {

        String XML = "<statuses>";
        XML = XML + "<status>";
        XML = XML + "<id>" + strRefId + "</id>";
        if (strRefType != null && !strRefType.equals("")) {
            XML = XML + "<reftype>" + strRefType + "</reftype>";
        }
        if (strRefData != null && !strRefData.equals("")) {
            XML = XML + "<refdata>" + strRefData + "</refdata>";
        }
        if (strMessage_c != null && !strMessage_c.equals("")) {
            XML = XML + "<message_c>" + strMessage_c + "</message_c>";
        }
        if (strMessage_e != null && !strMessage_e.equals("")) {
            XML = XML + "<message_e>" + strMessage_e + "</message_e>";
        }
        // The image element is written only when the part below is also attached. The XML value is
        // the tag name, which is also the name of the multipart part that holds the file.
        if (strImgTagName != null && !strImgTagName.equals("")
                && flImage != null && flImage.exists()) {

            XML = XML + "<image>" + strImgTagName + "</image>";
        }

        XML = XML + "<privacylevel>" + intPrivacyLevel + "</privacylevel>";
        XML = XML + "</status>";
        XML = XML + "</statuses>";

        if (_AbstractResourceTaker.ISDEBUG) {
            Log.d(this.getClass().getName(), "submitStatus: " + XML);
        }

        try {

            Map mpParameter = new HashMap();

            String strTM = getTM();
            AesEcbEncrypt enc = getAesEcbEncrypt(strTM);

            String strEncXML = enc.encrypt(XML);

            addTokenParameter(mpParameter, strTM, enc);

            Map mpPostParameter = new HashMap();

            // The same four checks as the XML step above, so the XML and the attached parts always
            // agree.
            if (flImage != null && flImage.exists()
                    && strImgTagName != null && !strImgTagName.equals("")) {

                NetUtil.MultipartFile mpf = new NetUtil.MultipartFile("image/jpeg", flImage);
                mpPostParameter.put(strImgTagName, mpf);
            }

            mpPostParameter.put("d", strEncXML);

            callMPPostAPI(HTTPAPI_SUBMITSTATUSAPI + "?" + rat.getCommonParameter(),
                    mpParameter,
                    mpPostParameter,
                    new BasicCallBack<_AbstractSubData>() {
                        @Override
                        public void recivedData(_AbstractSubData response) {
                            try {
                                // The temp file is deleted once the server has replied, whatever
                                // the reply status.
                                flImage.delete();
                            } catch (Exception ex) {
                                if (_AbstractResourceTaker.ISDEBUG) {
                                    Log.e(getClass().getName(),
                                            "submitStatus delete temp fail",
                                            ex);
                                }
                            }
                        }

                        @Override
                        public void onFail(Exception ex) {
                            if (_AbstractResourceTaker.ISDEBUG) {
                                Log.d("MPassportRTPlug", "submitStatus fail: " + ex);
                            }
                            try {
                                flImage.delete();
                            } catch (Exception ex2) {
                                if (_AbstractResourceTaker.ISDEBUG) {
                                    Log.e(getClass().getName(),
                                            "submitStatus delete temp fail",
                                            ex2);
                                }
                            }
                        }
                    });


        } catch (Exception ex) {
            if (_AbstractResourceTaker.ISDEBUG) {
                Log.d("MPassportRTPlug", "submitStatus fail: " + ex);
            }
            // If flImage is null, delete throws and the inner catch logs it; nothing is rethrown.
            try {
                flImage.delete();
            } catch (Exception ex2) {
                if (_AbstractResourceTaker.ISDEBUG) {
                    Log.e(getClass().getName(),
                            "submitStatus delete temp fail",
                            ex2);
                }
            }
        }
    }

    /**
     * Answers a pending request identified by rid. rid is encrypted and sent by POST; the answer
     * letter is sent plain as a, together with the cs checksum.
     */
    public void requestOperation(String rid, String strAnswer,
                                 final BasicCallBack<Boolean> bc) {
        try {

            Map mpPostParameter = new HashMap();
            Map mpParameter = new HashMap();
            String strTM = getTM();

            // rid is encrypted with a key from strTM, but the token below comes from
            // addTokenParameter, which builds its own stamp.
            mpPostParameter.put("rid", getAesEcbEncrypt(strTM).encrypt(rid));
            mpPostParameter.put("a", strAnswer);

            // Maps the answer to a code: "y" to 1, "n" to 2, "i" to 3, anything else to -1. A null
            // answer throws here, and the catch reports it through onFail.
            int i = (strAnswer.equals("y") ? 1 : (strAnswer.equals("n") ? 2 : (strAnswer.equals("i") ? 3 : -1)));
            Random random = new Random();

            int rnd1 = random.nextInt(5000);
            int rnd2 = random.nextInt(1230);

            // Hides the code between two random numbers. Because rnd2 is below 1231, cs / 1231
            // equals rnd1*6+i, and for i of 1 to 3 that value mod 6 gives i. With "n", rnd1=10 and
            // rnd2=5: (60+2)*1231+5 = 76327. The largest possible value, 36927536, fits in an int.
            int cs = (rnd1 * 6 + i) * 1231 + rnd2;

            mpPostParameter.put("cs", cs + "");

            addTokenParameter(mpParameter);

            callAPI(HTTPAPI_REQUESTOPERATIONAPI + "?" + rat.getCommonParameter(),
                    mpParameter,
                    mpPostParameter,
                    new BasicCallBack<_AbstractSubData>() {
                        @Override
                        public void recivedData(_AbstractSubData rt) {
                            try {

                                bc.recivedData(new Boolean(true));
                            } catch (Exception ex) {
                                bc.onFail(ex);
                            }
                        }

                        @Override
                        public void onFail(Exception ex) {
                            bc.onFail(ex);
                        }
                    }
            );
        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    /**
     * Sends any QR action with its signature to the reply endpoint and wraps the whole reply in a
     * ReplyActionBean.
     */
    public void replyQRAction(String strSubAction, String strSig, final BasicCallBack<ReplyActionBean> bc) {

        try {
            Map mpParameter = new HashMap();

            mpParameter.put("action", strSubAction);
            mpParameter.put("sig", strSig);
            addTokenParameter(mpParameter);

            callAPI(HTTPAPI_REPLYQRLINKAPI + "?" + rat.getCommonParameter(),
                    mpParameter,
                    null,
                    new BasicCallBack<_AbstractSubData>() {
                        @Override
                        public void recivedData(_AbstractSubData rt) {
                            try {
                                ReplyActionBean rab = new ReplyActionBean(rt);
                                bc.recivedData(rab);
                            } catch (Exception ex) {
                                bc.onFail(ex);
                            }
                        }

                        @Override
                        public void onFail(Exception ex) {
                            bc.onFail(ex);
                        }
                    });

        } catch (Exception ex) {
            bc.onFail(ex);
        }
    }

    // protected method

    protected void callAPI(final String strAPI, final Map mpParameter, final Map mpPostParameter,
                           final BasicCallBack<_AbstractSubData> bc) {
        Thread t = new Thread() {
            public void run() {
                boolean bnIsPost = (mpPostParameter == null || mpPostParameter.size() <= 0) ? false : true;

                String strUrl = null;
                if (strAPI.toLowerCase().startsWith("http://")) {
                    strUrl = strAPI;
                } else {
                    strUrl = getMPassportDomain() +
                            HTTPAPI_BASEPATH + strAPI;
                }

                try {
                    // Sets NetUtil's default encoding to UTF-8 before each call.
                    NetUtil.setDefEncoding("UTF-8");

                    String strResult = null;
                    if (bnIsPost) {
                        strResult = NetUtil.getPostResult(strUrl,
                                mpParameter,
                                mpPostParameter,
                                getMPassportAPITimeout());
                        if (_AbstractResourceTaker.ISDEBUG) {
                            Log.d("MPassportRTPlug", "callAPI:" + strAPI + " :post result: " + strResult);
                        }
                    } else {
                        strResult = NetUtil.getResult(strUrl,
                                mpParameter,
                                getMPassportAPITimeout());
                        if (_AbstractResourceTaker.ISDEBUG) {
                            Log.d("MPassportRTPlug", "callAPI:" + strAPI + " result: " + strResult);
                        }
                    }

                    // Every reply is parsed as XML. A reply that is not XML throws into the catch
                    // and is reported as a failure.
                    _AbstractSubData sd = new QuickReaderJDOM(strResult);

                    String strStatus = sd.getTagText("itemsInfo.status");
                    // A reply with no status tag counts as success; only a status that is present
                    // and not "OK" becomes an MPassportException built from the parsed reply.
                    if (strStatus != null && !strStatus.equals("OK")) {
                        bc.onFail(new MPassportException(sd));
                    } else {
                        bc.recivedData(sd);
                    }
                } catch (Exception ex) {
                    bc.onFail(ex);
                }
            }
        };
        t.start();
    }

    /**
     * Same URL rule, status check and threading as callAPI, but the request is always a multipart
     * POST with UTF-8. Login and status upload use it so that file parts can be sent.
     */
    protected void callMPPostAPI(final String strAPI, final Map mpParameter, final Map mpPostParameter,
                                 final BasicCallBack<_AbstractSubData> bc) {
        Thread t = new Thread() {
            public void run() {
                boolean bnIsPost = (mpPostParameter == null || mpPostParameter.size() <= 0) ? false : true;

                String strUrl = null;
                if (strAPI.toLowerCase().startsWith("http://")) {
                    strUrl = strAPI;
                } else {
                    strUrl = getMPassportDomain() +
                            HTTPAPI_BASEPATH + strAPI;
                }

                try {
                    String strResult = NetUtil.getMultipartPostResult(strUrl,
                            mpParameter,
                            mpPostParameter,
                            getMPassportAPITimeout(),
                            null,
                            null,
                            "UTF-8");
                    if (_AbstractResourceTaker.ISDEBUG) {
                        Log.d("MPassportRTPlug", "callMPPostAPI " + strAPI + " result: " + strResult);
                    }

                    _AbstractSubData sd = new QuickReaderJDOM(strResult);

                    String strStatus = sd.getTagText("itemsInfo.status");
                    if (strStatus != null && !strStatus.equals("OK")) {
                        bc.onFail(new MPassportException(sd));
                    } else {
                        bc.recivedData(sd);
                    }
                } catch (Exception ex) {
                    bc.onFail(ex);
                }
            }
        };
        t.start();
    }

    /**
     * Builds the path from the external cache directory plus "/temp/", creating the folders if
     * needed. The path returned is the same on every call, so the fixed file names placed in it
     * are reused.
     */
    private File getTempFolder() {
        File fleTempFolder = new File(GetCacheDir.wrap(rat.getContext()).getExternalCacheDir().getAbsolutePath() +
                "/temp/");
        if (!fleTempFolder.exists()) {
            fleTempFolder.mkdirs();
        }
        return fleTempFolder;
    }

    /**
     * Username and UID are kept in memory only; they are filled by getMyProfile and by the login
     * reply, which sets the UID.
     */
    public void setUsername(String username) {
        strMPassportUsername = username;
    }

    public String getUsername() {
        return strMPassportUsername;
    }

    public void setUID(String uid) {
        strMPassportUID = uid;
    }

    public String getUID() {
        return strMPassportUID;
    }

    /**
     * Hex MD5 digest used by inviteFriend. The text is hashed from its bytes in the platform
     * default charset, and each byte becomes two upper-case hex digits, giving 32 characters. If
     * MD5 is unavailable, the stack trace is printed and "" is returned.
     */
    private static String md5(String s) {
        String result = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            StringBuffer hexString = new StringBuffer();
            for (byte b : digest.digest())
                hexString.append(String.format("%02X", b));
            result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

}
