// Stands in for the servers' images and files: movie pictures, seat plans, avatars, icons, ad banners (small PNG/JPEG drawn here), uploads, AR zips.
package stubs.server;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class Media {
	static final String BASE = "http://api.example" + MovieApi.API;
	/** uploaded images by key */
	static final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	static {
		System.setProperty("java.awt.headless", "true");
	}

	static void register() {
		// movie pictures: api -> width, height
		Object[][] sizes = { { "getmovieposter.api", 200, 300 }, { "getmoviebanner.api", 640, 200 }, { "getmovieimage.api", 160, 240 },
				{ "getmovieimage5.api", 320, 180 }, { "getmovieimage6.api", 120, 120 }, { "getmoviestill.api", 640, 360 },
				{ "getmovietrailerpreview.api", 320, 180 }, { "getmoviemakingofpreview.api", 320, 180 }, { "getmoviecmpreview.api", 320, 180 } };
		for (Object[] size : sizes) {
			StubServer.route(MovieApi.HOSTS, MovieApi.API + size[0], req -> {
				String strId = String.valueOf(req.param("movieid"));
				if (StubData.find("movies", "id", strId) == null) return StubServer.Reply.status(404);
				return jpeg(picture((Integer) size[1], (Integer) size[2], size[0] + strId + req.param("no")));
			});
		}
		StubServer.route(MovieApi.HOSTS, MovieApi.API + "getimage.api",
				req -> png(picture(size(req, "w", 96), size(req, "h", 96), String.valueOf(req.param("key")))));
		StubServer.route(MovieApi.HOSTS, MovieApi.API + "genimgplanscreen.jpeg", req -> {
			MovieDb.Show show = MovieDb.schedule(String.valueOf(req.param("schid")));
			return show == null ? StubServer.Reply.status(404) : jpeg(seatplan(show, size(req, "w", 640)));
		});
		StubServer.route("movie-api.example", MovieApi.HK + "schinfo/sch/*", req -> {
			MovieDb.Show show = MovieDb.schedule(req.strPath.replaceFirst(".*/sch/([^/]+)/.*", "$1"));
			return show == null ? StubServer.Reply.status(404) : jpeg(seatplan(show, 640));
		});
		StubServer.route("service.example", Passport.BASE + "getuserimage.image", req -> {
			byte[] upload = uploads.get("user-" + req.param("uid"));
			return upload != null ? new StubServer.Reply("image/jpeg", upload) : png(picture(100, 100, "user-" + req.param("uid")));
		});
		StubServer.route("service.example", Passport.BASE + "getstatusimage.image", req -> {
			byte[] upload = uploads.get("status-" + req.param("id"));
			return upload == null ? StubServer.Reply.status(404) : new StubServer.Reply("image/jpeg", upload);
		});
		StubServer.route("api.example", MovieApi.HK + "velrora/zip/*", req -> {
			String strId = req.strPath.replaceFirst(".*/velrora(\\w+)\\.zip$", "$1");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry("arel.xml"));
			zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><results><object id=\"velrora" + strId
					+ "\"><assets3d><model>model.obj</model></assets3d></object></results>").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			zip.putNextEntry(new ZipEntry("marker.png"));
			zip.write(toBytes(picture(64, 64, "marker-" + strId), "png"));
			zip.closeEntry();
			zip.close();
			return new StubServer.Reply("application/zip", out.toByteArray());
		});
	}

	static String movieImage(String strApi, String strMovieId) {
		return BASE + strApi + "?movieid=" + strMovieId;
	}

	/** an icon or picture named by the key */
	static String image(String strKey) {
		return BASE + "getimage.api?key=" + strKey;
	}

	/** a picture named by the key, of this size */
	static String image(String strKey, int intWidth, int intHeight) {
		return image(strKey) + "&w=" + intWidth + "&h=" + intHeight;
	}

	/** the request's pixel size parameter, or the default */
	private static int size(StubServer.Request req, String strName, int intDefault) {
		return req.param(strName) == null ? intDefault : Integer.parseInt(req.param(strName));
	}

	static String b64(String strUrl) {
		return Base64.getEncoder().encodeToString(strUrl.getBytes(StandardCharsets.UTF_8));
	}

	/** a picture in colours of the key: a background, a band and a frame */
	static BufferedImage picture(int intWidth, int intHeight, String strKey) {
		int intHash = strKey.hashCode();
		BufferedImage img = new BufferedImage(intWidth, intHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((intHash & 0xff) / 255f, 0.5f, 0.8f));
		g.fillRect(0, 0, intWidth, intHeight);
		g.setColor(Color.getHSBColor(((intHash >> 8) & 0xff) / 255f, 0.7f, 0.5f));
		g.fillRect(0, intHeight / 3, intWidth, intHeight / 3);
		g.setColor(Color.WHITE);
		g.drawRect(2, 2, intWidth - 5, intHeight - 5);
		g.dispose();
		return img;
	}

	/** a photo frame: a picture of the key with a see-through middle */
	static BufferedImage frame(int intWidth, int intHeight, String strKey) {
		BufferedImage img = new BufferedImage(intWidth, intHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.drawImage(picture(intWidth, intHeight, strKey), 0, 0, null);
		g.setComposite(AlphaComposite.Clear);
		g.fillRect(intWidth / 10, intHeight / 10, intWidth * 8 / 10, intHeight * 8 / 10);
		g.dispose();
		return img;
	}

	/** the show's seats from above: free green, sold grey, wheelchair blue; the screen at the bottom */
	static BufferedImage seatplan(MovieDb.Show show, int intWidth) {
		int intRows = StubData.str(StubData.obj("seatplan"), "rows").length(), intCols = StubData.num(StubData.obj("seatplan"), "cols");
		int intCell = Math.max(4, Math.min(intWidth, 2000) / (intCols + 2));
		BufferedImage img = new BufferedImage(intCell * (intCols + 2), intCell * (intRows + 3), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		for (String[] seat : show.seats) {
			boolean bnFree = "A".equals(seat[5]);
			g.setColor(!bnFree ? Color.GRAY : "D".equals(seat[4]) ? Color.BLUE : Color.GREEN);
			g.fillRect(Integer.parseInt(seat[1]) * intCell + 1, Integer.parseInt(seat[0]) * intCell + 1, intCell - 2, intCell - 2);
		}
		g.setColor(Color.WHITE);
		g.fillRect(intCell * 2, intCell * (intRows + 2), intCell * (intCols - 2), intCell / 2);
		g.dispose();
		return img;
	}

	static StubServer.Reply jpeg(BufferedImage img) throws Exception {
		return new StubServer.Reply("image/jpeg", toBytes(img, "jpg"));
	}

	static StubServer.Reply png(BufferedImage img) throws Exception {
		return new StubServer.Reply("image/png", toBytes(img, "png"));
	}

	static byte[] toBytes(BufferedImage img, String strFormat) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, strFormat, out);
		return out.toByteArray();
	}
}
