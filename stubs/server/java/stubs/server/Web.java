// Stands in for the web pages the app shows or reads as HTML: terms, point table, the menu's redeem page, Sony terms, ticketing, ad pages and shared links.
package stubs.server;

import java.net.URLEncoder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Web {
	static final String MEPP = "/fb/movieexpress/mepp/";

	static void register() {
		StubServer.route(new String[] { "terms.example", "app-host.example" }, MEPP + "tnc.go", req -> text("tnc",
				"<p><a href=\"http://" + req.strHost + MEPP + "exit.jsp\">OK</a></p>"));
		StubServer.route(new String[] { "terms.example", "app-host.example" }, MEPP + "exit.jsp", req -> page("Movie Express", ""));
		StubServer.route(new String[] { "game.example", "game.portal.example" }, MEPP + "pointtable.go", req -> {
			StringBuilder sb = new StringBuilder("<table><tr><th>Action</th><th>Points</th><th>Times</th><th>Every (hours)</th></tr>");
			for (JsonElement e : StubData.list("pointActions")) {
				JsonObject action = e.getAsJsonObject();
				sb.append("<tr><td>").append(Xml.escape(StubData.str(action, "name"))).append("</td><td>").append(StubData.num(action, "pointadd"))
						.append("</td><td>").append(StubData.num(action, "timeperperiod")).append("</td><td>").append(StubData.num(action, "period"))
						.append("</td></tr>");
			}
			return page("ME points", sb.append("</table>").toString());
		});
		StubServer.route("game.example", Sony.PATH + "promotions.go", Web::promotions);
		StubServer.route(new String[] { "game.movieapp.example", "host.redeem-portal.example" }, "/fb/movieexpress/sony2014/game2tnc.go",
				req -> text("sonytnc", ""));
		StubServer.route(new String[] { "www.cinema-app.example", "www.share-link.example", "www.film-link.example" }, "/*", Web::shared);
		StubServer.route("www.adportal.example", "/*", req -> {
			for (JsonElement e : StubData.list("ads")) {
				JsonObject ad = e.getAsJsonObject();
				if (StubData.str(ad, "url").endsWith(req.strPath)) return page(StubData.str(ad, "title"), Xml.escape(StubData.str(ad, "title")));
			}
			return text("ad", "");
		});
	}

	/**
	 * the menu's redeem page, a Facebook app's page: it knows who plays through Facebook's login dialog (which comes back with a
	 * code), and links the Sony camera and ticket promotions with the player's Facebook id, as the app opens them in its own
	 * screens, and the point table
	 */
	static StubServer.Reply promotions(StubServer.Request req) throws Exception {
		String strLang = String.valueOf(req.param("lang"));
		String strSelf = "http://game.example" + Sony.PATH + "promotions.go?lang=" + strLang;
		String strFbId = Facebook.tokens.get(req.param("code"));
		if (strFbId == null) {
			return StubServer.Reply.redirect("https://m.facebook.com" + Facebook.DIALOG + "oauth?client_id=sony2014&response_type=code&redirect_uri="
					+ URLEncoder.encode(strSelf, "UTF-8"));
		}
		String strPage = URLEncoder.encode(strSelf + "&code=" + req.param("code"), "UTF-8");
		String strApp = "http://www.cinema-app.example/r/p/sony2014/";
		StringBuilder sb = new StringBuilder("<ul>").append(link(strApp + "camera?fbid=" + strFbId + "&gameurl=" + strPage, "Sony photo frames"));
		for (JsonElement e : StubData.arr(Sony.sony(), "redeems")) {
			String strId = StubData.str(e.getAsJsonObject(), "id");
			sb.append(link(strApp + "ticket?fbid=" + strFbId + "&redeemid=" + strId + "&gameurl=" + strPage + "&mainurl=" + strPage,
					StubData.str(e.getAsJsonObject(), "title")));
			// the movie of the premiere, as a link to the app's movie page
			JsonObject movie = StubData.find("movies", "id", StubData.str(e.getAsJsonObject(), "movie"));
			if (movie != null) sb.append(link("http://www.cinema-app.example/r/mov/" + strLang + "/" + StubData.str(movie, "id"), StubData.local(movie, "title", req)));
		}
		sb.append(link("http://game.example" + MEPP + "pointtable.go?lang=" + strLang, "ME points"));
		return text("promotions", sb.append("</ul>").toString());
	}

	static String link(String strUrl, String strText) {
		return "<li><a href=\"" + Xml.escape(strUrl) + "\">" + Xml.escape(strText) + "</a></li>";
	}

	/** a shared link: /r/mov/{lang}/{movie id}[/...] shows the movie, /r/usr/{lang}/{user id} the user, else the app's home */
	static StubServer.Reply shared(StubServer.Request req) {
		String[] parts = req.strPath.split("/");
		JsonObject movie = parts.length > 4 && "mov".equals(parts[2]) ? StubData.find("movies", "id", parts[4]) : null;
		JsonObject user = parts.length > 4 && "usr".equals(parts[2]) ? StubData.find("users", "id", parts[4]) : null;
		if (movie != null) {
			String strSuffix = "en_US".equals(parts[3]) ? "_eng" : "_cht";
			return page(StubData.str(movie, "title" + strSuffix), "<img src=\"" + Media.movieImage("getmovieposter.api", parts[4]) + "\"><p>"
					+ Xml.escape(StubData.str(movie, "synopsis")) + "</p>");
		}
		if (user != null) return page(StubData.str(user, "name"), "<img src=\"" + Passport.userImage(parts[4]) + "\">");
		return page("Movie Express", "<p>Movies, cinemas and show times in Hong Kong.</p>");
	}

	/** a page of the "pages" data */
	static StubServer.Reply text(String strPage, String strMore) {
		JsonObject page = StubData.obj("pages").getAsJsonObject(strPage);
		return page(StubData.str(page, "title"), "<p>" + Xml.escape(StubData.str(page, "body")) + "</p>" + strMore);
	}

	static StubServer.Reply page(String strTitle, String strBody) {
		return StubServer.Reply.html("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + Xml.escape(strTitle)
				+ "</title></head><body><h1>" + Xml.escape(strTitle) + "</h1>" + strBody + "</body></html>");
	}
}
