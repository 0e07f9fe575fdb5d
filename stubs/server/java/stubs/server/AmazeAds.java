// Stands in for the Amaze ad network at http://api.adnetwork.example and its redirect/pow/pov hosts (api.redirect/api.pow/api.pov.adnetwork.example).
// Part of the stub server (stubs/server): the ad API of com.privevan.ad (/api/adsrv/*.php), answering from the campaigns
// in stubs/server/data/ads.json in the formats the SDK parses ("||"-separated text, JSON for in-stream video), the images
// (PNGs made here), video placeholders and pages the campaigns link to, and the tracking calls, which are recorded.
package stubs.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class AmazeAds {
	static final String HOST = "api.adnetwork.example";
	static final String API = "/api/adsrv/";
	static final String NO_CAMPAIGN = "NO_CAMPAIGN";

	static JsonObject ads;
	/** endpoint name (the php file without .php, or redirect/pow/pov) -> the queries it was called with, oldest first */
	private static final Map<String, List<Map<String, String>>> calls = new LinkedHashMap<String, List<Map<String, String>>>();

	static void register() {
		if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
		try {
			ads = load();
		} catch (Exception e) {
			throw new IllegalStateException("stubs/server/data/ads.json cannot be read", e);
		}
		api("initBanner", req -> {
			JsonObject init = ads.getAsJsonObject("init");
			return text(StubData.str(init, "trademark") + "||" + StubData.str(init, "interval"));
		});
		api("getIBNPBanner", AmazeAds::banner);
		api("getSponsorBanner", AmazeAds::banner);
		api("getCrazyAdBanner", AmazeAds::crazyAd);
		api("getBOXBanner", AmazeAds::box);
		api("getInstreamVideoAd", AmazeAds::instreamVideoAd);
		api("clickBanner", req -> text("OK"));
		api("closeBanner", req -> text("OK"));
		// tap-through hosts: the SDK opens pow (web) and pov (video) links in a pop-over itself; a browser gets a page leading to dest
		for (String strName : new String[] { "redirect", "pow", "pov" }) {
			StubServer.route("api." + strName + ".adnetwork.example", "/", req -> {
				record(strName, req);
				return onward(req.param("dest"));
			});
		}
		for (JsonElement e : ads.getAsJsonArray("images")) {
			JsonObject image = e.getAsJsonObject();
			byte[] png = png(image.get("width").getAsInt(), image.get("height").getAsInt(), StubData.str(image, "color"));
			media(StubData.str(image, "url"), "image/png", png);
		}
		for (JsonElement e : ads.getAsJsonArray("videos")) {
			media(StubData.str(e.getAsJsonObject(), "url"), "video/mp4", VIDEO);
		}
		for (JsonElement e : ads.getAsJsonArray("pages")) {
			JsonObject page = e.getAsJsonObject();
			String strHtml = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>"
					+ Xml.escape(StubData.str(page, "title")) + "</title></head><body>" + StubData.str(page, "body") + "</body></html>";
			media(StubData.str(page, "url"), "text/html; charset=UTF-8", strHtml.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** the queries of the calls to an endpoint so far ("clickBanner", "closeBanner", "getIBNPBanner", ...) */
	public static List<Map<String, String>> calls(String strName) {
		synchronized (calls) {
			List<Map<String, String>> lst = calls.get(strName);
			return lst == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(lst);
		}
	}

	static JsonObject load() throws Exception {
		Reader in = new InputStreamReader(new FileInputStream(new File(StubServer.BASE, "server/data/ads.json")), StandardCharsets.UTF_8);
		try {
			return JsonParser.parseReader(in).getAsJsonObject();
		} finally {
			in.close();
		}
	}

	static void api(String strName, StubServer.Handler handler) {
		StubServer.route(HOST, API + strName + ".php", req -> {
			record(strName, req);
			return handler.handle(req);
		});
	}

	static void record(String strName, StubServer.Request req) {
		Map<String, String> mpQuery = new LinkedHashMap<String, String>();
		for (String strKey : req.query.keySet()) mpQuery.put(strKey, req.param(strKey));
		synchronized (calls) {
			if (!calls.containsKey(strName)) calls.put(strName, new ArrayList<Map<String, String>>());
			calls.get(strName).add(mpQuery);
		}
	}

	static void media(String strUrl, String strType, byte[] body) {
		URI uri = URI.create(strUrl);
		String strPath = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
		StubServer.route(uri.getHost(), strPath, req -> new StubServer.Reply(strType, body));
	}

	/** the campaign of the zone in a list of ads.json, or null when the zone has none or no publisher id is sent */
	static JsonObject campaign(String strList, StubServer.Request req) {
		String strPid = req.param("pid");
		if (strPid == null || strPid.trim().isEmpty() || "null".equals(strPid)) return null;
		return find(strList, "zone", req.param("zone"));
	}

	static JsonObject find(String strList, String strField, String strValue) {
		if (strValue == null) return null;
		for (JsonElement e : ads.getAsJsonArray(strList)) {
			JsonObject item = e.getAsJsonObject();
			if (strValue.equals(StubData.str(item, strField))) return item;
		}
		return null;
	}

	/** ABNP: cid||execType||displayStyle||img1&img2||tapThrough||alertMsg||alertLang||duration||0[||width||height] */
	static StubServer.Reply banner(StubServer.Request req) {
		JsonObject ad = campaign("banners", req);
		if (ad == null) return text(NO_CAMPAIGN);
		List<String> lstFields = common(ad);
		lstFields.add(StubData.str(ad, "duration"));
		lstFields.add("0");
		if (ad.has("width")) {
			lstFields.add(StubData.str(ad, "width"));
			lstFields.add(StubData.str(ad, "height"));
		}
		return text(String.join("||", lstFields));
	}

	/**
	 * CrazyAd and section ads: the ABNP fields to duration, then repeat||timeout||0||adType,
	 * then addictiveLink||height||width (adType 1, 2) and videoStyle||controlBar||videoAdURL||fullVideoURL (adType 3)
	 */
	static StubServer.Reply crazyAd(StubServer.Request req) {
		JsonObject ad = campaign("crazyAds", req);
		if (ad == null) return text(NO_CAMPAIGN);
		List<String> lstFields = common(ad);
		for (String strField : new String[] { "duration", "repeat", "timeout" }) lstFields.add(StubData.str(ad, strField));
		lstFields.add("0");
		for (String strField : new String[] { "adType", "addictiveLink", "height", "width", "videoStyle", "controlBar", "videoAdURL", "fullVideoURL" }) {
			lstFields.add(StubData.str(ad, strField));
		}
		return text(String.join("||", lstFields));
	}

	/** ABOX: cid||execType||displayStyle||img||tapThrough||alertMsg||alertLang */
	static StubServer.Reply box(StubServer.Request req) {
		JsonObject ad = campaign("boxes", req);
		if (ad == null) return text(NO_CAMPAIGN);
		return text(String.join("||", StubData.str(ad, "cid"), StubData.str(ad, "execType"), StubData.str(ad, "displayStyle"),
				StubData.str(ad, "image"), StubData.str(ad, "tapThrough"), StubData.str(ad, "alertMsg"), StubData.str(ad, "alertLang")));
	}

	/** in-stream video: the campaign as JSON without its zone; no campaign is not JSON, so the SDK plays the content video */
	static StubServer.Reply instreamVideoAd(StubServer.Request req) {
		JsonObject ad = campaign("instreamVideoAds", req);
		if (ad == null) return text(NO_CAMPAIGN);
		JsonObject reply = ad.deepCopy();
		reply.remove("zone");
		return StubServer.Reply.json(reply.toString());
	}

	static List<String> common(JsonObject ad) {
		List<String> lstFields = new ArrayList<String>();
		lstFields.add(StubData.str(ad, "cid"));
		lstFields.add(StubData.str(ad, "execType"));
		lstFields.add(StubData.str(ad, "displayStyle"));
		List<String> lstImages = new ArrayList<String>();
		JsonArray images = ad.getAsJsonArray("images");
		if (images != null) for (JsonElement e : images) lstImages.add(e.getAsString());
		lstFields.add(String.join("&", lstImages));
		lstFields.add(StubData.str(ad, "tapThrough"));
		lstFields.add(StubData.str(ad, "alertMsg"));
		lstFields.add(StubData.str(ad, "alertLang"));
		return lstFields;
	}

	static StubServer.Reply text(String strText) {
		return StubServer.Reply.text("text/plain", strText);
	}

	static StubServer.Reply onward(String strDest) {
		if (strDest == null || !strDest.matches("(?i)(https?|market|tel):.*")) return StubServer.Reply.status(404);
		String strLink = Xml.escape(strDest).replace("\"", "&quot;");
		return StubServer.Reply.text("text/html", "<!DOCTYPE html><html><head><meta http-equiv=\"refresh\" content=\"0;url=" + strLink
				+ "\"></head><body><a href=\"" + strLink + "\">" + strLink + "</a></body></html>");
	}

	/** a banner-coloured PNG with a white frame, made with java.awt (headless) */
	static byte[] png(int intWidth, int intHeight, String strColor) {
		int intColor = Integer.parseInt(strColor.replace("#", ""), 16);
		BufferedImage image = new BufferedImage(intWidth, intHeight, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < intHeight; y++) {
			for (int x = 0; x < intWidth; x++) {
				boolean bnFrame = x < 2 || y < 2 || x >= intWidth - 2 || y >= intHeight - 2;
				image.setRGB(x, y, bnFrame ? 0xffffff : intColor);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/** video placeholder: an MP4 file-type box and nothing to play */
	static final byte[] VIDEO = { 0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '2' };
}
