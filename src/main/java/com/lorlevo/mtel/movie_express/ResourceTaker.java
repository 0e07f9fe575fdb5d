package com.lorlevo.mtel.movie_express;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.ImageUtil;
import com.evnevo.AndroidApp._AbstractKeyTaker;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.AndroidApp.AD.ADSourceTaker;
import com.evnevo.AndroidApp.AD.CrazyADTaker;
import com.evnevo.AndroidApp.Cache.CacheUtil;
import com.evnevo.AndroidApp.Cache.GetCacheDir;
import com.evnevo.AndroidApp.FB.FacebookRTPlugin;
import com.evnevo.AndroidApp.FB.Taker.MyInfoTaker;
import com.evnevo.AndroidApp.Logging.LogTool;
import com.evnevo.AndroidApp.MtelPassport.Bean.PointActionBean;
import com.evnevo.AndroidApp.WeChat.WeChatRTPlugin;
import com.evnevo.Tools.Net.NetUtil;
import com.evnevo.appcallapp.AppCallAppManager;
import com.evnevo.location.LocationManager;
import com.facebook.android.Facebook;
import com.google.android.c2dm.C2DMessaging;
import com.lorlevo.mtel.movie_express.imageloader.ImageCache;
import com.lorlevo.mtel.movie_express.mepp.MEPassportRTPlug;
import com.lorlevo.mtel.movie_express.taker.ADTaker;
import com.lorlevo.mtel.movie_express.taker.CommentsByMEUserIdTaker;
import com.lorlevo.mtel.movie_express.taker.CommentsByTimeTaker;
import com.lorlevo.mtel.movie_express.taker.CommentsTaker;
import com.lorlevo.mtel.movie_express.taker.GetMEPPCommentLikeTaker;
import com.lorlevo.mtel.movie_express.taker.GetMEPPShowLikeTaker;
import com.lorlevo.mtel.movie_express.taker.HLCommentListTaker;
import com.lorlevo.mtel.movie_express.taker.HLCommentMovieListTaker;
import com.lorlevo.mtel.movie_express.taker.MenuTaker;
import com.lorlevo.mtel.movie_express.taker.MovieDBLoader;
import com.lorlevo.mtel.movie_express.taker.MovieStillTaker;
import com.lorlevo.mtel.movie_express.taker.PointActionTaker;
import com.lorlevo.mtel.movie_express.taker.RankingTaker;
import com.lorlevo.mtel.movie_express.taker.ScheduleDBLoader;
import com.lorlevo.mtel.movie_express.taker.SeatplanTaker;
import com.lorlevo.mtel.movie_express.taker.SonyCameraInfoTaker;
import com.lorlevo.mtel.movie_express.taker.SonyDeliverySettingTaker;
import com.lorlevo.mtel.movie_express.taker.SonyRedeemDetailTaker;
import com.lorlevo.mtel.movie_express.taker.SonyRedeemTaker;
import com.lorlevo.mtel.movie_express.taker.VelroraTaker;
import com.lorlevo.mtel.movie_express.taker.VelvaroTaker;
import com.lorlevo.mtel.movie_express.taker.VersionCheckTaker;
import com.lorlevo.mtel.movie_express.util.GetGPSUtil;
import com.lorlevo.mtel.movie_express.util.RTPlug;

/**
 * The app's resources: settings, the takers, the plug-ins and the API server
 */
public class ResourceTaker extends _AbstractResourceTaker {
	public static final String SECTION_AD_MENU = "SECTION_AD_MENU";
	public static final String[] SUPPORTED_LANGUAGE_TYPE = { LANG_ZH_TW, LANG_ZH_CN, LANG_EN_US };

