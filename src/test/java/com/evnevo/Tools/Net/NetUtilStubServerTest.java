package com.evnevo.Tools.Net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.evnevo.AndroidApp.MtelPassport.Bean.MyInfoBean;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.Tools.encrypt.AesEcbEncrypt;
import com.lorlevo.mtel.movie_express.bean.VersionBean;

import stubs.server.StubServer;

/** The hosts setting, routing by host and TLS reach the stub server from the code's own HTTP helper */
@RunWith(RobolectricTestRunner.class)
public class NetUtilStubServerTest {
	@Test
	public void fetchesFromAnHttpAndAnHttpsHostOfTheCode() throws Exception {
		StubServer.start();
		VersionBean version = new VersionBean(new QuickReaderJDOM(NetUtil.getResult(
				"http://api.example/java/MTELMovieWidgetAPI/iphoneapi.api?type=vercheck&versioncode=0", 5000)));
		assertFalse(version.bnLatestVersion);
		assertEquals(1, version.intVersionCode);

		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		String strTM = sdf.format(new Date());
		AesEcbEncrypt enc = new AesEcbEncrypt(("MTPPP1" + strTM).getBytes());
		Map<String, String> mpQuery = new HashMap<String, String>();
		mpQuery.put("tm", strTM);
		Map<String, String> mpPost = new HashMap<String, String>();
		mpPost.put("fbid", enc.encrypt("100001", "UTF-8"));
		mpPost.put("nm", enc.encrypt("Chan Tai Man", "UTF-8"));
		String strToken = new QuickReaderJDOM(NetUtil.getPostResult("https://service.example/java/mepassport/loginfb.api",
				mpQuery, mpPost, 5000)).getTagText("itemsInfo.token");

		mpQuery.put("token", enc.encrypt(strToken));
		QuickReaderJDOM profile = new QuickReaderJDOM(NetUtil.getResult("https://service.example/java/mepassport/getprofile.api",
				mpQuery, 5000));
		assertEquals("OK", profile.getTagText("itemsInfo.status"));
		assertEquals("Chan Tai Man", new MyInfoBean(profile.getItems("items", "user").get(0)).strName);
	}
}
