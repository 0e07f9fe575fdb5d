package com.privevan.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evnevo.AndroidApp.AD.ADView;
import com.evnevo.AndroidApp.AD.AmazeExtend;

import stubs.server.AmazeAds;
import stubs.server.StubServer;

/** The Amaze ad SDK against the stub ad network, driven as the app drives it (ADView, AmazeExtend) */
@RunWith(RobolectricTestRunner.class)
public class AmazeAdTest {
	private static final String PID = "MEPID01";

	private Application app;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.GET_TASKS", "android.permission.INTERNET",
				"android.permission.ACCESS_WIFI_STATE");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		AmazeAd.destroy();
	}

	@Test
	public void bannerFromTheStubIsShownInItsView() throws Exception {
		ABNPView banner = showBanner();

		Map<String, String> mpQuery = last(AmazeAds.calls("getIBNPBanner"));
		assertEquals("A", mpQuery.get("zone"));
		assertEquals(PID, mpQuery.get("pid"));
		ViewFlipper flipper = flipper(banner);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(View.VISIBLE, flipper.getVisibility());
		assertEquals(2, flipper.getChildCount());
		Bitmap bmp = ((BitmapDrawable) ((ImageView) flipper.getChildAt(1)).getDrawable()).getBitmap();
		assertEquals(320, bmp.getWidth());
		assertEquals(50, bmp.getHeight());
		// the init banner's rotation time is kept for the next banners
		SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);
		await("init banner", () -> prefs.getInt("AMAZEROTATETIME", 0) == 10);
	}

	@Test
	public void popOverAlertAndWebShowTheClickedAds() throws Exception {
		clickView(showBanner()).performClick();
		Intent intent = awaitStarted(AmazeAdPopOverActivity.class);
		AmazeAdPopOverActivity alert = Robolectric.buildActivity(AmazeAdPopOverActivity.class, intent).setup().get();
		PopOverAlert alertView = content(alert, PopOverAlert.class);
		assertEquals("Now showing: The Harbour Lights. Open the film page?", ((TextView) alertView.findViewById(9000)).getText().toString());
		confirmButton(alertView).performClick();
		Intent link = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.film-link.example/movie/M101", link.getDataString());
		assertTrue(alert.isFinishing());

		poster(showCrazyAd("Z").get()).performClick();
		intent = awaitStarted(AmazeAdPopOverActivity.class);
		AmazeAdPopOverActivity web = Robolectric.buildActivity(AmazeAdPopOverActivity.class, intent).setup().get();
		WebView webView = find(content(web, PopOverWeb.class), WebView.class);
		assertEquals("http://www.film-link.example/movie/M102", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void crazyAdAndSectionAdShowTheirInterstitials() throws Exception {
		int intClosed = AmazeAds.calls("closeBanner").size();
		ActivityController<AmazeAdActivity> crazy = showCrazyAd("Z");
		Bitmap bmp = ((BitmapDrawable) poster(crazy.get()).getDrawable()).getBitmap();
		assertEquals(64, bmp.getWidth());
		assertEquals(96, bmp.getHeight());
		closeButton(content(crazy.get(), CrazyAdView.class)).performClick();
		assertTrue(crazy.get().isFinishing());
		crazy.pause().stop().destroy();
		await("close tracking", () -> AmazeAds.calls("closeBanner").size() > intClosed);
		Map<String, String> mpClose = last(AmazeAds.calls("closeBanner"));
		assertEquals("Z401", mpClose.get("cid"));
		assertEquals("crazyad", mpClose.get("format"));

		// several images and no duration to share among them: the first is shown and stays
		assertEquals(64, ((BitmapDrawable) poster(showCrazyAd("W").get()).getDrawable()).getBitmap().getWidth());

		AmazeAdActivity section = showSectionAd();
		WebView webView = find(content(section, AddictiveAdView.class), WebView.class);
		assertEquals("http://adhost.example/section/F501", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void instreamVideoAdInfoIsParsed() throws Exception {
		String strContent = "http://api.adnetwork.example/media/trailer_b201.mp4";
		AmazeExtend.getAmazeInstance(activity, PID).commitInstreamVideoAd("V", strContent, null);
		Intent intent = awaitStarted(AmazeAdInstreamVideoActivity.class);
		assertEquals(strContent, intent.getStringExtra("KEY_CONTENT_VIDEO_URL"));
		InstreamVideoAdInfo info = intent.getParcelableExtra("BANNER_INFO");
		assertEquals("V801", info.campaignId);
		assertEquals("http://api.adnetwork.example/media/preroll_v801.mp4", info.video_ad_url);
		assertEquals(5, info.duration_to_skip);
		assertTrue(info.more_info);
		assertEquals("More info", info.more_info_btn_text);
		assertEquals("http://www.film-link.example/movie/M104", info.more_info_url);

		// a zone without a campaign plays the content video alone
		AmazeExtend.getAmazeInstance(activity, PID).commitInstreamVideoAd("W", strContent, null);
		intent = awaitStarted(AmazeAdInstreamVideoActivity.class);
		assertEquals(strContent, intent.getStringExtra("KEY_CONTENT_VIDEO_URL"));
		assertNull(intent.getParcelableExtra("BANNER_INFO"));
	}

	@Test
	public void destroyStopsTheSdk() throws Exception {
		ABNPView banner = showBanner();
		AmazeAdActivity crazy = showCrazyAd("Z").get();
		assertTrue(watchesScreen());
		assertFalse(crazy.isFinishing());

		AmazeAd.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", banner.getBannerZone());
		assertEquals(0, flipper(banner).getChildCount());
		assertFalse(watchesScreen());
		assertTrue(crazy.isFinishing());
	}

	// The app's banner: ADView switched to the AMAZE source (com.evnevo.AndroidApp.AD.ADView)
	private ABNPView showBanner() throws Exception {
		ADView adView = new ADView(activity);
		activity.setContentView(adView);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(adView.switchADSource(activity, "AMAZE", PID));
		ABNPView banner = find(adView, ABNPView.class);
		await("banner", () -> clickView(banner).isClickable() && flipper(banner).getChildCount() > 0);
		return banner;
	}

	// MovieGalleryActivity's crazy ad: AmazeExtend.getAmazeInstance(activity, pid).commitCrazyAd(zone)
	private ActivityController<AmazeAdActivity> showCrazyAd(String strZone) throws Exception {
		AmazeExtend.getAmazeInstance(activity, PID).commitCrazyAd(strZone);
		Intent intent = awaitStarted(AmazeAdActivity.class);
		assertEquals(3, intent.getIntExtra("BANNER_TYPE", 0));
		ActivityController<AmazeAdActivity> crazy = Robolectric.buildActivity(AmazeAdActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return crazy;
	}

	// _AbstractMovieListActivity.showSectionAD: AmazeExtend.getAmazeInstance(activity, pid).commitSectionAd("F")
	private AmazeAdActivity showSectionAd() throws Exception {
		AmazeExtend.getAmazeInstance(activity, PID).commitSectionAd("F");
		Intent intent = awaitStarted(AmazeAdActivity.class);
		assertEquals(4, intent.getIntExtra("BANNER_TYPE", 0));
		return Robolectric.buildActivity(AmazeAdActivity.class, intent).setup().get();
	}

	private Intent awaitStarted(Class<? extends Activity> cls) throws Exception {
		Intent[] started = new Intent[1];
		await(cls.getSimpleName(), () -> {
			started[0] = shadowOf(app).getNextStartedActivity();
			return started[0] != null;
		});
		assertEquals(cls.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	/** idles the main looper (its clock too) until the condition holds; the SDK works on its own threads and timers */
	private static void await(String strWhat, BooleanSupplier condition) throws Exception {
		long lngEnd = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > lngEnd) fail("timed out waiting for " + strWhat);
			Thread.sleep(20);
		}
	}

	/** whether a banner still listens for the screen going off (ABNPView's lock screen receiver) */
	private boolean watchesScreen() {
		for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF))) {
			if (receiver.getClass().getName().startsWith(ABNPView.class.getName())) return true;
		}
		return false;
	}

	private static Map<String, String> last(List<Map<String, String>> lstCalls) {
		assertFalse(lstCalls.isEmpty());
		return lstCalls.get(lstCalls.size() - 1);
	}

	private static <T extends View> T content(Activity activity, Class<T> cls) {
		return find(activity.findViewById(android.R.id.content), cls);
	}

	/** the first view of the class in the tree, depth first */
	private static <T extends View> T find(View view, Class<T> cls) {
		if (cls.isInstance(view)) return cls.cast(view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), cls);
				if (found != null) return found;
			}
		}
		return null;
	}

	// ABNPView: banner layout of the flipper, the web banner, the click effect and, on top, the click view
	private static ViewFlipper flipper(ABNPView banner) {
		ViewFlipper flipper = find(banner, ViewFlipper.class);
		assertNotNull(flipper);
		return flipper;
	}

	private static View clickView(ABNPView banner) {
		ViewGroup layout = (ViewGroup) banner.getChildAt(0);
		return layout.getChildAt(layout.getChildCount() - 1);
	}

	// CrazyAdView: the poster in the centred layout
	private static ImageView poster(AmazeAdActivity crazy) {
		CrazyAdView view = content(crazy, CrazyAdView.class);
		return (ImageView) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
	}

	// CrazyAdView: the centred layout, the click effect, then the close button
	private static View closeButton(CrazyAdView view) {
		return view.getChildAt(2);
	}

	// PopOverAlert: confirm and cancel buttons in the row below the text
	private static View confirmButton(PopOverAlert view) {
		ViewGroup content = (ViewGroup) view.getChildAt(1);
		ViewGroup buttons = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		return buttons.getChildAt(0);
	}
}
