// Stands in for the main API's movie and schedule databases (getmovdb.api, getschdb.api): gzip-compressed SQLite built from the data, and the schedules.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class MovieDb {
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter ID_DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

	static void register() {
		StubServer.route(MovieApi.HOSTS, MovieApi.API + "getmovdb.api", req -> gzip(movieDb(req)));
		StubServer.route(MovieApi.HOSTS, MovieApi.API + "getschdb.api", req -> gzip(scheduleDb()));
	}

	/** One show of a movie at a cinema: the schedule id is "S" + business day + "-" + show entry + "-" + time entry */
	static class Show {
		String id, movie, cinema, edition, hall;
		double price;
		LocalDateTime time;
		boolean web;
		List<String[]> seats; // row, col, row name, col name, type S/D, status A (free) or S (sold)

		int count(String strStatus) {
			int intCount = 0;
			for (String[] seat : seats) if (strStatus == null || strStatus.equals(seat[5])) intCount++;
			return intCount;
		}
	}

	static LocalDate release(JsonObject movie) {
		return StubData.today().plusDays(StubData.num(movie, "releaseDays"));
	}

	/** every show from today over the next "scheduleDays" days, for movies released by that day */
	static List<Show> schedules() {
		List<Show> result = new ArrayList<Show>();
		for (int intDay = 0; intDay < StubData.num(StubData.root, "scheduleDays"); intDay++) {
			LocalDate day = StubData.today().plusDays(intDay);
			for (int i = 0; i < StubData.list("shows").size(); i++) {
				JsonObject entry = StubData.list("shows").get(i).getAsJsonObject();
				if (release(StubData.find("movies", "id", StubData.str(entry, "movie"))).isAfter(day)) continue;
				for (int t = 0; t < StubData.arr(entry, "times").size(); t++) result.add(show(day, i, t));
			}
		}
		return result;
	}

	/** the movie, cinema and schedule id of the schedule DB's show at the index (as the seat plan sends them to ticketing) */
	public static String[] showIds(int intIndex) {
		Show show = schedules().get(intIndex);
		return new String[] { show.movie, show.cinema, show.id };
	}

	/** the show of a schedule id, or null */
	static Show schedule(String strId) {
		try {
			String[] parts = strId.substring(1).split("-");
			return show(LocalDate.parse(parts[0], ID_DAY), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static Show show(LocalDate day, int intEntry, int intTime) {
		JsonObject entry = StubData.list("shows").get(intEntry).getAsJsonObject();
		Show show = new Show();
		show.id = "S" + day.format(ID_DAY) + "-" + intEntry + "-" + intTime;
		show.movie = StubData.str(entry, "movie");
		show.cinema = StubData.str(entry, "cinema");
		show.edition = show.movie + "-" + StubData.str(entry, "edition");
		show.hall = StubData.str(entry, "hall");
		show.price = entry.get("price").getAsDouble();
		LocalTime time = LocalTime.parse(StubData.arr(entry, "times").get(intTime).getAsString());
		show.time = (time.getHour() < 6 ? day.plusDays(1) : day).atTime(time); // shows after midnight belong to the day before
		JsonObject cinema = StubData.find("cinemas", "id", show.cinema);
		show.web = StubData.bool(StubData.find("cinemaLines", "id", StubData.str(cinema, "line")), "webseatplan");
		show.seats = seats(show.id);
		return show;
	}

	/** the seat plan's seats, a share of them sold (the same for the same show) */
	private static List<String[]> seats(String strScheduleId) {
		JsonObject plan = StubData.root.getAsJsonObject("seatplan");
		String strRows = StubData.str(plan, "rows");
		Random random = new Random(strScheduleId.hashCode());
		double ftSold = 0.1 + random.nextDouble() * 0.6;
		List<String[]> result = new ArrayList<String[]>();
		for (int r = 1; r <= strRows.length(); r++) {
			int intNumber = 0;
			for (int c = 1; c <= StubData.num(plan, "cols"); c++) {
				if (StubData.contains(plan.getAsJsonArray("aisles"), "" + c)) continue;
				String strName = strRows.charAt(r - 1) + "" + (++intNumber);
				String strType = StubData.contains(plan.getAsJsonArray("disabled"), strName) ? "D" : "S";
				result.add(new String[] { "" + r, "" + c, "" + strRows.charAt(r - 1), "" + intNumber, strType,
						random.nextDouble() < ftSold ? "S" : "A" });
			}
		}
		return result;
	}

	static byte[] movieDb(StubServer.Request req) throws Exception {
		String strLang = StubData.lang(req);
		return sqlite(db -> {
			version(db, "tbl_dbversion");
			db.create("tbl_show", "strmovieid TEXT, strzapparid TEXT, strtitle_eng TEXT, strtitle_cht TEXT, strcast TEXT, strcategory TEXT, "
					+ "intcomment INTEGER, intduration INTEGER, dtrelease TEXT, strdirector TEXT, strgenre TEXT, strimage TEXT, strlanguage TEXT, "
					+ "intrate INTEGER, strremark TEXT, strsynopsis TEXT, bnhavestills INTEGER, bnhavetrailer INTEGER, bnhavecm INTEGER, "
					+ "bnhavemakingof INTEGER, strtraileryt TEXT, strcmyt TEXT, strmakingofyt TEXT, intproi INTEGER, strtrailername TEXT, "
					+ "strmakingofname TEXT, strcmname TEXT, bniswebview INTEGER, strweburl TEXT, bnisevent INTEGER, streventid TEXT, "
					+ "bnshowineventonly INTEGER, strmetaioid TEXT, bnismetaiogroupid INTEGER");
			db.create("tbl_showimage", "strmovieid TEXT, strimage5 TEXT, strposter TEXT, strbanner TEXT");
			db.create("tbl_showedition", "streditionid TEXT, strshowid TEXT, strname TEXT");
			db.create("tbl_showcurrent", "strmovieid TEXT");
			db.create("tbl_showcoming", "_id INTEGER PRIMARY KEY, strmovieid TEXT");
			for (JsonElement e : StubData.list("movies")) {
				JsonObject m = e.getAsJsonObject();
				String strId = StubData.str(m, "id");
				String strTrailer = StubData.str(m, "trailer"), strCm = StubData.str(m, "cm"), strMaking = StubData.str(m, "makingof");
				db.insert("tbl_show", strId, nullIfEmpty(StubData.str(m, "zappar")), StubData.str(m, "title_eng"), StubData.str(m, "title_cht"),
						StubData.str(m, "cast"), StubData.str(m, "category"), Comments.count(strId), StubData.num(m, "duration"),
						release(m).format(DAY), StubData.str(m, "director"), StubData.str(m, "genre"), Media.b64(Media.movieImage("getmovieimage.api", strId)),
						StubData.str(m, "language"), StubData.num(m, "rate"), "", StubData.str(m, "synopsis"), bit(StubData.num(m, "stills") > 0),
						bit(!strTrailer.isEmpty()), bit(!strCm.isEmpty()), bit(!strMaking.isEmpty()), strTrailer, strCm, strMaking,
						StubData.num(m, "proi"), strLang.equals("eng") ? "Trailer" : "預告片", strLang.equals("eng") ? "Making of" : "幕後花絮",
						strLang.equals("eng") ? "TV spot" : "電視廣告", 0, "", 0, null, 0, nullIfEmpty(StubData.str(m, "metaio")),
						bit(StubData.bool(m, "metaioGroup")));
				db.insert("tbl_showimage", strId, Media.b64(Media.movieImage("getmovieimage5.api", strId)),
						Media.b64(Media.movieImage("getmovieposter.api", strId)), Media.b64(Media.movieImage("getmoviebanner.api", strId)));
				for (JsonElement edition : StubData.arr(m, "editions")) {
					db.insert("tbl_showedition", strId + "-" + edition.getAsString(), strId, edition.getAsString());
				}
				if (!release(m).isAfter(StubData.today())) db.insert("tbl_showcurrent", strId);
			}
			// the app lists tbl_showcoming by _id descending: the soonest release goes in last
			List<JsonObject> coming = MovieApi.sorted("movies", "releaseDays");
			for (int i = coming.size() - 1; i >= 0; i--) {
				if (release(coming.get(i)).isAfter(StubData.today())) db.insert("tbl_showcoming", null, StubData.str(coming.get(i), "id"));
			}
			db.create("tbl_venueline", "strvenuelineid TEXT, strname_eng TEXT, strname_cht TEXT, intproi INTEGER");
			for (JsonElement e : StubData.list("cinemaLines")) {
				JsonObject l = e.getAsJsonObject();
				db.insert("tbl_venueline", StubData.str(l, "id"), StubData.str(l, "name_eng"), StubData.str(l, "name_cht"), StubData.num(l, "proi"));
			}
			db.create("tbl_venue", "strvenueid TEXT, strvenuelineid TEXT, straddress TEXT, strlat TEXT, strlon TEXT, strname_eng TEXT, "
					+ "strname_cht TEXT, strregion TEXT, strarea TEXT, strtel TEXT");
			for (JsonElement e : StubData.list("cinemas")) {
				JsonObject c = e.getAsJsonObject();
				JsonObject region = StubData.root.getAsJsonObject("regions").getAsJsonObject(StubData.str(c, "region"));
				db.insert("tbl_venue", StubData.str(c, "id"), StubData.str(c, "line"), StubData.str(c, "address_" + strLang), StubData.str(c, "lat"),
						StubData.str(c, "lon"), StubData.str(c, "name_eng"), StubData.str(c, "name_cht"), StubData.str(region, strLang),
						StubData.str(c, "area_" + strLang), StubData.str(c, "tel"));
			}
			JsonObject settings = StubData.root.getAsJsonObject("settings");
			db.create("tbl_setting", "bnposttowall INTEGER, intmovstartpos INTEGER, bnmetaiologin INTEGER");
			db.insert("tbl_setting", bit(StubData.bool(settings, "posttowall")), StubData.num(settings, "movstartpos"),
					bit(StubData.bool(settings, "metaiologin")));
		});
	}

	static byte[] scheduleDb() throws Exception {
		return sqlite(db -> {
			version(db, "tbl_dbversion2");
			db.create("tbl_showschedule", "strscheduleid TEXT, strmovieid TEXT, strvenueid TEXT, streditionid TEXT, dtshow TEXT, strhall TEXT, "
					+ "ftdefprice REAL, intseats INTEGER, intfree INTEGER, intused INTEGER, intpositionx INTEGER, bnwebseatplan INTEGER");
			for (Show show : schedules()) {
				LocalDateTime dayStart = (show.time.getHour() < 6 ? show.time.toLocalDate().minusDays(1) : show.time.toLocalDate()).atStartOfDay();
				db.insert("tbl_showschedule", show.id, show.movie, show.cinema, show.edition, show.time.format(TIME), show.hall, show.price,
						show.count(null), show.count("A"), show.count("S"), java.time.Duration.between(dayStart, show.time).toMinutes(), bit(show.web));
			}
		});
	}

	/** the version row: a number and date that change each day */
	private static void version(Db db, String strTable) throws Exception {
		db.create(strTable, "intdbversion INTEGER, dtdate TEXT");
		db.insert(strTable, Integer.parseInt(StubData.today().format(ID_DAY)), StubData.today().atStartOfDay().format(TIME));
	}

	private static int bit(boolean bn) {
		return bn ? 1 : 0;
	}

	private static String nullIfEmpty(String str) {
		return str.isEmpty() ? null : str;
	}

	interface Filler {
		void fill(Db db) throws Exception;
	}

	static class Db {
		Connection conn;

		void create(String strTable, String strColumns) throws Exception {
			conn.createStatement().execute("CREATE TABLE " + strTable + " (" + strColumns + ")");
		}

		void insert(String strTable, Object... values) throws Exception {
			StringBuilder sb = new StringBuilder("INSERT INTO " + strTable + " VALUES (");
			for (int i = 0; i < values.length; i++) sb.append(i == 0 ? "?" : ", ?");
			PreparedStatement ps = conn.prepareStatement(sb.append(")").toString());
			for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
			ps.executeUpdate();
			ps.close();
		}
	}

	/** a new SQLite file filled by the filler, as bytes */
	static byte[] sqlite(Filler filler) throws Exception {
		File file = File.createTempFile("stubdb", ".sqlite");
		try {
			Db db = new Db();
			db.conn = new org.sqlite.JDBC().connect("jdbc:sqlite:" + file.getAbsolutePath(), new Properties());
			try {
				db.conn.setAutoCommit(false);
				filler.fill(db);
				db.conn.commit();
			} finally {
				db.conn.close();
			}
			return Files.readAllBytes(file.toPath());
		} finally {
			file.delete();
		}
	}

	static StubServer.Reply gzip(byte[] data) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(out);
		gz.write(data);
		gz.close();
		return new StubServer.Reply("application/x-gzip", out.toByteArray());
	}
}
