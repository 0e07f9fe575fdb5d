// Stands in for the Mtel ad server and usage log under http://api.example/java/MTELMovieWidgetAPI/: getad.api, getadsource.api, log.api.
package stubs.server;

import java.net.URLDecoder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Ads {
	static void register() {
		StubServer.route(MovieApi.HOSTS, MovieApi.API + "getad.api", req -> {
			boolean bnCrazy = "CRAZYAD".equals(req.param("bt")), bnExpired = "true".equals(req.param("expired"));
			Xml xml = new Xml().open("root").open("items");
			for (JsonElement e : StubData.list("ads")) {
				JsonObject ad = e.getAsJsonObject();
				if (StubData.bool(ad, "crazy") != bnCrazy || (!bnExpired && !StubData.bool(ad, "active"))) continue;
				String strId = StubData.str(ad, "id");
				xml.open("item").tag("id", strId).tag("banner", Media.image("ad-" + strId, 320, 50))
						.tag("logfig", "http://api.example" + MovieApi.API + "adlog.api?id=" + strId + "&appid=" + req.param("appid"))
						.tag("active", StubData.bool(ad, "active")).tag("title", StubData.str(ad, "title")).tag("url", StubData.str(ad, "url"))
						.tag("timing", StubData.num(ad, "timing")).tag("possibility", StubData.num(ad, "possibility"))
						.tag("urlmode", StubData.str(ad, "urlmode")).close("item");
			}
			return xml.close("items").close("root").reply();
		});
		StubServer.route(MovieApi.HOSTS, MovieApi.API + "adlog.api", req -> {
			JsonObject views = StubData.obj("adViews");
			String strId = String.valueOf(req.param("id"));
			views.addProperty(strId, StubData.num(views, strId) + 1);
			return new Xml().open("root").tag("status", "OK").close("root").reply();
		});
		StubServer.route(MovieApi.HOSTS, MovieApi.API + "getadsource.api", req -> {
			JsonObject source = StubData.obj("adSources").getAsJsonObject(String.valueOf(req.param("appid")));
			if (source == null) return new Xml().open("root").open("itemsInfo").tag("adkey", "NOAD").close("itemsInfo").close("root").reply();
			JsonObject settings = new JsonObject();
			settings.addProperty("startat", StubData.str(source, "startat"));
			settings.addProperty("adperchage", StubData.str(source, "adperchage"));
			return new Xml().open("root").open("itemsInfo").tag("adkey", StubData.str(source, "adkey")).tag("adparam", StubData.str(source, "adparam"))
					.tag("appsettings", settings.toString()).close("itemsInfo").close("root").reply();
		});
		StubServer.route(MovieApi.HOSTS, MovieApi.API + "log.api", req -> {
			// encryptedlog = AES/ECB("logKey") of "items=N&cat1=..&item1=..&period1=..&...&<common>"
			String strLog = Passport.decrypt(req.param("encryptedlog"), StubData.str(StubData.root, "logKey"), "");
			JsonObject fields = new JsonObject();
			for (String strPair : strLog.split("&")) {
				int intEq = strPair.indexOf('=');
				if (intEq > 0) fields.addProperty(strPair.substring(0, intEq), URLDecoder.decode(strPair.substring(intEq + 1), "UTF-8"));
			}
			for (int i = 1; i <= StubData.num(fields, "items"); i++) {
				JsonObject entry = new JsonObject();
				entry.addProperty("appid", req.param("appid"));
				entry.addProperty("udid", StubData.str(fields, "UDID"));
				entry.addProperty("cat", StubData.str(fields, "cat" + i));
				entry.addProperty("item", StubData.str(fields, "item" + i));
				entry.addProperty("period", StubData.str(fields, "period" + i));
				StubData.list("logs").add(entry);
			}
			return new Xml().open("root").tag("status", "OK").close("root").reply();
		});
	}
}