	/** the API servers, the first is the default */
	public static final String[] API_DOMAINS = { "http://api.example", "http://movie-api.example" };
	public static final String API_PATH = "/java/MTELMovieWidgetAPI/";
	public static final String AD_API = "http://api.example" + API_PATH + "getad.api";
	public static final String ADSOURCE_API = "http://api.example" + API_PATH + "getadsource.api";
	public static final String LOG_API = "http://api.example" + API_PATH + "log.api";
	public static final String AD_APPID = "ME_ANDROID";
	public static final String SECTIONAD_APPID = "ME_ANDROID_SECTION";
	public static final String CRAZYAD_APPID = "ME_ANDROID_CRAZY";
	public static final String LOG_APPID = "ME_ANDROID";
	public static final String LOG_ENCKEY = "MEXLOG2014KEY000";
	public static final String MEPP_APPID = "MOVIEEXPRESS";
	public static final String FB_APPID = "100000000000001";
	public static final String WECHAT_APPID = "wx0000000000000001";
	public static final String C2DM_SENDER = "push-sender@example.com";
	public static final String LBS_APPID = "MOVIEEXPRESS";
	public static final String LBS_FIXEDKEY = "MEXLBS";

	public static final String SETTING_APIDOMAIN = "APIDOMAIN";
	public static final String SETTING_FAVCINEMAIDS = "FAVCINEMAIDS";
	public static final String SETTING_LOCATIONPRIVACY = "LOCATIONPRIVACY";

	public int intStartAt = Integer.MAX_VALUE;
	public int intAdPerchage = Integer.MAX_VALUE;
	private int intSectionADCount = 0;

	private WeakReference<Activity> weakActivity = new WeakReference<Activity>(null);
	private String strAPIDomain;

	private MEPassportRTPlug passport;
	private FacebookRTPlugin facebookPlug;
	private WeChatRTPlugin weChat;
	private RTPlug rtPlug;
	private LogTool logTool;
	private CacheUtil cacheUtil;
	private ImageCache.ImageCacheParams imageCacheParams;
	private ADSourceTaker adSourceTaker, sectionADSourceTaker, crazyADSourceTaker;
	private ADTaker adTaker;
	private CrazyADTaker sectionCrazyADTaker;
	private MovieDBLoader movieDBTaker;
	private ScheduleDBLoader scheduleDBTaker;
	private RankingTaker rankingTaker;
	private VersionCheckTaker versionCheckTaker;
	private MenuTaker menuTaker;
	private MovieStillTaker movieStillTaker;
	private SeatplanTaker seatplanTaker;
	private GetMEPPShowLikeTaker showLikeTaker;
	private GetMEPPCommentLikeTaker commentLikeTaker;
	private CommentsByTimeTaker commentsByTimeTaker;
	private HLCommentListTaker hlCommentListTaker;
	private HLCommentMovieListTaker hlCommentMovieListTaker;
	private SonyCameraInfoTaker sonyCameraInfoTaker;
	private SonyDeliverySettingTaker sonyDeliverySettingTaker;
	private SonyRedeemDetailTaker sonyRedeemDetailTaker;
	private SonyRedeemTaker sonyRedeemTaker;
	private VelroraTaker velroraTaker;
	private VelvaroTaker velvaroTaker;
	private PointActionTaker pointActionTaker;
	private final HashMap<String, CommentsTaker> mpCommentsTaker = new HashMap<String, CommentsTaker>();
	private final HashMap<String, CommentsByMEUserIdTaker> mpCommentsByUserTaker = new HashMap<String, CommentsByMEUserIdTaker>();

	protected ResourceTaker(Context ctx) {
		super(ctx);
		_self = this;
		strAPIDomain = getSetting(SETTING_APIDOMAIN, API_DOMAINS[0]);
	}

	public static synchronized ResourceTaker getInstance(Context ctx) {
		if (_self == null) {
			ResourceTaker rat = new ResourceTaker(ctx.getApplicationContext());
			rat.applyLocationPrivacy();
		}
		ResourceTaker rat = (ResourceTaker) _self;
		if (ctx instanceof Activity) rat.weakActivity = new WeakReference<Activity>((Activity) ctx);
		return rat;
	}

	// called by the base constructor: static data and the context only
	@Override
	public String getApplicationName() {
		PackageManager pm = getContext().getPackageManager();
		return String.valueOf(getContext().getApplicationInfo().loadLabel(pm));
	}

