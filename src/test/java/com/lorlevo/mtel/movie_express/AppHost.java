package com.lorlevo.mtel.movie_express;

import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Interpolator;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * The Android system around the app, for the launcher and the tests: a device that starts the app's Activities
 * as their Intents name them, runs the main looper while the app's threads work, and shows what is on the screen.
 */
public class AppHost {
	/** the packages whose code counts as the app working on a thread */
	private static final String[] APP_CODE = { "com.lorlevo.", "com.evnevo.", "com.privevan.", "com.talnelix.", "eu.pellavio.",
			"com.velrora.", "com.velvaro.", "com.renrelor.", "com.facebook.", "stubs.server." };
	private static final long MAX_WAIT_MS = 60000;
	/** where the device is: Mong Kok, Hong Kong */
	public static final double[] HOME = { 22.3193, 114.1694 };
	/** the places the platform's geocoder knows by name */
	private static final Map<String, double[]> PLACES = Collections.singletonMap("Hong Kong", new double[] { 22.2783, 114.1747 });

	public Application app;
	/** the Activity in front (or the last one, once none is left), the app's task, and the Activities started so far */
	public Activity top;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	public final StringBuilder sbStarted = new StringBuilder();
	/** the Intents the app started that name no Activity of its own (a browser, the market, ...) */
	public final List<Intent> outside = new ArrayList<Intent>();
	/** the page each WebView shows, and the last page: its HTML and its text */
	private final Map<WebView, String> mpPages = new HashMap<WebView, String>();
	private String strLastHtml;
	public String strLastPage;
	/** the status the app exited with (System.exit), or null */
	public Integer intExitStatus;
	private Bitmap bmpFrame;
	/** why the app was busy when last asked */
	private String strBusy;
	/** for each Activity started for a result: the one that asked and the Intent it asked with */
	private final Map<Activity, Object[]> mpCallers = new HashMap<Activity, Object[]>();
	/** the device's location fix, and the listeners that have had it */
	private Location locFix;
	private final Set<LocationListener> stFixed = new HashSet<LocationListener>();
	/** the app's services that run, and the number of starts */
	private final Map<String, ServiceController<? extends Service>> mpServices = new HashMap<String, ServiceController<? extends Service>>();
	private int intStarts;
	/** the device whose app runs last */
	private static AppHost running;

	/** The device as the app finds it on a (re)start: same settings, no process state (the process before it has ended, its screens' timers with it) */
	public static AppHost device() throws Exception {
		if (running != null) running.end();
		AppHost host = running = new AppHost();
		host.app = AppTestSupport.restart();
		// a phone with a back camera, open in no app and pointed at nothing yet
		shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		PhoneCamera.previewing = null;
		PhoneCamera.bmpSeen = null;
		return host.network(true).moveTo(HOME[0], HOME[1]);
	}

