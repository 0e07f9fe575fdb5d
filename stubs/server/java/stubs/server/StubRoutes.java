// Part of the stub server (stubs/server): the endpoints, by host and path.
package stubs.server;

import com.google.gson.JsonObject;

class StubRoutes {
	static final String API = "/java/MTELMovieWidgetAPI/";

	static void register() {
		StubServer.route(MovieApi.HOSTS, API + "iphoneapi.api", req -> {
			String strType = req.param("type");
			if ("vercheck".equals(strType)) return versionCheck(req);
			if (strType != null && strType.startsWith("getcomment") || "submitcomment3".equals(strType)) return Comments.handle(req);
			return MovieApi.iphoneApi(req);
		});
		MovieApi.register();
		MovieDb.register();
		Media.register();
		Passport.register();
		Ads.register();
		Sony.register();
		Web.register();
		AmazeAds.register();
		Lbs.register();
		Ticketing.register();
		BeaconCms.register();
		Facebook.register();
	}

	/** the newest version entry, and whether the caller's version code is the newest */
	static StubServer.Reply versionCheck(StubServer.Request req) {
		JsonObject version = StubData.root.getAsJsonObject("version");
		int intLatest = version.get("versioncode").getAsInt();
		String strCode = req.param("versioncode");
		boolean bnLatest = strCode == null || Integer.parseInt(strCode) >= intLatest;
		return new Xml().open("root").tag("latestversion", bnLatest).tag("versioncode", intLatest)
				.tag("version", StubData.str(version, "version")).tag("description", StubData.str(version, "description"))
				.tag("url", StubData.str(version, "url")).close("root").reply();
	}
}