	@Override
	public String getApplicationVersion() {
		try {
			return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	@Override
	public String[] getSupportedLanguage() {
		return SUPPORTED_LANGUAGE_TYPE;
	}

	@Override
	public String getDefaultLanguage() {
		return LANG_ZH_TW;
	}

	//////////////////// API server

	public String getAPIDomain() {
		return strAPIDomain;
	}

	/**
	 * Try every API server and keep the one answering first; always calls back
	 */
	public void detectFastestAPIServer(final BasicCallBack<String> cb) {
		new Thread() {
			public void run() {
				String strFastest = null;
				long lngFastest = Long.MAX_VALUE;
				Exception lastError = null;
				for (String strDomain : API_DOMAINS) {
					long lngStart = System.currentTimeMillis();
					try {
						NetUtil.getResult(strDomain + API_PATH + "iphoneapi.api?type=vercheck&" + getCommonParameter(), 10000);
						long lngTime = System.currentTimeMillis() - lngStart;
						if (lngTime < lngFastest) {
							lngFastest = lngTime;
							strFastest = strDomain;
						}
					} catch (Exception ex) {
						if (ISDEBUG) Log.d(getClass().getName(), "API server not reached: " + strDomain, ex);
						lastError = ex;
					}
				}
				if (strFastest == null) {
					cb.onFail(lastError);
				} else {
					strAPIDomain = strFastest;
					setSetting(SETTING_APIDOMAIN, strFastest);
					cb.recivedData(strFastest);
				}
			}
		}.start();
	}

	//////////////////// plug-ins

	public synchronized MEPassportRTPlug getPassport() {
		if (passport == null) passport = new MEPassportRTPlug(this, MEPP_APPID);
		return passport;
	}

	public MEPassportRTPlug getPassbook() {
		return getPassport();
	}

	/**
	 * The Facebook plug-in needs an Activity: the last one that asked for the ResourceTaker
	 */
	public synchronized FacebookRTPlugin getFacebookPlug() {
		if (facebookPlug == null) {
			facebookPlug = new FacebookRTPlugin(weakActivity.get(), this, null, FB_APPID,
					getFacebookReadPermissions(), getFacebookPublishPermissions());
		}
		return facebookPlug;
	}

	public Facebook getFacebook() {
		return getFacebookPlug().getFacebook();
	}

	public boolean isSessionValid() {
		return getFacebookPlug().isSessionValid();
	}

	public String[] getFacebookReadPermissions() {
		return new String[] { "email", "user_birthday", "user_location" };
	}

	public String[] getFacebookPublishPermissions() {
		return new String[] { "publish_actions" };
	}

	public void facebookGetMyInfo(BasicCallBack<com.evnevo.AndroidApp.FB.Bean.MyInfoBean> cb) {
		new MyInfoTaker(this, getFacebookPlug()).getData(cb);
	}

	public void doPassportPointAction(String strAction, String strKey, String strRefId, String strRef2Id) {
		if (getPassport().isMPassportLogin()) getPassport().doPointAction(strAction, strKey, strRefId, strRef2Id, logOnly("doPointAction " + strAction));
	}

	public void doPassportPointActionWKey(String strAction, String strKey, String strRefId, String strRef2Id) {
		if (getPassport().isMPassportLogin()) getPassport().doPointActionWKey(strAction, strKey, strRefId, strRef2Id, logOnly("doPointActionWKey " + strAction));
	}

	private BasicCallBack<Boolean> logOnly(final String strWhat) {
		return new BasicCallBack<Boolean>() {
			public void recivedData(Boolean bnDone) {
				if (ISDEBUG) Log.d(getClass().getName(), strWhat + ": " + bnDone);
			}

			public void onFail(Exception ex) {
				setLastError(ex);
			}
		};
	}

	public synchronized _AbstractKeyTaker<PointActionBean, String> getPointActionTaker() {
		if (pointActionTaker == null) pointActionTaker = new PointActionTaker(this, getPassport());
		return pointActionTaker;
	}

	public synchronized WeChatRTPlugin getWeChat() {
		if (weChat == null) weChat = new WeChatRTPlugin(this, WECHAT_APPID);
		return weChat;
	}

	public synchronized RTPlug getRTPlug() {
		if (rtPlug == null) rtPlug = new RTPlug(this);
		return rtPlug;
	}

	public AppCallAppManager getACAManager() {
		return AppCallAppManager.getInstance(getContext(), getContext().getString(R.string.loading),
				getContext().getString(R.string.loading_msg_downloadserver));
	}

	public synchronized LogTool getLogTool() {
		if (logTool == null) logTool = new LogTool(this, getContext().getSharedPreferences("LogTool", Context.MODE_PRIVATE), LOG_API, LOG_APPID, LOG_ENCKEY);
		return logTool;
	}

	//////////////////// caches and images

	public synchronized CacheUtil getCacheUtil() {
		if (cacheUtil == null) cacheUtil = new CacheUtil(this, GetCacheDir.wrap(getContext()), "images");
		return cacheUtil;
	}

	public CacheUtil getThumbCacheUtil() {
		return getCacheUtil();
	}

	public boolean queueDownloadThumbnail(final String strUrl, final BasicCallBack<Drawable> cb) {
		dlTPE.execute(new Runnable() {
			public void run() {
				try {
					cb.recivedData(getThumbCacheUtil().downloadImage(strUrl, ImageUtil.getInstance(ResourceTaker.this)));
				} catch (Exception ex) {
					cb.onFail(ex);
				}
			}
		});
		return true;
	}

	public CacheUtil getHTTPCacheParams() {
		return getCacheUtil();
	}

	public synchronized ImageCache.ImageCacheParams getImageCacheParams() {
		if (imageCacheParams == null) imageCacheParams = new ImageCache.ImageCacheParams(0.25f);
		return imageCacheParams;
	}

	public void freeMovieImage() {
		if (imageCacheParams != null) ImageCache.clearMemory(imageCacheParams);
		System.gc();
	}

	public boolean isMemoryEnoughToDownloadMovieBanner() {
		return Runtime.getRuntime().maxMemory() >= 48L * 1024 * 1024;
	}

	/**
	 * Size a view as its drawable is drawn on a 640 pixels wide design of the screen
	 */
	public Rect resizeImageView(View v, int intDrawableRes) {
		Drawable d = getContext().getResources().getDrawable(intDrawableRes);
		int intWidth = d.getIntrinsicWidth() * getScreenWidth() / 640;
		int intHeight = d.getIntrinsicHeight() * getScreenWidth() / 640;
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp != null) {
			lp.width = intWidth;
			lp.height = intHeight;
			v.setLayoutParams(lp);
		}
		return new Rect(0, 0, intWidth, intHeight);
	}

	public String getCommentDisplayTime(String strDate) {
		try {
			Date dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(strDate);
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(dt);
		} catch (Exception ex) {
			return strDate;
		}
	}

	//////////////////// ads

	public synchronized ADSourceTaker getADSourceTaker() {
		if (adSourceTaker == null) adSourceTaker = new ADSourceTaker(this, ADSOURCE_API, AD_APPID);
		return adSourceTaker;
	}

	public synchronized ADSourceTaker getSectionADSourceTaker() {
		if (sectionADSourceTaker == null) sectionADSourceTaker = new ADSourceTaker(this, ADSOURCE_API, SECTIONAD_APPID);
		return sectionADSourceTaker;
	}

	public synchronized ADSourceTaker getCarzyADSourceTaker() {
		if (crazyADSourceTaker == null) crazyADSourceTaker = new ADSourceTaker(this, ADSOURCE_API, CRAZYAD_APPID);
		return crazyADSourceTaker;
	}

	public synchronized ADTaker getADTaker() {
		if (adTaker == null) adTaker = new ADTaker(this, AD_API, AD_APPID);
		return adTaker;
	}

	public synchronized CrazyADTaker getSectionCrazyADTaker() {
		if (sectionCrazyADTaker == null) sectionCrazyADTaker = new CrazyADTaker(this, AD_API, SECTIONAD_APPID);
		return sectionCrazyADTaker;
	}

	/** a screen opened from the menu counts towards the section ad */
	public void addSeciontADCount(int intMenuId) {
		if (intMenuId >= 0) intSectionADCount++;
	}

	public boolean canShowSeciontAD() {
		return intSectionADCount >= intStartAt && (intSectionADCount - intStartAt) % Math.max(1, intAdPerchage) == 0;
	}

	public void initPageChange() {
		intSectionADCount = 0;
	}

	//////////////////// takers

	public synchronized MovieDBLoader getMovieDBTaker() {
		if (movieDBTaker == null) movieDBTaker = new MovieDBLoader(this, "moviedb");
		return movieDBTaker;
	}

	public synchronized ScheduleDBLoader getScheduleDBTaker() {
		if (scheduleDBTaker == null) scheduleDBTaker = new ScheduleDBLoader(this, "scheduledb");
		return scheduleDBTaker;
	}

	public synchronized RankingTaker getRankingTaker() {
		if (rankingTaker == null) rankingTaker = new RankingTaker(this, "ranking");
		return rankingTaker;
	}

	public synchronized VersionCheckTaker getVersionCheckTaker() {
		if (versionCheckTaker == null) {
			int intVersionCode = 0;
			try {
				intVersionCode = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
			}
			versionCheckTaker = new VersionCheckTaker(this, intVersionCode);
		}
		return versionCheckTaker;
	}

	public synchronized MenuTaker getMenuTaker() {
		if (menuTaker == null) menuTaker = new MenuTaker(this, "menu");
		return menuTaker;
	}

	public synchronized MovieStillTaker getMovieStillTaker() {
		if (movieStillTaker == null) movieStillTaker = new MovieStillTaker(this, "moviestill");
		return movieStillTaker;
	}

	public synchronized SeatplanTaker getSeatplanTaker() {
		if (seatplanTaker == null) seatplanTaker = new SeatplanTaker(this);
		return seatplanTaker;
	}

	public synchronized GetMEPPShowLikeTaker getShowLikeTaker() {
		if (showLikeTaker == null) showLikeTaker = new GetMEPPShowLikeTaker(this, getPassport());
		return showLikeTaker;
	}

	public synchronized GetMEPPCommentLikeTaker getCommentLikeTaker() {
		if (commentLikeTaker == null) commentLikeTaker = new GetMEPPCommentLikeTaker(this, getPassport());
		return commentLikeTaker;
	}

	public synchronized CommentsTaker getCommentsTaker(String strShowId) {
		if (!mpCommentsTaker.containsKey(strShowId)) mpCommentsTaker.put(strShowId, new CommentsTaker(this, strShowId, 10));
		return mpCommentsTaker.get(strShowId);
	}

	public synchronized CommentsByTimeTaker getCommentsByTimeTaker() {
		if (commentsByTimeTaker == null) commentsByTimeTaker = new CommentsByTimeTaker(this, 10, true);
		return commentsByTimeTaker;
	}

	public synchronized CommentsByMEUserIdTaker getCommentsByMEUserIdTaker(String strUserId) {
		if (!mpCommentsByUserTaker.containsKey(strUserId)) mpCommentsByUserTaker.put(strUserId, new CommentsByMEUserIdTaker(this, strUserId, 10, true));
		return mpCommentsByUserTaker.get(strUserId);
	}

	public synchronized HLCommentListTaker getHLCommentListTaker() {
		if (hlCommentListTaker == null) hlCommentListTaker = new HLCommentListTaker(this);
		return hlCommentListTaker;
	}

	public synchronized HLCommentMovieListTaker getHLCommentMovieListTaker() {
		if (hlCommentMovieListTaker == null) hlCommentMovieListTaker = new HLCommentMovieListTaker(this);
		return hlCommentMovieListTaker;
	}

	public synchronized SonyCameraInfoTaker getSonyCameraInfoTaker() {
		if (sonyCameraInfoTaker == null) sonyCameraInfoTaker = new SonyCameraInfoTaker(this);
		return sonyCameraInfoTaker;
	}

	public synchronized SonyDeliverySettingTaker getSonyDeliverySettingTaker() {
		if (sonyDeliverySettingTaker == null) sonyDeliverySettingTaker = new SonyDeliverySettingTaker(this);
		return sonyDeliverySettingTaker;
	}

	public synchronized SonyRedeemDetailTaker getSonyRedeemDetailTaker() {
		if (sonyRedeemDetailTaker == null) sonyRedeemDetailTaker = new SonyRedeemDetailTaker(this);
		return sonyRedeemDetailTaker;
	}

	public synchronized SonyRedeemTaker getSonyRedeemTaker() {
		if (sonyRedeemTaker == null) sonyRedeemTaker = new SonyRedeemTaker(this);
		return sonyRedeemTaker;
	}

	public synchronized VelroraTaker getVelroraTaker() {
		if (velroraTaker == null) velroraTaker = new VelroraTaker(this, "velrora");
		return velroraTaker;
	}

	public synchronized VelvaroTaker getVelvaroTaker() {
		if (velvaroTaker == null) velvaroTaker = new VelvaroTaker(this, "velvaro");
		return velvaroTaker;
	}

	//////////////////// favourite cinemas, cinema lines

	public String[] getFavCinemaIDs() {
		String strIds = getSetting(SETTING_FAVCINEMAIDS, "");
		return strIds.length() == 0 ? new String[0] : strIds.split(",");
	}

	public void setFavCinemaIDs(String[] strIds) {
		setSetting(SETTING_FAVCINEMAIDS, TextUtils.join(",", strIds));
	}

	public int getCinemaLineIcon(String strLineId) {
		return cinemaLineDrawable("cinemaline_icon_", strLineId, R.drawable.cinemaline_icon);
	}

	public int getCinemaLineIconSmall(String strLineId) {
		return cinemaLineDrawable("cinemaline_iconsmall_", strLineId, R.drawable.cinemaline_iconsmall);
	}

	public int getCinemaLinePin(String strLineId) {
		return cinemaLineDrawable("cinemaline_pin_", strLineId, R.drawable.cinemaline_pin);
	}

	/** the drawable of the cinema line by name, else the generic one */
	private int cinemaLineDrawable(String strPrefix, String strLineId, int intDefault) {
		if (strLineId == null) return intDefault;
		int intId = getContext().getResources().getIdentifier(strPrefix + strLineId.toLowerCase(), "drawable", getContext().getPackageName());
		return intId == 0 ? intDefault : intId;
	}

	//////////////////// location

	public boolean getLocationPrivacy() {
		return Boolean.parseBoolean(getSetting(SETTING_LOCATIONPRIVACY, "true"));
	}

	public void setLocationPrivacy(boolean bnAllow) {
		setSetting(SETTING_LOCATIONPRIVACY, String.valueOf(bnAllow));
		if (!bnAllow && getPassport().isMPassportLogin()) getPassport().hiddenPosition(logOnly("hiddenPosition"));
		applyLocationPrivacy();
	}

	/**
	 * The location SDK runs while the user lets the app use the location
	 */
	private void applyLocationPrivacy() {
		if (getLocationPrivacy()) {
			final LocationManager lm = LocationManager.getInstance(getContext(), LBS_APPID, getCurrentLang(),
					null, getUserAgent(), LBS_FIXEDKEY, R.drawable.ic_launcher, new TargetIntent());
			lm.registerLocation(new com.evnevo.location.BasicCallBack<Boolean>() {
				public void recivedData(Boolean bnRegistered) {
					if (bnRegistered) lm.startMonitoring();
				}

				public void onFail(Exception ex) {
					setLastError(ex);
				}
			});
		} else if (LocationManager.getRunningInstance() != null) {
			LocationManager.getRunningInstance().stopMonitoring();
		}
	}

	public void submitLastLocation2(GetGPSUtil gps) {
		if (!getLocationPrivacy() || !gps.isSupportLocation() || !getPassport().isMPassportLogin()) return;
		gps.getGPS(new BasicCallBack<Location>() {
			public void recivedData(Location loc) {
				if (loc != null) getPassport().updatePosition(loc.getLatitude(), loc.getLongitude(), logOnly("updatePosition"));
			}

			public void onFail(Exception ex) {
				setLastError(ex);
			}
		});
	}

	//////////////////// push, sharing

	public void registerC2DM(Activity activity) {
		C2DMessaging.register(activity.getApplicationContext(), C2DM_SENDER);
	}

	public boolean installedWhatsApp(Activity activity) {
		try {
			activity.getPackageManager().getPackageInfo("com.whatsapp", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