	/** The device moves: its GPS and network providers have this fix, and each listener of theirs hears it */
	public AppHost moveTo(double dblLat, double dblLng) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		for (String strProvider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			locFix = new Location(strProvider);
			locFix.setLatitude(dblLat);
			locFix.setLongitude(dblLng);
			locFix.setTime(System.currentTimeMillis());
			locFix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).simulateLocation(locFix);
		}
		stFixed.addAll(shadowOf(lm).getLocationUpdateListeners());
		return this;
	}

	/** a listener that asked for updates since the last fix gets it, as a phone sends the fix it has */
	private boolean sendFix() {
		boolean bnSent = false;
		for (LocationListener listener : shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners()) {
			if (stFixed.add(listener)) {
				listener.onLocationChanged(locFix);
				bnSent = true;
			}
		}
		return bnSent;
	}

	/** A new user's first run: the user taps the icon, accepts the terms and skips the welcome pages to the home screen */
	public static AppHost home() throws Exception {
		return device().launch().tap(R.id.btnAccept).tap(R.id.btnSkip).tap(R.id.btnSkip).tap(R.id.btnSkip);
	}

	/**
	 * The device loses (or regains) its network: the connectivity service has no active network, and every
	 * connection fails as its host name does not resolve (the JVM's connections go through the ProxySelector)
	 */
	public AppHost network(boolean bnConnected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = bnConnected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED) : null;
		shadowOf(cm).setActiveNetworkInfo(info);
		if (bnConnected) {
			NoNetwork.end();
		} else if (!(ProxySelector.getDefault() instanceof NoNetwork)) {
			ProxySelector.setDefault(new NoNetwork(ProxySelector.getDefault()));
		}
		return this;
	}

	/** sends each connection to a host that does not resolve, as on a device without network */
	public static class NoNetwork extends ProxySelector {
		private final ProxySelector connected;

		NoNetwork(ProxySelector connected) {
			this.connected = connected;
		}

		/** the network is back (for the JVM: call it after a test that took the network away) */
		public static void end() {
			if (ProxySelector.getDefault() instanceof NoNetwork) ProxySelector.setDefault(((NoNetwork) ProxySelector.getDefault()).connected);
		}

		@Override
		public List<Proxy> select(URI uri) {
			return Collections.singletonList(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("no-network.invalid", 80)));
		}

		@Override
		public void connectFailed(URI uri, SocketAddress sa, IOException e) {
		}
	}

	/** The user taps the app's icon: the launcher Intent of the manifest's MAIN/LAUNCHER Activity */
	public AppHost launch() throws Exception {
		Intent in = new Intent(Intent.ACTION_MAIN);
		in.addCategory(Intent.CATEGORY_LAUNCHER);
		in.setPackage(app.getPackageName());
		in.setComponent(app.getPackageManager().resolveActivity(in, 0).activityInfo.getComponentName());
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		start(in, -1);
		return settle();
	}

	/**
	 * Starts the Activity the Intent names, as the system does: the one in front pauses, the new one is created,
	 * started and resumed (or destroyed at once when it finished in onCreate), and the one behind stops.
	 * Started for a result (a request code of 0 or more), it knows its caller, and hands its result back as it finishes.
	 * With FLAG_ACTIVITY_CLEAR_TOP, the Activities above the one it names go, and that one has the Intent as a new
	 * one (single top) or is started again.
	 */
	private void start(Intent in, int intRequestCode) throws Exception {
		ComponentName cn = in.getComponent();
		sbStarted.append(sbStarted.length() == 0 ? "" : " -> ").append(cn.getShortClassName());
		ActivityController<? extends Activity> behind = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (behind != null) behind.pause();
		boolean bnClearTop = (in.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
		int intClear = stack.size() - 1;
		while (bnClearTop && intClear >= 0 && !stack.get(intClear).get().getClass().getName().equals(cn.getClassName())) intClear--;
		if (bnClearTop && intClear >= 0) {
			while (stack.size() > intClear + 1) close(stack.remove(stack.size() - 1));
			ActivityController<? extends Activity> named = stack.get(intClear);
			if ((in.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
					|| app.getPackageManager().getActivityInfo(cn, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
				named.restart().newIntent(in).resume();
				top = named.get();
				return;
			}
			close(stack.remove(intClear));
			behind = null;
		}
		ActivityController<? extends Activity> ctl = Robolectric.buildActivity(Class.forName(cn.getClassName()).asSubclass(Activity.class), in);
		if (intRequestCode >= 0 && behind != null) {
			shadowOf(ctl.get()).setCallingActivity(behind.get().getComponentName());
			shadowOf(ctl.get()).setCallingPackage(behind.get().getPackageName());
			mpCallers.put(ctl.get(), new Object[] { behind.get(), in });
		}
		ctl.create();
		if (ctl.get().isFinishing()) {
			ctl.destroy();
			handResult(ctl.get());
			if (behind != null && !behind.get().isFinishing()) behind.resume();
		} else {
			ctl.start().postCreate(null).resume().visible();
			// the display makes the surfaces of the window shown (not a video's: no video plays here)
			for (SurfaceView vw : findAll(ctl.get().getWindow().getDecorView(), SurfaceView.class, new ArrayList<SurfaceView>())) {
				ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(vw)).getFakeSurfaceHolder();
				if (!(vw instanceof VideoView)) for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) callback.surfaceCreated(holder);
			}
			stack.add(ctl);
			top = ctl.get();
		}
		if (behind != null && behind != ctl && behind.get().isFinishing()) {
			stack.remove(behind);
			close(behind);
			// the new one finished at once too: the screen left on top of the stack is in front
			if (top == behind.get() && !stack.isEmpty()) top = stack.get(stack.size() - 1).restart().resume().get();
		} else if (behind != null && top != behind.get()) {
			behind.stop();
		}
	}

	/** An Activity that is paused or stopped goes, and hands its result to the one that asked for it */
	private void close(ActivityController<? extends Activity> ctl) {
		ctl.stop().destroy();
		handResult(ctl.get());
	}

	private void handResult(Activity act) {
		Object[] caller = mpCallers.remove(act);
		if (caller != null) shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1], shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
	}

	/** An Activity that finished with nothing started over it goes, and the one behind it comes back */
	private boolean closeFinished() {
		if (stack.isEmpty() || !top.isFinishing()) return false;
		ActivityController<? extends Activity> ctl = stack.remove(stack.size() - 1);
		close(ctl.pause());
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).restart().resume();
			top = stack.get(stack.size() - 1).get();
		}
		return true;
	}

	/**
	 * Lets the app run until it settles: the main looper is idle with nothing due soon, no thread runs the app's code,
	 * and every Activity it started is on the screen
	 */
	public AppHost settle() throws Exception {
		long intDeadline = System.currentTimeMillis() + MAX_WAIT_MS;
		int intQuiet = 0;
		while (System.currentTimeMillis() < intDeadline) {
			long intStart = System.currentTimeMillis();
			Thread.sleep(20);
			// the clock of the device goes as fast as the real one
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, System.currentTimeMillis() - intStart)));
			drawFrame();
			Intent in = shadowOf(app).getNextStartedActivity();
			// the same start as the system logs it with its request code (-1: not for a result)
			ShadowActivity.IntentForResult started = in == null || top == null ? null : shadowOf(top).getNextStartedActivityForResult();
			// an Intent that names no Activity goes to the one whose intent filter takes it
			ResolveInfo ri = in == null || in.getComponent() != null ? null : app.getPackageManager().resolveActivity(in, 0);
			if (ri != null && ri.activityInfo.packageName.equals(app.getPackageName())) in.setComponent(ri.activityInfo.getComponentName());
			Intent svc = shadowOf(app).getNextStartedService();
			if (svc != null) {
				runService(svc);
				intQuiet = 0;
			}
			if (in != null && in.getComponent() != null && in.getComponent().getPackageName().equals(app.getPackageName())) {
				start(in, started == null ? -1 : started.requestCode);
				intQuiet = 0;
			} else if (in != null) {
				outside.add(in);
				sbStarted.append(" -> (outside the app: ").append(in.getAction()).append(' ').append(in.getDataString()).append(')');
			} else if (showPages() || closeFinished() || sendFix() || isBusy()) {
				intQuiet = 0;
			} else if (++intQuiet >= 5) {
				return this;
			}
		}
		throw new IllegalStateException("the app did not settle in " + MAX_WAIT_MS + " ms (" + strBusy + ") on " + describe());
	}

	/** The service the Intent names gets it, as the system starts it: created when it is not running (or stopped itself) */
	private void runService(Intent in) throws Exception {
		String strClass = app.getPackageManager().resolveService(in, 0).serviceInfo.name;
		ServiceController<? extends Service> ctl = mpServices.get(strClass);
		if (ctl == null || shadowOf(ctl.get()).isStoppedBySelf()) {
			if (ctl != null) ctl.destroy();
			ctl = Robolectric.buildService(Class.forName(strClass).asSubclass(Service.class), in).create();
			mpServices.put(strClass, ctl);
		}
		ctl.withIntent(in).startCommand(0, ++intStarts);
	}

	/** An Intent from outside the app (a push message, a link) reaches the service or Activity it names */
	public AppHost send(Intent in) throws Exception {
		if (app.getPackageManager().resolveService(in, 0) != null) {
			app.startService(in);
		} else {
			app.startActivity(in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		return settle();
	}

	/** The user taps the notification of this id */
	public AppHost tapNotification(int intId) throws Exception {
		shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(intId).contentIntent.send();
		return settle();
	}

	/** The user points the device's camera at this picture: a preview running hands the app a frame of it, and a photo taken is of it */
	public AppHost aimCamera(Bitmap bmp) throws Exception {
		PhoneCamera.bmpSeen = bmp;
		if (PhoneCamera.previewing != null) PhoneCamera.previewing.invokePreviewCallback(PhoneCamera.frame());
		return settle();
	}

	/** The display draws the screen in front (a scroll or an animation goes on as its views draw) */
	private void drawFrame() {
		if (stack.isEmpty() || top.getWindow() == null) return;
		View vwDecor = top.getWindow().getDecorView();
		if (vwDecor.getWidth() == 0 || vwDecor.getHeight() == 0) return;
		if (bmpFrame == null || bmpFrame.getWidth() != vwDecor.getWidth() || bmpFrame.getHeight() != vwDecor.getHeight()) {
			bmpFrame = Bitmap.createBitmap(vwDecor.getWidth(), vwDecor.getHeight(), Bitmap.Config.ARGB_8888);
		}
		// a frame is drawn at the device's clock, as a phone's choreographer times it (an animation goes on from it)
		ReflectionHelpers.setField(ReflectionHelpers.getField(vwDecor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
		vwDecor.draw(new Canvas(bmpFrame));
	}

	/** whether the main looper has work due within a second or a thread runs the app's code */
	private boolean isBusy() {
		Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
		if (next.toMillis() > 0 && next.toMillis() - SystemClock.uptimeMillis() < 1000) {
			strBusy = "the main looper has work due";
			return true;
		}
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey() == Thread.currentThread() || !e.getKey().isAlive()) continue;
			if (isIdlePool(e.getValue())) continue;
			for (StackTraceElement el : e.getValue()) {
				if (isAppCode(el.getClassName())) {
					strBusy = "thread " + e.getKey().getName() + " runs " + el;
					return true;
				}
			}
		}
		return false;
	}

	/** a thread of a pool waiting for its next task, or a server waiting for its next request */
	private static boolean isIdlePool(StackTraceElement[] stack) {
		for (StackTraceElement el : stack) {
			if (el.getMethodName().equals("getTask") || el.getClassName().startsWith("sun.net.httpserver")) return true;
		}
		return false;
	}

	private static boolean isAppCode(String strClass) {
		for (String strPackage : APP_CODE) {
			if (strClass.startsWith(strPackage)) return true;
		}
		return false;
	}

	/**
	 * Stands in for the web engine, which does not run here: each WebView that was given a new URL gets its page
	 * from the server, and its WebViewClient hears that the page started and finished; a redirect goes to the
	 * WebViewClient as a link does, and is loaded unless the client takes it
	 */
	private boolean showPages() throws Exception {
		if (top == null || top.getWindow() == null) return false;
		boolean bnShown = false;
		for (WebView vwWeb : webViews()) {
			String strUrl = shadowOf(vwWeb).getLastLoadedUrl();
			if (strUrl == null || strUrl.equals(mpPages.get(vwWeb))) continue;
			mpPages.put(vwWeb, strUrl);
			WebViewClient client = client(vwWeb);
			client.onPageStarted(vwWeb, strUrl, null);
			bnShown = true;
			try {
				// a page of the web, or a file of the app's (an AR scene)
				URLConnection con = new URL(strUrl).openConnection();
				HttpURLConnection http = con instanceof HttpURLConnection ? (HttpURLConnection) con : null;
				if (http != null) http.setInstanceFollowRedirects(false);
				if (http != null && http.getResponseCode() / 100 == 3) {
					String strTo = URI.create(strUrl).resolve(con.getHeaderField("Location")).toString();
					if (!client.shouldOverrideUrlLoading(vwWeb, strTo)) vwWeb.loadUrl(strTo);
					continue;
				}
				InputStream in = con.getInputStream();
				try {
					strLastHtml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
					strLastPage = pageText(strLastHtml);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				strLastPage = "(web page not available: " + e + ")";
				client.onReceivedError(vwWeb, WebViewClient.ERROR_HOST_LOOKUP, e.toString(), strUrl);
			}
			client.onPageFinished(vwWeb, strUrl);
		}
		return bnShown;
	}

	private List<WebView> webViews() {
		List<WebView> list = findAll(top.getWindow().getDecorView(), WebView.class, new ArrayList<WebView>());
		Dialog dialog = dialog();
		return dialog == null ? list : findAll(dialog.getWindow().getDecorView(), WebView.class, list);
	}

	/** the WebView's client: without one of its own, the WebView shows pages all the same */
	private static WebViewClient client(WebView vwWeb) {
		return shadowOf(vwWeb).getWebViewClient() == null ? new WebViewClient() : shadowOf(vwWeb).getWebViewClient();
	}

	/** The user taps the link of this text on the last web page: the app's WebViewClient may take it, or the WebView loads it */
	public AppHost tapLink(String strText) throws Exception {
		Matcher m = Pattern.compile("<a [^>]*href=\"([^\"]*)\"[^>]*>\\s*" + Pattern.quote(strText) + "\\s*</a>").matcher(strLastHtml == null ? "" : strLastHtml);
		List<WebView> list = webViews();
		if (!m.find() || list.isEmpty()) throw new IllegalStateException("no link " + strText + " to tap on " + describe());
		WebView vwWeb = list.get(list.size() - 1);
		String strUrl = URI.create(shadowOf(vwWeb).getLastLoadedUrl()).resolve(m.group(1).replace("&amp;", "&")).toString();
		if (!client(vwWeb).shouldOverrideUrlLoading(vwWeb, strUrl)) vwWeb.loadUrl(strUrl);
		return settle();
	}

	/** The script of the page shown calls a method of an object the app put on the page (addJavascriptInterface) */
	public AppHost runScript(String strObject, String strMethod) throws Exception {
		List<WebView> list = webViews();
		Object obj = list.isEmpty() ? null : shadowOf(list.get(list.size() - 1)).getJavascriptInterface(strObject);
		if (obj == null) throw new IllegalStateException("no script object " + strObject + " on " + describe());
		java.lang.reflect.Method method = obj.getClass().getMethod(strMethod);
		method.setAccessible(true);
		method.invoke(obj);
		return settle();
	}

	/** The page of the pager of this id at this position (0 is the first) on the screen in front, or null while it is not made */
	public View page(int intPagerId, int intPage) {
		ViewGroup pager = (ViewGroup) top.findViewById(intPagerId);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pagePosition(pager.getChildAt(i)) == intPage) return pager.getChildAt(i);
		}
		return null;
	}

	/** The user swipes the pager of this id to its page (0 is the first) */
	public AppHost swipe(int intId, int intPage) throws Exception {
		ViewPager pager = (ViewPager) top.findViewById(intId);
		if (pager == null || !pager.isShown()) throw new IllegalStateException("no pager shown on " + describe());
		pager.setCurrentItem(intPage, true);
		return settle();
	}

	/** The user swipes the pager of this id through its pages and reads the text of this view on each */
	public List<String> readPages(int intPagerId, int intTextId) throws Exception {
		List<String> texts = new ArrayList<String>();
		ViewPager pager = (ViewPager) top.findViewById(intPagerId);
		for (int intPage = 0; intPage < pager.getAdapter().getCount(); intPage++) {
			if (intPage != pager.getCurrentItem()) swipe(intPagerId, intPage);
			texts.add(((TextView) top.findViewById(intTextId)).getText().toString());
		}
		return texts;
	}

	/** The app's process ends (the system kills it): its Activities go, its settings stay */
	public void end() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> ctl = stack.get(i);
			if (i == stack.size() - 1) ctl.pause();
			ctl.stop().destroy();
		}
		stack.clear();
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		while (top != null && shadowOf(top).getNextStartedActivityForResult() != null) {
		}
		for (ServiceController<? extends Service> ctl : mpServices.values()) ctl.destroy();
		mpServices.clear();
	}

	/** The user taps the view of this id on the screen in front */
	public AppHost tap(int intId) throws Exception {
		View vw = onScreen(intId);
		if (vw == null || !vw.isShown() || vw.getWidth() == 0 || vw.getHeight() == 0) {
			throw new IllegalStateException("no " + top.getResources().getResourceEntryName(intId) + " to tap on " + describe());
		}
		return tap(vw);
	}

	/** The user taps this view on the screen in front (one inside a list item or a page) */
	public AppHost tap(View vw) throws Exception {
		if (!vw.isShown() || vw.getWidth() == 0 || vw.getHeight() == 0) throw new IllegalStateException("no such view to tap on " + describe());
		vw.performClick();
		return settle();
	}

	/**
	 * the view of this id the user taps on the screen in front: one within its window (a pager keeps the pages beside it laid out, off
	 * the screen), else the first (the user scrolls to it)
	 */
	private View onScreen(int intId) {
		for (View vw : findAll(top.getWindow().getDecorView(), View.class, new ArrayList<View>())) {
			if (vw.getId() == intId && vw.isShown() && vw.getGlobalVisibleRect(new Rect())) return vw;
		}
		return top.findViewById(intId);
	}

	/** The user puts a finger on the view of this id and lifts it: the touches go through the window, for a view that follows touches (a drawer's handle) */
	public AppHost touch(int intId) throws Exception {
		View vw = top.findViewById(intId);
		int[] xy = new int[2];
		vw.getLocationInWindow(xy);
		float x = xy[0] + vw.getWidth() / 2f, y = xy[1] + vw.getHeight() / 2f;
		long intNow = SystemClock.uptimeMillis();
		top.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(intNow, intNow, MotionEvent.ACTION_DOWN, x, y, 0));
		top.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(intNow, intNow + 100, MotionEvent.ACTION_UP, x, y, 0));
		return settle();
	}

	/** The user presses the device's back key: a dialog in front is cancelled (when it can be), else the screen in front goes back */
	public AppHost back() throws Exception {
		if (dialog() != null) {
			dialog().onBackPressed();
		} else {
			top.onBackPressed();
		}
		return settle();
	}

	/** The user taps the shown text in the view of this id on the screen in front: the view under the text that takes taps gets it */
	public AppHost tapText(int intId, String strText) throws Exception {
		View vw = null;
		for (TextView txt : findAll(top.findViewById(intId), TextView.class, new ArrayList<TextView>())) {
			if (vw == null && txt.isShown() && txt.getText().toString().trim().equals(strText)) vw = txt;
		}
		while (vw != null && !vw.isClickable()) vw = vw.getParent() instanceof View ? (View) vw.getParent() : null;
		if (vw == null) throw new IllegalStateException("no " + strText + " to tap on " + describe());
		vw.performClick();
		return settle();
	}

	/** The user taps the item at this position of the list of this id on the screen in front */
	public AppHost tapItem(int intId, int intPosition) throws Exception {
		AdapterView<?> list = (AdapterView<?>) onScreen(intId);
		if (list == null || !list.isShown() || intPosition >= list.getAdapter().getCount()) {
			throw new IllegalStateException("no item " + intPosition + " of " + top.getResources().getResourceEntryName(intId) + " to tap on " + describe());
		}
		View vw = list.getChildAt(intPosition - list.getFirstVisiblePosition());
		list.performItemClick(vw != null ? vw : list.getAdapter().getView(intPosition, null, list), intPosition, list.getItemIdAtPosition(intPosition));
		return settle();
	}

	/**
	 * The user taps a button of the dialog in front (DialogInterface.BUTTON_POSITIVE, ...). Should the app end its
	 * process (System.exit), the host notes the status and the app's Activities are gone.
	 */
	public AppHost tapDialog(int intWhich) throws Exception {
		Dialog dialog = dialog();
		if (!(dialog instanceof AlertDialog)) throw new IllegalStateException("no dialog shown on " + describe());
		SecurityManager sm = new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int intStatus) {
				intExitStatus = intStatus;
				throw new SecurityException("System.exit(" + intStatus + ")");
			}
		};
		System.setSecurityManager(sm);
		try {
			((AlertDialog) dialog).getButton(intWhich).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		} catch (RuntimeException e) {
			if (intExitStatus == null) throw e;
		} finally {
			System.setSecurityManager(null);
		}
		if (intExitStatus != null) {
			// the process is gone, and its Activities with it (no callbacks)
			stack.clear();
			sbStarted.append(" -> (process exited, status ").append(intExitStatus).append(")");
			return this;
		}
		return settle();
	}

	/** The user taps the item at this position of the list on the dialog in front */
	public AppHost tapDialogItem(int intPosition) throws Exception {
		ListView list = dialog() instanceof AlertDialog ? ((AlertDialog) dialog()).getListView() : null;
		if (list == null || intPosition >= list.getCount()) throw new IllegalStateException("no item " + intPosition + " to tap on " + describe());
		list.performItemClick(list.getChildAt(intPosition), intPosition, list.getItemIdAtPosition(intPosition));
		return settle();
	}

	/**
	 * the dialog in front: the last shown that still shows (a spinner over it may have come and gone) and whose screen
	 * is not gone (a finished screen's dialogs go with its window), or null
	 */
	public static Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Context ctx = shown.get(i).getContext();
			while (ctx instanceof ContextWrapper && !(ctx instanceof Activity)) ctx = ((ContextWrapper) ctx).getBaseContext();
			if (shown.get(i).isShowing() && !(ctx instanceof Activity && ((Activity) ctx).isDestroyed())) return shown.get(i);
		}
		return null;
	}

	/** What the user sees: the Activity in front, its texts and list items, the page of a WebView, and a dialog over it */
	public String describe() {
		StringBuilder sb = new StringBuilder();
		if (top == null) return "(nothing started)";
		if (intExitStatus != null) return "== (the app's process exited with status " + intExitStatus + ")\n";
		if (stack.isEmpty()) return "== (" + top.getClass().getSimpleName() + " finished and no screen of the app is left: the device shows its launcher)\n";
		sb.append("== ").append(top.getClass().getSimpleName()).append(top.isFinishing() ? " (finishing)" : "").append('\n');
		if (top.getWindow() != null) screen(top.getWindow().getDecorView(), sb, "  ");
		Dialog dialog = dialog();
		if (dialog != null) {
			sb.append("== dialog\n");
			screen(dialog.getWindow().getDecorView(), sb, "  ");
		}
		return sb.toString();
	}

	/**
	 * the visible texts of the view tree (each with its view's id), with each list's items and each page of a pager;
	 * a view on the screen counts when some of it is inside the screen and its parents, a list item made for the print when it is VISIBLE
	 */
	private void screen(View vw, StringBuilder sb, String strIndent) {
		if (vw.getVisibility() != View.VISIBLE) return;
		if (vw instanceof WebView) {
			// no web engine here to lay the page out: the WebView has no size
			sb.append(strIndent).append("[web page] ").append(shadowOf((WebView) vw).getLastLoadedUrl()).append(id(vw)).append('\n');
			if (strLastPage != null) sb.append(strIndent).append("  ").append(strLastPage).append('\n');
			return;
		}
		if (vw.isAttachedToWindow() && !vw.getGlobalVisibleRect(new Rect())) return;
		if (vw instanceof TextView) {
			CharSequence text = ((TextView) vw).getText();
			if (text != null && text.toString().trim().length() > 0) {
				sb.append(strIndent).append(vw instanceof android.widget.Button ? "[button] " : "").append(text.toString().trim().replace('\n', ' '))
						.append(id(vw)).append('\n');
			}
		}
		if (vw instanceof AdapterView && ((AdapterView<?>) vw).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) vw;
			sb.append(strIndent).append("[list, ").append(list.getAdapter().getCount()).append(" items]").append(id(vw)).append('\n');
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				StringBuilder sbItem = new StringBuilder();
				screen(list.getAdapter().getView(i, null, list), sbItem, "");
				sb.append(strIndent).append("  ").append(i + 1).append(". ").append(sbItem.toString().trim().replace("\n", " | ")).append('\n');
			}
			return;
		}
		if (vw instanceof ViewPager && ((ViewPager) vw).getAdapter() != null) {
			ViewPager pager = (ViewPager) vw;
			sb.append(strIndent).append("[pager, ").append(pager.getAdapter().getCount()).append(" pages]").append(id(vw)).append('\n');
			for (int intPage = 0; intPage < pager.getAdapter().getCount(); intPage++) {
				for (int i = 0; i < pager.getChildCount(); i++) {
					View vwPage = pager.getChildAt(i);
					if (pagePosition(vwPage) != intPage || !vwPage.getGlobalVisibleRect(new Rect())) continue;
					StringBuilder sbPage = new StringBuilder();
					screen(vwPage, sbPage, "");
					sb.append(strIndent).append("  page ").append(intPage + 1).append(intPage == pager.getCurrentItem() ? " (in front)" : "").append(": ")
							.append(sbPage.toString().trim().replace("\n", " | ")).append('\n');
				}
			}
			return;
		}
		if (vw instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) vw;
			for (int i = 0; i < group.getChildCount(); i++) screen(group.getChildAt(i), sb, strIndent);
		}
	}

	/** the page a child of a ViewPager shows (the pager keeps it in its LayoutParams), -1 for its decor */
	private static int pagePosition(View vwPage) {
		try {
			Field fld = ViewPager.LayoutParams.class.getDeclaredField("position");
			fld.setAccessible(true);
			ViewPager.LayoutParams lp = (ViewPager.LayoutParams) vwPage.getLayoutParams();
			return lp.isDecor ? -1 : fld.getInt(lp);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** " #name" of the view's id, or "" */
	private static String id(View vw) {
		if (vw.getId() == View.NO_ID) return "";
		try {
			return "  #" + vw.getResources().getResourceEntryName(vw.getId());
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** the text of an HTML page, tags dropped */
	private static String pageText(String strHtml) {
		return strHtml.replaceAll("(?s)<head>.*?</head>", "").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
	}

	static <T extends View> List<T> findAll(View vw, Class<T> cls, List<T> found) {
		if (cls.isInstance(vw)) found.add(cls.cast(vw));
		if (vw instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vw).getChildCount(); i++) findAll(((ViewGroup) vw).getChildAt(i), cls, found);
		}
		return found;
	}

	/** The device's WebView: once one is made, CookieSyncManager.getInstance() is allowed, as on a phone */
	@Implements(WebView.class)
	public static class PhoneWebView extends ShadowWebView {
		@Override
		@Implementation
		public void ensureProviderCreated() {
			super.ensureProviderCreated();
			CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
		}
	}

	/** The device's back camera: its preview frames (NV21) and its photos (JPEG) show the picture it is pointed at, fitted in the middle */
	@Implements(Camera.class)
	public static class PhoneCamera extends ShadowCamera {
		/** the picture the camera is pointed at, and the camera whose preview runs */
		static Bitmap bmpSeen;
		static PhoneCamera previewing;
		@RealObject
		private Camera camera;

		@Override
		@Implementation
		protected void startPreview() {
			super.startPreview();
			previewing = this;
		}

		@Override
		@Implementation
		protected void release() {
			super.release();
			if (previewing == this) previewing = null;
		}

		@Override
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			if (shutter != null) shutter.onShutter();
			Camera.Size size = camera.getParameters().getPictureSize();
			BufferedImage img = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
			img.setRGB(0, 0, size.width, size.height, seen(size.width, size.height), 0, size.width);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, "jpg", out);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			if (jpeg != null) jpeg.onPictureTaken(out.toByteArray(), camera);
		}

		/** a preview frame: NV21, the luminance of each pixel and no colour */
		static byte[] frame() {
			Camera.Size size = previewing.camera.getParameters().getPreviewSize();
			int[] pixels = seen(size.width, size.height);
			byte[] data = new byte[pixels.length * 3 / 2];
			java.util.Arrays.fill(data, pixels.length, data.length, (byte) 128);
			for (int i = 0; i < pixels.length; i++) {
				data[i] = (byte) ((299 * Color.red(pixels[i]) + 587 * Color.green(pixels[i]) + 114 * Color.blue(pixels[i])) / 1000);
			}
			return data;
		}

		/** the picture seen, fitted in the middle of a white view of this size */
		private static int[] seen(int intWidth, int intHeight) {
			int[] pixels = new int[intWidth * intHeight];
			java.util.Arrays.fill(pixels, Color.WHITE);
			if (bmpSeen == null) return pixels;
			int w = bmpSeen.getWidth(), h = bmpSeen.getHeight();
			int[] picture = new int[w * h];
			bmpSeen.getPixels(picture, 0, w, 0, 0, w, h);
			double dblScale = Math.min((double) intWidth / w, (double) intHeight / h);
			int intLeft = (int) ((intWidth - w * dblScale) / 2), intTop = (int) ((intHeight - h * dblScale) / 2);
			for (int y = intTop; y < intHeight - intTop; y++) {
				for (int x = intLeft; x < intWidth - intLeft; x++) {
					pixels[y * intWidth + x] = picture[Math.min(h - 1, (int) ((y - intTop) / dblScale)) * w + Math.min(w - 1, (int) ((x - intLeft) / dblScale))];
				}
			}
			return pixels;
		}
	}

	/** The device's Interpolator (a scroll bar fading): its values step through its key frames in time and stay at the last once it is past */
	@Implements(Interpolator.class)
	public static class PhoneInterpolator {
		private final Map<Integer, Object[]> mpFrames = new java.util.TreeMap<Integer, Object[]>();

		@Implementation
		protected void setKeyFrame(int intIndex, int intMsec, float[] values, float[] blend) {
			mpFrames.put(intIndex, new Object[] { intMsec, values.clone() });
		}

		@Implementation
		protected Interpolator.Result timeToValues(int intMsec, float[] values) {
			Object[] reached = null;
			int intReached = 0;
			for (Object[] frame : mpFrames.values()) {
				if ((Integer) frame[0] > intMsec) break;
				reached = frame;
				intReached++;
			}
			Object[] frame = reached != null ? reached : mpFrames.values().iterator().next();
			System.arraycopy((float[]) frame[1], 0, values, 0, Math.min(values.length, ((float[]) frame[1]).length));
			return reached == null ? Interpolator.Result.FREEZE_START : intReached == mpFrames.size() ? Interpolator.Result.FREEZE_END : Interpolator.Result.NORMAL;
		}
	}

	/** The platform's geocoder: it finds the places it knows by name */
	@Implements(Geocoder.class)
	public static class PhoneGeocoder {
		@Implementation
		protected void getFromLocationName(String strName, int intMax, double dblLowerLeftLat, double dblLowerLeftLng, double dblUpperRightLat,
				double dblUpperRightLng, Geocoder.GeocodeListener listener) {
			List<Address> lstFound = new ArrayList<Address>();
			if (PLACES.containsKey(strName) && intMax > 0) {
				Address address = new Address(Locale.getDefault());
				address.setFeatureName(strName);
				address.setLatitude(PLACES.get(strName)[0]);
				address.setLongitude(PLACES.get(strName)[1]);
				lstFound.add(address);
			}
			listener.onGeocode(lstFound);
		}
	}
}
