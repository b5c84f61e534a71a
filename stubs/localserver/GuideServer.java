// Stand-in for the guide's web services: a local HTTP server on localhost:8765 serving stubs/server-data/.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each endpoint is one handler registered in {@link #start()} under its path prefix. The data
 * folder is resolved against the working directory, the project root where Maven runs tests.
 */
public class GuideServer {

	public static final int PORT = 8765;
	public static final File DATA_DIR = new File("stubs/server-data");

	private static HttpServer sServer;

	public static synchronized void start() throws IOException {
		if (sServer != null) {
			return;
		}
		sServer = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		sServer.createContext("/images/", GuideServer::image);
		sServer.createContext("/feedback", GuideServer::form);
		sServer.createContext("/recommend", GuideServer::form);
		sServer.createContext("/newsletter", GuideServer::form);
		sServer.createContext("/comments/", GuideServer::comments);
		sServer.createContext("/comment_images/", GuideServer::commentImage);
		sServer.createContext("/destinations/", GuideServer::destinations);
		sServer.createContext("/destination_images/", GuideServer::destinationImage);
		sServer.createContext("/destination_thumbnails/", GuideServer::destinationImage);
		sServer.createContext("/packages/", GuideServer::guidePackage);
		sServer.createContext("/provider.php", GuideServer::hotel);
		sServer.createContext("/hotel_images/", GuideServer::hotelImage);
		sServer.createContext("/weather/", GuideServer::weather);
		sServer.createContext("/update/", GuideServer::update);
		sServer.createContext("/offmaps/", GuideServer::offmap);
		sServer.start();
	}

	public static synchronized void stop() {
		if (sServer != null) {
			sServer.stop(0);
			sServer = null;
		}
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("GuideServer on http://localhost:" + PORT + "/ serving " + DATA_DIR.getAbsolutePath());
	}

	/** GET /images/<partner>/<did>?filename=<name>: the file images/<name>, else 404. */
	static void image(HttpExchange pExchange) throws IOException {
		String aName = query(pExchange, "filename");
		File aFile = aName == null ? null : new File(new File(DATA_DIR, "images"), new File(aName).getName());
		if (aFile == null || !aFile.isFile()) {
			send(pExchange, 404, "text/plain", "not found".getBytes("UTF-8"));
			return;
		}
		send(pExchange, 200, "image/jpeg", Files.readAllBytes(aFile.toPath()));
	}

	/** Where the form posts are stored: SUBMISSION_DIR/<form>/<id>.json, and <id>.jpg for a picture. */
	public static final File SUBMISSION_DIR = new File(System.getProperty("java.io.tmpdir"), "guide-server-submissions");

	/** the address check of the app's forms (FeedbackActivity.checkEmail) */
	static final Pattern EMAIL = Pattern.compile("^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])+");

