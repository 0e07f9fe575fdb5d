package com.evnevo.appcallapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.evnevo.AndroidApp.LatchCallBack;
import com.evnevo.appcallapp.bean.AddTokenKey;
import com.evnevo.appcallapp.bean.BeginTransactionKey;
import com.evnevo.appcallapp.bean.BeginTransactionRasp;
import com.evnevo.appcallapp.bean.TransactionUpdateResp;
import com.evnevo.location.SdkTestSupport;
import com.google.gson.JsonObject;

import stubs.server.MovieDb;
import stubs.server.StubServer;
import stubs.server.Ticketing;

/** A ticket purchase handed to the partner app through the stub ticketing server */
@RunWith(RobolectricTestRunner.class)
public class AppCallAppManagerTest {
	private static final String PARTNER = "com.partner.ticketing";
	private Activity act;
	private AppCallAppManager acam;

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.resetSingletons();
		StubServer.start();
		PackageInfo partner = new PackageInfo();
		partner.packageName = PARTNER;
		partner.applicationInfo = new ApplicationInfo();
		partner.applicationInfo.packageName = PARTNER;
		act = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(act.getPackageManager()).installPackage(partner);
		acam = AppCallAppManager.getInstance(act, "Loading", "Please wait");
	}

	private static String tm() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return sdf.format(new Date());
	}

	/** begins the purchase of a show of the stub's schedule DB: its movie, cinema and schedule id, as the seat plan sends them */
	private BeginTransactionRasp begin(String[] show) throws Exception {
		LatchCallBack<BeginTransactionRasp> begun = new LatchCallBack<BeginTransactionRasp>();
		acam.beginTransaction(act, new BeginTransactionKey(show[0], show[1], show[2], "en_US", "YOUR_APP_ID", "udid-aca", "tm=" + tm()), begun);
		return begun.await();
	}

	@Test
	public void beginsATransactionAndOpensThePartnerApp() throws Exception {
		String[] show = MovieDb.showIds(0);
		BeginTransactionRasp rasp = begin(show);
		LatchCallBack<TransactionUpdateResp> tokenAdded = new LatchCallBack<TransactionUpdateResp>();
		acam.addToken(act, new AddTokenKey(show[0], show[1], show[2], "en_US", "YOUR_APP_ID", "udid-aca", "MTPPP1", rasp.transactionId,
				"access-1"), tokenAdded);
		assertEquals("OK", tokenAdded.await().returnStatus);

		Intent intent = acam.getTargetIntent(act, rasp);
		assertEquals(new ComponentName(PARTNER, "com.partner.ticketing.BuyTicketActivity"), intent.getComponent());
		assertTrue(intent.getBooleanExtra(AppCallAppManager.EXTRA_ISAPPCALLAPP, false));
		assertEquals(rasp.transactionId, intent.getStringExtra(AppCallAppManager.EXTRA_TRANSACTIONID));
		assertEquals("T-" + show[2], intent.getStringExtra(AppCallAppManager.EXTRA_SCHEDULEID));
		assertEquals("movieexpress", intent.getStringExtra("channel"));
		JsonObject tx = Ticketing.transaction(rasp.transactionId);
		assertEquals("begun", tx.get("status").getAsString());
		assertEquals("access-1", tx.get("token").getAsString());
	}

	@Test
	public void reportsTheSaleAndTheCancelToTheServer() throws Exception {
		String[] show = MovieDb.showIds(0);
		String strSold = begin(show).transactionId;
		Intent sale = new Intent().putExtra(AppCallAppManager.EXTRA_SHOWID, "S-" + show[0]).putExtra(AppCallAppManager.EXTRA_VENUEID, "V-" + show[1])
				.putExtra(AppCallAppManager.EXTRA_SCHEDULEID, "T-" + show[2]).putExtra(AppCallAppManager.EXTRA_TICKET, "TK-1")
				.putExtra(AppCallAppManager.EXTRA_SCHEDULETIME, new Date(1700000000000L));
		LatchCallBack<String> sold = new LatchCallBack<String>();
		acam.onActivityResult(act, AppCallAppManager.REQUEST_CALL_OTHER_APP, AppCallAppManager.RESULT_SUCCESS, sale, "en_US", "udid-aca", sold);
		assertEquals(AppCallAppManager.REASON_SUCCESS, sold.await());
		JsonObject tx = Ticketing.transaction(strSold);
		assertEquals("success", tx.get("status").getAsString());
		assertEquals("TK-1", tx.get("ticket").getAsString());
		assertEquals("202311150613", tx.get("time").getAsString());

		String strCanceled = begin(MovieDb.showIds(1)).transactionId;
		LatchCallBack<String> canceled = new LatchCallBack<String>();
		acam.onActivityResult(act, AppCallAppManager.REQUEST_CALL_OTHER_APP, AppCallAppManager.RESULT_FAIL,
				new Intent().putExtra(AppCallAppManager.EXTRA_REASON, AppCallAppManager.REASON_CANCEL), "en_US", "udid-aca", canceled);
		assertEquals(AppCallAppManager.REASON_CANCEL, canceled.await());
		tx = Ticketing.transaction(strCanceled);
		assertEquals("failed", tx.get("status").getAsString());
		assertEquals(AppCallAppManager.REASON_CANCEL, tx.get("reason").getAsString());

		// Back in the partner app: no result comes back, and the purchase is canceled
		begin(MovieDb.showIds(0));
		LatchCallBack<String> backed = new LatchCallBack<String>();
		acam.onActivityResult(act, AppCallAppManager.REQUEST_CALL_OTHER_APP, Activity.RESULT_CANCELED, null, "en_US", "udid-aca", backed);
		assertEquals(AppCallAppManager.REASON_CANCEL, backed.await());
	}
}
