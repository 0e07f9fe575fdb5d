package com.lorlevo.mtel.movie_express.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSDictionary;
import com.google.gson.JsonObject;
import com.lorlevo.mtel.movie_express.AppHost;
import com.lorlevo.mtel.movie_express.AppTestSupport;
import com.lorlevo.mtel.movie_express.MovieGalleryActivity;
import com.lorlevo.mtel.movie_express.R;
import com.lorlevo.mtel.movie_express.ResourceTaker;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import stubs.server.StubData;

/** WeChat's replies reach the app through WXEntryActivity: a share's result brings its toast and points, a shared movie opens its page */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
	@Test
	public void aShareDoneBringsItsToastAndPointsACancelledOneItsToastAndASharedMovieOpensItsPage() throws Exception {
		AppHost host = AppHost.home();
		ResourceTaker rat = ResourceTaker.getInstance(host.app);
		AppTestSupport.signIn(host, "Chan Tai Man");
		JsonObject me = StubData.find("users", "fbid", "100001");
		int intPoints = StubData.num(me, "point");
		// what the movie detail keeps when it shares the movie (it cannot here: WeChat is not installed)
		rat.setSetting("WECHATSHAREKEY", "M1");
		rat.setSetting("WECHATSHAREREFID", "DETAIL");

		fromWeChat(host, shareResult(BaseResp.ErrCode.ERR_OK));
		assertEquals(host.app.getString(R.string.wechat_return_success), ShadowToast.getTextOfLatestToast());
		assertEquals(intPoints + 6, StubData.num(me, "point")); // WC_SHR_M and USEWECHAT, 3 each
		fromWeChat(host, shareResult(BaseResp.ErrCode.ERR_USER_CANCEL));
		assertEquals(host.app.getString(R.string.wechat_return_cancel), ShadowToast.getTextOfLatestToast());
		assertTrue(host.describe(), host.top instanceof MovieGalleryActivity);

		// a shared movie (a shared show is left out: the first commit's schedule tab may read its date list before building it, a race)
		NSDictionary data = new NSDictionary();
		data.put("showid", "M2");
		data.put("type", "moviedetail");
		NSDictionary root = new NSDictionary();
		root.put("data", data);
		ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
		req.message = new WXMediaMessage();
		WXAppExtendObject obj = new WXAppExtendObject();
		obj.fileData = BinaryPropertyListWriter.writeToArray(root);
		req.message.mediaObject = obj;
		Bundle bundle = new Bundle();
		req.toBundle(bundle);
		fromWeChat(host, bundle);
		assertTrue(host.sbStarted.toString(), host.sbStarted.toString().endsWith(".wxapi.WXEntryActivity -> .MovieDetailActivity"));
		assertEquals(StubData.str(StubData.find("movies", "id", "M2"), "title_eng"), ((TextView) host.top.findViewById(R.id.txtTitle)).getText().toString());
	}

	private static Bundle shareResult(int intErrCode) {
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		resp.errCode = intErrCode;
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		return bundle;
	}

	/** WeChat hands its reply to the app's WXEntryActivity, as the SDK names it */
	private static void fromWeChat(AppHost host, Bundle bundle) throws Exception {
		host.app.startActivity(new Intent(host.app, WXEntryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(bundle));
		host.settle();
	}
}