	/**
	 * POST /feedback, /recommend, /newsletter: multipart form, field "data" (JSON) and an optional
	 * file "uploadedfile". Checks mailfrom and description (feedback, recommend), mailto (recommend)
	 * or mail (newsletter); stores a valid submission and answers {"tm_response":{"status":200}},
	 * else {"tm_response":{"status":400,"message":…}} (HTTP 200 both, the forms read the JSON).
	 */
	static void form(HttpExchange pExchange) throws IOException {
		String aForm = pExchange.getHttpContext().getPath().substring(1);
		Map<String, byte[]> aParts = multipart(pExchange);
		JSONObject aData;
		try {
			aData = new JSONObject(new String(aParts.get("data"), "UTF-8"));
		} catch (Exception e) {
			aData = new JSONObject();
		}
		String aError = null;
		if (aForm.equals("newsletter")) {
			if (!EMAIL.matcher(aData.optString("mail")).matches()) {
				aError = "The e-mail address is not valid.";
			}
		} else if (!EMAIL.matcher(aData.optString("mailfrom")).matches()) {
			aError = "The sender's e-mail address is not valid.";
		} else if (aForm.equals("recommend") && !EMAIL.matcher(aData.optString("mailto")).matches()) {
			aError = "The recipient's e-mail address is not valid.";
		} else if (aData.optString("description").trim().isEmpty()) {
			aError = "The message is empty.";
		}
		JSONObject aResponse = new JSONObject();
		try {
			if (aError == null) {
				File aDir = new File(SUBMISSION_DIR, aForm);
				aDir.mkdirs();
				String aId = aData.optString("id", String.valueOf(System.currentTimeMillis()));
				Files.write(new File(aDir, aId + ".json").toPath(), aData.toString().getBytes("UTF-8"));
				if (aParts.containsKey("uploadedfile")) {
					Files.write(new File(aDir, aId + ".jpg").toPath(), aParts.get("uploadedfile"));
				}
				aResponse.put("status", 200);
			} else {
				aResponse.put("status", 400);
				aResponse.put("message", aError);
			}
			send(pExchange, 200, "application/json", new JSONObject().put("tm_response", aResponse).toString().getBytes("UTF-8"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** The parts of a multipart/form-data body by field name. */
	static Map<String, byte[]> multipart(HttpExchange pExchange) throws IOException {
		Map<String, byte[]> aParts = new HashMap<String, byte[]>();
		String aType = pExchange.getRequestHeaders().getFirst("Content-Type");
		int aAt = aType == null ? -1 : aType.indexOf("boundary=");
		if (aAt < 0) {
			return aParts;
		}
		ByteArrayOutputStream aBytes = new ByteArrayOutputStream();
		byte[] aBuffer = new byte[4096];
		int aRead;
		while ((aRead = pExchange.getRequestBody().read(aBuffer)) != -1) {
			aBytes.write(aBuffer, 0, aRead);
		}
		String aBody = new String(aBytes.toByteArray(), "ISO-8859-1");
		for (String aPart : aBody.split(Pattern.quote("--" + aType.substring(aAt + 9)))) {
			int aHeaderEnd = aPart.indexOf("\r\n\r\n");
			Matcher aName = Pattern.compile("; name=\"([^\"]*)\"").matcher(aHeaderEnd < 0 ? "" : aPart.substring(0, aHeaderEnd));
			if (aName.find()) {
				String aValue = aPart.substring(aHeaderEnd + 4);
				if (aValue.endsWith("\r\n")) {
					aValue = aValue.substring(0, aValue.length() - 2);
				}
				aParts.put(aName.group(1), aValue.getBytes("ISO-8859-1"));
			}
		}
		return aParts;
	}

	/**
	 * GET /comments/<partner>/<did>?headline=<place>: {"comments":[…]}, the entries of that
	 * place in comments.json (none for another place).
	 */
	static void comments(HttpExchange pExchange) throws IOException {
		String aHeadline = "";
		String aQuery = pExchange.getRequestURI().getRawQuery();
		for (String aPair : aQuery == null ? new String[0] : aQuery.split("&")) {
			if (aPair.startsWith("headline=")) {
				aHeadline = URLDecoder.decode(aPair.substring(9), "UTF-8");
			}
		}
		try {
			JSONObject aAll = new JSONObject(new String(Files.readAllBytes(new File(DATA_DIR, "comments.json").toPath()), "UTF-8"));
			JSONArray aComments = aAll.optJSONArray(aHeadline);
			JSONObject aResponse = new JSONObject().put("comments", aComments == null ? new JSONArray() : aComments);
			send(pExchange, 200, "application/json", aResponse.toString().getBytes("UTF-8"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** GET /comment_images/<partner>/<did>?filename=<name>: the file comment_images/<name>.jpg, else 404. */
	static void commentImage(HttpExchange pExchange) throws IOException {
		String aName = query(pExchange, "filename");
		File aFile = aName == null ? null : new File(new File(DATA_DIR, "comment_images"), new File(aName.endsWith(".jpg") ? aName : aName + ".jpg").getName());
		if (aFile == null || !aFile.isFile()) {
			send(pExchange, 404, "text/plain", "not found".getBytes("UTF-8"));
			return;
		}
		send(pExchange, 200, "image/jpeg", Files.readAllBytes(aFile.toPath()));
	}

	/** The guides: guides/<content code>/ holds a guide's files, destination.txt its list entry, destination.jpg its picture. */
	static final File GUIDES_DIR = new File(DATA_DIR, "guides");
	static final File HOTELS_DIR = new File(DATA_DIR, "hotels");
	static final int THUMBNAIL_WIDTH = 120;

	/**
	 * GET /destinations/<partner>/<de|en>: {"destinations":[{code,cat,type,headline,beschreibung,
	 * kontaktdaten}]}, one entry per guide folder <partner>_<code> from its destination.txt (a key
	 * with "_<language>" wins); {"error":…} for a partner without guides.
	 */
	static void destinations(HttpExchange pExchange) throws IOException {
		String[] aPath = path(pExchange);
		try {
			JSONArray aList = new JSONArray();
			for (File aGuide : guides(aPath[1] + "_")) {
				Map<String, String> aInfo = keyValues(new File(aGuide, "destination.txt"));
				JSONObject aEntry = new JSONObject().put("code", Integer.parseInt(aGuide.getName().substring(aPath[1].length() + 1)));
				for (String aKey : new String[] { "cat", "type", "headline", "beschreibung", "kontaktdaten" }) {
					String aValue = aInfo.get(aKey + "_" + aPath[2]);
					aEntry.put(aKey, aValue != null ? aValue : aInfo.get(aKey));
				}
				aList.put(aEntry);
			}
			JSONObject aResponse = aList.length() > 0 ? new JSONObject().put("destinations", aList)
					: new JSONObject().put("error", "no destinations for partner " + aPath[1]);
			send(pExchange, 200, "application/json", aResponse.toString().getBytes("UTF-8"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/**
	 * GET /destination_images/<size>/<code>: the picture of the guide with that code;
	 * /destination_thumbnails/<partner>/<code>: that of <partner>_<code>, scaled to
	 * THUMBNAIL_WIDTH. 404 for an unknown guide.
	 */
	static void destinationImage(HttpExchange pExchange) throws IOException {
		String[] aPath = path(pExchange);
		boolean aThumbnail = aPath[0].equals("destination_thumbnails");
		File aPicture = null;
		for (File aGuide : guides(aThumbnail ? aPath[1] + "_" : "")) {
			if (aGuide.getName().endsWith("_" + aPath[2])) {
				aPicture = new File(aGuide, "destination.jpg");
			}
		}
		if (aPicture == null || !aPicture.isFile()) {
			send(pExchange, 404, "text/plain", "not found".getBytes("UTF-8"));
			return;
		}
		byte[] aBytes = Files.readAllBytes(aPicture.toPath());
		if (aThumbnail) {
			BufferedImage aImage = ImageIO.read(aPicture);
			int aHeight = aImage.getHeight() * THUMBNAIL_WIDTH / aImage.getWidth();
			BufferedImage aSmall = new BufferedImage(THUMBNAIL_WIDTH, aHeight, BufferedImage.TYPE_INT_RGB);
			aSmall.createGraphics().drawImage(aImage, 0, 0, THUMBNAIL_WIDTH, aHeight, null);
			ByteArrayOutputStream aOut = new ByteArrayOutputStream();
			ImageIO.write(aSmall, "jpg", aOut);
			aBytes = aOut.toByteArray();
		}
		send(pExchange, 200, "image/jpeg", aBytes);
	}

	/** GET /packages/<content code>: the guide folder's files (not destination.*) as a zip; 404 for an unknown guide. */
	static void guidePackage(HttpExchange pExchange) throws IOException {
		File aGuide = new File(GUIDES_DIR, new File(path(pExchange)[1]).getName());
		if (!aGuide.isDirectory()) {
			send(pExchange, 404, "text/plain", "not found".getBytes("UTF-8"));
			return;
		}
		ByteArrayOutputStream aBytes = new ByteArrayOutputStream();
		ZipOutputStream aZip = new ZipOutputStream(aBytes);
		File[] aFiles = aGuide.listFiles();
		Arrays.sort(aFiles);
		for (File aFile : aFiles) {
			if (!aFile.getName().startsWith("destination.")) {
				aZip.putNextEntry(new ZipEntry(aFile.getName()));
				aZip.write(Files.readAllBytes(aFile.toPath()));
				aZip.closeEntry();
			}
		}
		aZip.close();
		send(pExchange, 200, "application/zip", aBytes.toByteArray());
	}

	/**
	 * GET /provider.php?request_id=get_content_per_code&code=<code>, or
	 * request_id=get_content_per_booking_data&bookingnumber=<n>&zip=<zip> (found through
	 * hotels/bookings.txt, "<n>;<zip>=<code>" lines): the key=value lines of hotels/<code>.tlc;
	 * status= and message= lines for an unknown code or booking.
	 */
	static void hotel(HttpExchange pExchange) throws IOException {
		String aCode = query(pExchange, "code");
		String aMessage = "Unknown hotel code: " + aCode;
		if ("get_content_per_booking_data".equals(query(pExchange, "request_id"))) {
			aCode = keyValues(new File(HOTELS_DIR, "bookings.txt")).get(query(pExchange, "bookingnumber") + ";" + query(pExchange, "zip"));
			aMessage = "No booking with this number and zip code.";
		}
		File aHotel = new File(HOTELS_DIR, new File(aCode + ".tlc").getName());
		if (aCode == null || !aHotel.isFile()) {
			send(pExchange, 200, "text/plain", ("status=404\nmessage=" + aMessage + "\n").getBytes("UTF-8"));
			return;
		}
		send(pExchange, 200, "text/plain", Files.readAllBytes(aHotel.toPath()));
	}

	/** GET /hotel_images/<code>: hotels/<code>.jpg, else 404. */
	static void hotelImage(HttpExchange pExchange) throws IOException {
		File aFile = new File(HOTELS_DIR, new File(path(pExchange)[1] + ".jpg").getName());
		if (!aFile.isFile()) {
			send(pExchange, 404, "text/plain", "not found".getBytes("UTF-8"));
			return;
		}
		send(pExchange, 200, "image/jpeg", Files.readAllBytes(aFile.toPath()));
	}

	/**
	 * GET /weather/<destination id>/<language>: {"tm_response":{"dataJson":{"metadata":{"status_text"},
	 * "data":[{day,max,min,icon,description}]}}} from weather/<id>.txt (a "status=" line, then
	 * "max;min;icon;description" per day from today on), the days named in that language; 404 for
	 * an unknown destination.
	 */
	static void weather(HttpExchange pExchange) throws IOException {
		String[] aPath = path(pExchange);
		File aFile = new File(new File(DATA_DIR, "weather"), new File(aPath[1] + ".txt").getName());
		if (!aFile.isFile()) {
			send(pExchange, 404, "text/plain", "not found".getBytes("UTF-8"));
			return;
		}
		try {
			Locale aLocale = new Locale(aPath[2]);
			Calendar aDay = Calendar.getInstance();
			String aStatus = "";
			JSONArray aDays = new JSONArray();
			for (String aLine : Files.readAllLines(aFile.toPath(), StandardCharsets.UTF_8)) {
				if (aLine.startsWith("status=")) {
					aStatus = aLine.substring(7);
				} else if (!aLine.isEmpty() && !aLine.startsWith("#")) {
					String[] aValues = aLine.split(";", 4);
					aDays.put(new JSONObject().put("day", aDay.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, aLocale))
							.put("max", aValues[0]).put("min", aValues[1]).put("icon", aValues[2]).put("description", aValues[3]));
					aDay.add(Calendar.DAY_OF_MONTH, 1);
				}
			}
			JSONObject aData = new JSONObject().put("metadata", new JSONObject().put("status_text", aStatus)).put("data", aDays);
			send(pExchange, 200, "application/json", new JSONObject().put("tm_response", new JSONObject().put("dataJson", aData)).toString().getBytes("UTF-8"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/**
	 * GET /update/<partner>/<content code>?appversion=<version>&loaded=<ms>: "guide=" newer when the
	 * guide's package (its destination.txt "updated=yyyy-MM-dd") is younger than the time it was
	 * loaded, current when not, unknown for a guide the server does not have; "app=" newer when
	 * update.txt's appversion is higher than the app's; "appversion=" the latest.
	 */
	static void update(HttpExchange pExchange) throws IOException {
		File aInfo = new File(new File(GUIDES_DIR, new File(path(pExchange)[2]).getName()), "destination.txt");
		String aLatest = keyValues(new File(DATA_DIR, "update.txt")).get("appversion");
		String aGuide = "unknown";
		try {
			if (aInfo.isFile()) {
				long aUpdated = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(keyValues(aInfo).get("updated")).getTime();
				aGuide = aUpdated > Long.parseLong(query(pExchange, "loaded")) ? "newer" : "current";
			}
		} catch (ParseException e) {
			throw new IOException(e);
		}
		String aApp = compareVersions(aLatest, query(pExchange, "appversion")) > 0 ? "newer" : "current";
		send(pExchange, 200, "text/plain", ("guide=" + aGuide + "\napp=" + aApp + "\nappversion=" + aLatest + "\n").getBytes("UTF-8"));
	}

	/** The offline maps: offmaps/<content code>/ holds isOffmap and map.txt (see MapFileWriter). */
	static final File OFFMAPS_DIR = new File(DATA_DIR, "offmaps");

	/**
	 * GET /offmaps/<content code>/<file>: "isOffmap" as stored (its item's contactData "min#max" is the
	 * tile package's zoom range); "android_map_<code>.map", the Mapsforge map written from map.txt;
	 * "offmaps_tiles.tlc", a zip of plain 256 px tiles "Mapnik/<z>/<x>/<y>.png" over map.txt's bbox
	 * at the zoom levels min..max. 404 for a guide without offline map or another file.
	 */
	static void offmap(HttpExchange pExchange) throws IOException {
		String[] aPath = path(pExchange);
		File aDir = new File(OFFMAPS_DIR, new File(aPath[1]).getName());
		String aFile = aPath.length > 2 ? aPath[2] : "";
		File aMap = new File(aDir, "map.txt");
		if (!aMap.isFile()) {
			send(pExchange, 404, "text/plain", "not found".getBytes("UTF-8"));
		} else if (aFile.equals("isOffmap")) {
			send(pExchange, 200, "text/plain", Files.readAllBytes(new File(aDir, "isOffmap").toPath()));
		} else if (aFile.equals("android_map_" + aDir.getName() + ".map")) {
			send(pExchange, 200, "application/octet-stream", MapFileWriter.write(aMap));
		} else if (aFile.equals("offmaps_tiles.tlc")) {
			String[] aZoom = keyValues(new File(aDir, "isOffmap")).get("contactData").split("#");
			double[] aBox = MapFileWriter.numbers(keyValues(aMap).get("bbox"));
			ByteArrayOutputStream aBytes = new ByteArrayOutputStream();
			ZipOutputStream aZip = new ZipOutputStream(aBytes);
			for (byte z = Byte.parseByte(aZoom[0]); z <= Byte.parseByte(aZoom[1]); z++) {
				for (int x = org.mapsforge.core.util.MercatorProjection.longitudeToTileX(aBox[1], z); x <= org.mapsforge.core.util.MercatorProjection.longitudeToTileX(aBox[3], z); x++) {
					for (int y = org.mapsforge.core.util.MercatorProjection.latitudeToTileY(aBox[2], z); y <= org.mapsforge.core.util.MercatorProjection.latitudeToTileY(aBox[0], z); y++) {
						BufferedImage aTile = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
						java.awt.Graphics2D aGraphics = aTile.createGraphics();
						aGraphics.setColor(new java.awt.Color(242, 239, 233));
						aGraphics.fillRect(0, 0, 256, 256);
						aGraphics.setColor(new java.awt.Color(200, 196, 188));
						aGraphics.drawRect(0, 0, 255, 255);
						aZip.putNextEntry(new ZipEntry("Mapnik/" + z + "/" + x + "/" + y + ".png"));
						ImageIO.write(aTile, "png", aZip);
						aZip.closeEntry();
					}
				}
			}
			aZip.close();
			send(pExchange, 200, "application/zip", aBytes.toByteArray());
		} else {
			send(pExchange, 404, "text/plain", "not found".getBytes("UTF-8"));
		}
	}

	/** > 0 when the dotted version pFirst is higher than pSecond */
	static int compareVersions(String pFirst, String pSecond) {
		String[] aFirst = pFirst.split("\\.");
		String[] aSecond = pSecond.split("\\.");
		for (int i = 0; i < Math.max(aFirst.length, aSecond.length); i++) {
			int aDiff = (i < aFirst.length ? Integer.parseInt(aFirst[i]) : 0) - (i < aSecond.length ? Integer.parseInt(aSecond[i]) : 0);
			if (aDiff != 0) {
				return aDiff;
			}
		}
		return 0;
	}

	/** the guide folders whose names start with the prefix, sorted */
	static List<File> guides(String pPrefix) {
		List<File> aGuides = new ArrayList<File>();
		File[] aFolders = GUIDES_DIR.listFiles();
		Arrays.sort(aFolders);
		for (File aFolder : aFolders) {
			if (aFolder.isDirectory() && aFolder.getName().startsWith(pPrefix)) {
				aGuides.add(aFolder);
			}
		}
		return aGuides;
	}

	/** the key=value lines of a file ("#" comments skipped) */
	static Map<String, String> keyValues(File pFile) throws IOException {
		Map<String, String> aValues = new HashMap<String, String>();
		for (String aLine : Files.readAllLines(pFile.toPath(), StandardCharsets.UTF_8)) {
			int aEq = aLine.indexOf('=');
			if (aEq > 0 && !aLine.startsWith("#")) {
				aValues.put(aLine.substring(0, aEq), aLine.substring(aEq + 1));
			}
		}
		return aValues;
	}

	/** the segments of the request's path, e.g. {"weather", "2320", "en"} */
	static String[] path(HttpExchange pExchange) {
		return pExchange.getRequestURI().getPath().substring(1).split("/");
	}

	/** The decoded value of a query parameter, or null. */
	static String query(HttpExchange pExchange, String pKey) {
		String aQuery = pExchange.getRequestURI().getQuery();
		if (aQuery == null) {
			return null;
		}
		for (String aPair : aQuery.split("&")) {
			int aEq = aPair.indexOf('=');
			if (aEq > 0 && aPair.substring(0, aEq).equals(pKey)) {
				return aPair.substring(aEq + 1);
			}
		}
		return null;
	}

	static void send(HttpExchange pExchange, int pStatus, String pType, byte[] pBody) throws IOException {
		pExchange.getResponseHeaders().set("Content-Type", pType);
		pExchange.sendResponseHeaders(pStatus, pBody.length);
		OutputStream aOut = pExchange.getResponseBody();
		aOut.write(pBody);
		aOut.close();
	}
}
