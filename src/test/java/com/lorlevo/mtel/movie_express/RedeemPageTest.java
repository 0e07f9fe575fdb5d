package com.lorlevo.mtel.movie_express;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

/** The menu's redeem entry opens the server's page, whose links lead to the Sony promotions' screens and the point table */
@RunWith(RobolectricTestRunner.class)
public class RedeemPageTest {
	@Test
	public void theRedeemPageLinksToTheSonyCameraTheSonyTicketsAndThePointTable() throws Exception {
		AppHost host = AppHost.device().launch().tap(R.id.btnAccept).tap(R.id.btnSkip).tap(R.id.btnSkip).tap(R.id.btnSkip);
		CookieSyncManager.createInstance(host.app); // as the device has it for WebActivity
		host.tap(R.id.btnMenu);
		((ViewGroup) host.top.findViewById(R.id.llCustomMenu_Redeem)).getChildAt(0).performClick();
		host.settle();

		// the user taps each link of the page: the app opens its own screen for it, or the page
		WebView vwWeb = (WebView) host.top.findViewById(R.id.webView);
		List<String> opened = new ArrayList<String>();
		Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(get(shadowOf(vwWeb).getLastLoadedUrl()));
		while (m.find()) {
			String strLink = m.group(1).replace("&amp;", "&");
			if (shadowOf(vwWeb).getWebViewClient().shouldOverrideUrlLoading(vwWeb, strLink)) {
				opened.add(host.settle().top.getClass().getSimpleName());
				host.top.finish();
				host.settle();
			} else {
				opened.add(get(strLink).replaceFirst("(?s).*<title>(.*)</title>.*", "$1"));
			}
		}
		assertEquals(Arrays.asList("SonyCameraMainActivity", "SonyRedeemDetailActivity", "ME points"), opened);
	}

	private static String get(String strUrl) throws Exception {
		InputStream in = new URL(strUrl).openStream();
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
