package replacementserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The replacement server for tests and local runs, not the real server. It answers every request of
 * db.Conn and db.MakaszConn (see the README of stubs/) from the JSON files in stubs/server/data/,
 * filtered by the request's parameters. Registrations, users, sessions and the geofence log are kept
 * in memory while it runs.
 * Start: java replacementserver.Server [port] (default 18080); data folder: -Dreplacementserver.data=DIR.
 */
public class Server {
	private static final Gson GSON = new com.google.gson.GsonBuilder().disableHtmlEscaping().create();
	private static final List<String> LANGS = java.util.Arrays.asList("hu", "en", "de", "es", "fr", "ru", "ro", "sr", "uk",
			"nl", "it", "pl", "hr", "sk");
	private static final Pattern PACK = Pattern.compile("ta/(tours|games)/(\\d+)\\.zip");
	private static final Pattern TOUR_MAP = Pattern.compile("ta/tours/(\\d+)(_map\\.jpg|\\.gpx)");
	private static final Pattern KIND = Pattern.compile("ta/(events|sights|tours|nationalvalues|offers|organizers|games)(/[a-z]+)?");

	private final HttpServer http;
	final File dataDir;
	/** push channel id -> device/token -> language */
	final Map<String, Map<String, String>> pushRegistrations = new ConcurrentHashMap<>();
	/** e-mail -> registered user (nickname, email, password) */
	final Map<String, JsonObject> users = new ConcurrentHashMap<>();
	/** api key -> e-mail */
	final Map<String, String> sessions = new ConcurrentHashMap<>();
	final List<JsonObject> geofenceLog = Collections.synchronizedList(new ArrayList<JsonObject>());
	/** ratings the users sent (email, for, id, rating, updatedAt), after those of data/users.json */
	final List<JsonObject> ratings = Collections.synchronizedList(new ArrayList<JsonObject>());
	/** uploaded game scores (game, level, name, score, time) */
	final List<JsonObject> gameScores = Collections.synchronizedList(new ArrayList<JsonObject>());

	public static void main(String[] args) throws IOException {
		Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("Replacement server on http://127.0.0.1:" + s.port() + "/ data " + s.dataDir.getAbsolutePath());
	}

	public static Server start(int port) throws IOException {
		return start(port, new File(System.getProperty("replacementserver.data", "stubs/server/data")));
	}

	public static Server start(int port, File dataDir) throws IOException {
		return new Server(port, dataDir);
	}

	private Server(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				ex.close();
			}
		});
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	// ------------------------------------------------------------------ request plumbing

	static class Req {
		String path;
		String base;
		Map<String, String> p = new HashMap<>();

		String get(String key, String def) {
			String v = p.get(key);
			return v == null || v.isEmpty() ? def : v;
		}
	}

	private static void parseQuery(String q, Map<String, String> into) throws IOException {
		if (q == null || q.isEmpty()) {
			return;
		}
		for (String pair : q.split("&")) {
			int i = pair.indexOf('=');
			into.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
					i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}

	private void handle(HttpExchange ex) throws Exception {
		Req r = new Req();
		r.path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
		r.base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
		parseQuery(ex.getRequestURI().getRawQuery(), r.p);
		if ("POST".equals(ex.getRequestMethod())) {
			parseQuery(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), r.p);
		}
		String apiKey = ex.getRequestHeaders().getFirst("X-Api-Key");
		Object out = route(r, apiKey);
		if (out == null) {
			send(ex, 404, "text/plain", ("Not found: " + r.path).getBytes(StandardCharsets.UTF_8));
		} else if (out instanceof Integer) {
			send(ex, (Integer) out, "text/plain", ("HTTP " + out).getBytes(StandardCharsets.UTF_8));
		} else if (out instanceof byte[]) {
			String p = r.path;
			send(ex, 200, p.endsWith(".zip") ? "application/zip" : p.endsWith(".png") ? "image/png"
					: p.endsWith(".mp3") ? "audio/mpeg" : p.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", (byte[]) out);
		} else if (out instanceof String) {
			send(ex, 200, "application/xml; charset=UTF-8", ((String) out).getBytes(StandardCharsets.UTF_8));
		} else {
			JsonElement json = absolute(GSON.toJsonTree(out), r.base);
			send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	/** Data strings starting with "@/" are server paths: they get the request's base url. */
	static JsonElement absolute(JsonElement e, String base) {
		if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("@/")) {
			return new com.google.gson.JsonPrimitive(base + e.getAsString().substring(2));
		} else if (e.isJsonArray()) {
			JsonArray a = new JsonArray();
			for (JsonElement x : e.getAsJsonArray()) {
				a.add(absolute(x, base));
			}
			return a;
		} else if (e.isJsonObject()) {
			JsonObject o = new JsonObject();
			for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
				o.add(x.getKey(), absolute(x.getValue(), base));
			}
			return o;
		}
		return e;
	}

	JsonElement data(String name) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name + ".json").toPath()), StandardCharsets.UTF_8));
	}

	/** The entries of a list file ({"about": .., "items": [..]}). */
	JsonArray list(String name) throws IOException {
		return data(name).getAsJsonObject().getAsJsonArray("items");
	}

	/** The items of a data file (events, sights, ...). */
	List<JsonObject> items(String kind) throws IOException {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : list(kind)) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	/** True when the item's update time ("yyyy-MM-dd HH:mm[:ss]") is after since ("yyyy-MM-dd HH:mm"). */
	static boolean after(String time, String since) {
		String t = time.length() > 16 ? time.substring(0, 16) : time;
		return t.compareTo(since) > 0;
	}

	// ------------------------------------------------------------------ routing

	private Object route(Req r, String apiKey) throws Exception {
		String path = r.path;
		String lang = r.get("lang", "hu");
		String since = r.get("since", "1970-01-01 00:00");
		Matcher m;
		if (path.matches("app/[^/]+/package\\.zip")) {
			return ContentPackage.zip(dataDir, r.base);
		} else if (path.matches("app/[^/]+/projects/updates")) {
			return projectUpdates(r.get("ids", ""));
		} else if ((m = PACK.matcher(path)).matches()) {
			JsonObject item = byId(m.group(1), Integer.parseInt(m.group(2)));
			return item == null ? null : m.group(1).equals("tours") ? Packs.tour(item) : Packs.game(item);
		} else if ((m = TOUR_MAP.matcher(path)).matches()) {
			JsonObject item = byId("tours", Integer.parseInt(m.group(1)));
			return item == null ? null : Packs.tourMap(item);
		} else if ((m = KIND.matcher(path)).matches()) {
			return ta(m.group(1), m.group(2) == null ? "" : m.group(2).substring(1), lang, since, r);
		} else if (path.equals("ta/cities")) {
			return data("places").getAsJsonObject().get("cities");
		} else if (path.equals("ta/regions")) {
			return named(data("places").getAsJsonObject().getAsJsonArray("regions"), lang, "lang");
		} else if (path.startsWith("img/")) {
			return Packs.file(path.substring(4));
		} else if (path.equals("audio")) {
			return audioPackages(r.get("ids", r.get("projects", "")));
		} else if (path.matches("audio/\\d+/[a-z]+\\.zip")) {
			String[] parts = path.split("[/.]");
			return audioZip(Integer.parseInt(parts[1]), parts[2]);
		} else if (path.startsWith("rss/")) {
			return rss(path, lang, r.base);
		} else if (path.startsWith("push/")) {
			return push(path.substring(5), r, lang);
		} else if (path.startsWith("user/")) {
			return user(path.substring(5), r, apiKey, lang);
		} else if (path.equals("log/geofence")) {
			if (r.p.containsKey("id")) {
				JsonObject entry = GSON.toJsonTree(r.p).getAsJsonObject();
				entry.addProperty("time", System.currentTimeMillis());
				geofenceLog.add(entry);
			}
			return new ArrayList<>(geofenceLog);
		} else if (path.startsWith("makasz/")) {
			JsonObject makasz = data("makasz").getAsJsonObject();
			return makasz.get(path.substring(7));
		}
		return null;
	}

	private String projectUpdates(String ids) throws IOException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<projects>\n");
		for (String id : ids.split(",")) {
			if (!id.trim().matches("\\d+")) {
				continue;
			}
			int pid = Integer.parseInt(id.trim());
			int version = ContentPackage.projectVersion(dataDir, pid);
			if (version == 0) {
				continue;
			}
			sb.append("<project id=\"").append(pid).append("\"><version>").append(version).append("</version><published>")
					.append(ContentPackage.publishDate(dataDir, pid)).append("</published><framework>6</framework><size>")
					.append(ContentPackage.zip(dataDir).length).append("</size><update_messages>")
					.append("<message language=\"hu\">").append(version).append(". tartalomverzió</message>")
					.append("<message language=\"en\">Content version ").append(version).append("</message>")
					.append("</update_messages><max_framework>").append(ContentPackage.projectLong(dataDir, pid, "framework"))
					.append("</max_framework></project>\n");
		}
		return sb.append("</projects>\n").toString();
	}

	JsonObject byId(String kind, int id) throws IOException {
		for (JsonObject o : items(kind)) {
			if (o.get("id").getAsInt() == id) {
				return o;
			}
		}
		return null;
	}

	/**
	 * Localised lists: every entry holds its names per language ({"id":1,"hu":"..","en":".."}); the
	 * answer holds the entries that have the language, with the name under "name" and the language
	 * under langKey.
	 */
	static JsonArray named(JsonArray src, String lang, String langKey) {
		JsonArray out = new JsonArray();
		for (JsonElement e : src) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(lang)) {
				JsonObject c = new JsonObject();
				for (Map.Entry<String, JsonElement> x : o.entrySet()) {
					if (!LANGS.contains(x.getKey())) {
						c.add(x.getKey(), x.getValue());
					}
				}
				c.addProperty("name", o.get(lang).getAsString());
				if (langKey != null) {
					c.addProperty(langKey, lang);
				}
				out.add(c);
			}
		}
		return out;
	}

	// ------------------------------------------------------------------ tourist data ("ta")

	private Object ta(String kind, String sub, String lang, String since, Req r) throws Exception {
		switch (sub) {
			case "check":
				for (JsonObject o : items(kind)) {
					if (str(o, "lang").equals(lang) && after(str(o, "updated"), since)) {
						return Collections.singletonMap("update", true);
					}
				}
				return Collections.singletonMap("update", false);
			case "deleted":
				List<Integer> ids = new ArrayList<>();
				JsonArray del = data("deleted").getAsJsonObject().getAsJsonArray(kind);
				for (JsonElement e : del == null ? new JsonArray() : del) {
					if (after(str(e.getAsJsonObject(), "deleted"), since)) {
						ids.add(e.getAsJsonObject().get("id").getAsInt());
					}
				}
				return ids;
			case "categories":
			case "types":
				JsonArray cats = data("categories").getAsJsonObject().getAsJsonArray(kind.equals("games") ? "gametypes" : kind);
				return named(cats, lang, kind.equals("sights") ? "lang" : "language");
			case "scores":
				return kind.equals("games") ? gameScores(r) : null;
			case "stores":
				return named(data("categories").getAsJsonObject().getAsJsonArray("nationalvaluestores"), lang, null);
			case "cities":
				return cities(kind, lang);
			case "updates":
				Map<String, String> updates = new LinkedHashMap<>();
				for (JsonObject o : items(kind)) {
					if (str(o, "lang").equals(lang)) {
						updates.put(str(o, "id"), str(o, "updated"));
					}
				}
				return updates;
			case "":
				JsonArray out = new JsonArray();
				boolean bySince = !kind.equals("events") && !kind.equals("organizers") && !kind.equals("games");
				for (JsonObject o : items(kind)) {
					if (str(o, "lang").equals(lang) && (!bySince || after(str(o, "updated"), since))) {
						out.add(bean(kind, o, r));
					}
				}
				return out;
			default:
				return null;
		}
	}

	/**
	 * POST game, level, name, score, time adds a score; both answer the game's ranking (of the level
	 * unless it is 0), best score first.
	 */
	private List<JsonObject> gameScores(Req r) {
		int game = Integer.parseInt(r.get("game", "0"));
		int level = Integer.parseInt(r.get("level", "0"));
		if (r.p.containsKey("score")) {
			JsonObject s = new JsonObject();
			s.addProperty("game", game);
			s.addProperty("level", level);
			s.addProperty("name", r.get("name", ""));
			s.addProperty("score", Integer.parseInt(r.get("score", "0")));
			s.addProperty("time", Long.parseLong(r.get("time", "0")));
			gameScores.add(s);
		}
		List<JsonObject> out = new ArrayList<>();
		synchronized (gameScores) {
			for (JsonObject s : gameScores) {
				if (s.get("game").getAsInt() == game && (level == 0 || s.get("level").getAsInt() == level)) {
					out.add(s);
				}
			}
		}
		out.sort((x, y) -> Integer.compare(y.get("score").getAsInt(), x.get("score").getAsInt()));
		return out;
	}

	/** Turns a data item into the bean the app expects: language and update time under the bean's names. */
	private JsonObject bean(String kind, JsonObject o, Req r) throws Exception {
		JsonObject b = o.deepCopy();
		b.addProperty("language", str(o, "lang"));
		b.addProperty("updatedAt", str(o, "updated"));
		if (kind.equals("events")) {
			eventDates(b);
		} else if (kind.equals("sights") && "false".equals(r.p.get("full"))) {
			b.remove("imageGallery");
			b.remove("gadgets");
			b.remove("longDescriptionHtml");
		} else if (kind.equals("tours") || kind.equals("games")) {
			b.remove("items");
			if (kind.equals("tours")) {
				// The stops by name and place; their texts, pictures and sounds come with the tour pack
				JsonArray stops = new JsonArray();
				for (JsonElement e : o.getAsJsonArray("items")) {
					JsonObject i = e.getAsJsonObject(), s = new JsonObject();
					s.add("id", i.get("id"));
					s.add("tourId", o.get("id"));
					s.add("order", i.get("sort_order"));
					s.add("name", i.get("name"));
					s.add("language", o.get("lang"));
					s.add("latitude", i.get("latitude"));
					s.add("longitude", i.get("longitude"));
					stops.add(s);
				}
				b.add("items", stops);
				int mapType = o.get("mapType").getAsInt();
				if (mapType != 0) {
					// The tour's map file, computed from its stops
					b.addProperty("mapFileUrl", "@/ta/tours/" + str(o, "id") + (mapType == 1 ? "_map.jpg" : ".gpx"));
				}
			}
			b.remove("tasks");
			b.addProperty("zipFile", "@/ta/" + kind + "/" + str(o, "id") + ".zip");
			b.addProperty("zipFileSize", (kind.equals("tours") ? Packs.tour(o) : Packs.game(o)).length);
			if (kind.equals("games")) {
				JsonArray levels = new JsonArray();
				for (JsonElement e : o.getAsJsonArray("levels")) {
					JsonObject l = e.getAsJsonObject();
					JsonObject level = new JsonObject();
					level.add("id", l.get("id"));
					level.add("sortOrder", l.get("sort_order"));
					level.add("name", l.get("name"));
					JsonArray messages = new JsonArray();
					for (JsonElement me : l.getAsJsonArray("messages")) {
						JsonObject msg = new JsonObject();
						msg.add("from", me.getAsJsonObject().get("score_from"));
						msg.add("to", me.getAsJsonObject().get("score_to"));
						msg.add("message", me.getAsJsonObject().get("message"));
						messages.add(msg);
					}
					level.add("messages", messages);
					levels.add(level);
				}
				b.add("levels", levels);
			}
		}
		return b;
	}

	/** Event occasions come as "yyyy-MM-dd HH:mm" pairs (Budapest time); the app wants Unix seconds. */
	private static void eventDates(JsonObject b) throws Exception {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		df.setTimeZone(TimeZone.getTimeZone("Europe/Budapest"));
		JsonArray occasions = new JsonArray();
		long from = Long.MAX_VALUE, to = 0;
		for (JsonElement e : b.getAsJsonArray("instances")) {
			long s = df.parse(e.getAsJsonArray().get(0).getAsString()).getTime() / 1000;
			long t = df.parse(e.getAsJsonArray().get(1).getAsString()).getTime() / 1000;
			JsonArray pair = new JsonArray();
			pair.add(s);
			pair.add(t);
			occasions.add(pair);
			from = Math.min(from, s);
			to = Math.max(to, t);
		}
		b.remove("instances");
		b.add("occasions", occasions);
		b.addProperty("dateFrom", from);
		b.addProperty("dateTo", to);
	}

	/** The cities named by the items of a kind in a language, with their coordinates from places.json. */
	private JsonArray cities(String kind, String lang) throws IOException {
		Set<String> names = new TreeSet<>();
		for (JsonObject o : items(kind)) {
			if (str(o, "lang").equals(lang)) {
				names.add(str(o, "city"));
			}
		}
		JsonArray out = new JsonArray();
		for (JsonElement e : data("places").getAsJsonObject().getAsJsonArray("cities")) {
			if (names.contains(str(e.getAsJsonObject(), "name"))) {
				out.add(e);
			}
		}
		return out;
	}

	// ------------------------------------------------------------------ audio, rss

	private List<Map<String, Object>> audioPackages(String ids) throws IOException {
		List<Map<String, Object>> out = new ArrayList<>();
		for (JsonElement e : list("audio")) {
			JsonObject o = e.getAsJsonObject();
			if (("," + ids + ",").contains("," + str(o, "projectId") + ",")) {
				Map<String, Object> p = new LinkedHashMap<>();
				p.put("projectid", o.get("projectId").getAsInt());
				p.put("lang", str(o, "lang"));
				p.put("files", o.getAsJsonArray("files").size());
				p.put("size", audioZip(o.get("projectId").getAsInt(), str(o, "lang")).length);
				out.add(p);
			}
		}
		return out;
	}

	private byte[] audioZip(int projectId, String lang) throws IOException {
		for (JsonElement e : list("audio")) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("projectId").getAsInt() == projectId && str(o, "lang").equals(lang)) {
				Map<String, byte[]> entries = new LinkedHashMap<>();
				for (JsonElement f : o.getAsJsonArray("files")) {
					entries.put(f.getAsString(), Packs.mp3(str(o, "seconds").isEmpty() ? 1 : o.get("seconds").getAsInt()));
				}
				return Packs.zip(entries);
			}
		}
		return null;
	}

	private Object rss(String path, String lang, String base) throws IOException {
		JsonArray feeds = list("rss");
		if (path.equals("rss/projects")) {
			JsonArray out = named(feeds, lang, null);
			for (JsonElement e : out) {
				JsonObject o = e.getAsJsonObject();
				o.remove("items");
				o.addProperty("rssUrl", "@/rss/feed/" + str(o, "id") + ".xml?lang=" + lang);
			}
			return out;
		}
		Matcher m = Pattern.compile("rss/feed/(\\d+)\\.xml").matcher(path);
		for (JsonElement e : m.matches() ? feeds : new JsonArray()) {
			JsonObject f = e.getAsJsonObject();
			if (str(f, "id").equals(m.group(1)) && f.has(lang)) {
				SimpleDateFormat rfc = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", java.util.Locale.US);
				rfc.setTimeZone(TimeZone.getTimeZone("GMT"));
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				df.setTimeZone(TimeZone.getTimeZone("GMT"));
				StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>")
						.append(xml(str(f, lang))).append("</title><link>").append(base).append("</link><description>")
						.append(xml(str(f, lang))).append("</description>\n");
				for (JsonElement ie : f.getAsJsonArray("items")) {
					JsonObject i = ie.getAsJsonObject();
					if (!str(i, "lang").equals(lang)) {
						continue;
					}
					try {
						sb.append("<item><title>").append(xml(str(i, "title"))).append("</title><link>")
								.append(xml(str(i, "link").replace("@/", base))).append("</link><description>")
								.append(xml(str(i, "description"))).append("</description><pubDate>")
								.append(rfc.format(df.parse(str(i, "date")))).append("</pubDate><guid>").append(str(i, "id"))
								.append("</guid><source url=\"").append(base).append("rss/feed/").append(str(f, "id"))
								.append(".xml\">").append(str(i, "id")).append("</source></item>\n");
					} catch (java.text.ParseException pe) {
						throw new IOException(pe);
					}
				}
				return sb.append("</channel></rss>\n").toString();
			}
		}
		return null;
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ------------------------------------------------------------------ push, users

	private Object push(String action, Req r, String lang) throws IOException {
		JsonArray channels = list("push");
		if (action.equals("channels")) {
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<channels>\n");
			for (JsonElement e : channels) {
				JsonObject c = e.getAsJsonObject();
				sb.append("<channel id=\"").append(str(c, "id")).append("\"><name>").append(xml(str(c, c.has(lang) ? lang : "hu")))
						.append("</name><registration_url>").append(r.base).append("push/register</registration_url><unregistration_url>")
						.append(r.base).append("push/unregister</unregistration_url><reg_required>").append(str(c, "regRequired"))
						.append("</reg_required><params><param><key>").append(xml(str(c, "key"))).append("</key><value>")
						.append(xml(str(c, "value"))).append("</value></param></params></channel>\n");
			}
			return sb.append("</channels>\n").toString();
		}
		String channel = r.get("channel", "");
		String device = r.get("token", r.get("device", ""));
		boolean known = false;
		for (JsonElement e : channels) {
			known |= str(e.getAsJsonObject(), "id").equals(channel);
		}
		if (action.equals("registrations")) {
			return pushRegistrations;
		} else if (!known || device.isEmpty()) {
			return 400;
		} else if (action.equals("register")) {
			pushRegistrations.computeIfAbsent(channel, k -> new ConcurrentHashMap<>()).put(device, lang);
		} else if (action.equals("unregister")) {
			Map<String, String> regs = pushRegistrations.get(channel);
			if (regs == null || regs.remove(device) == null) {
				return 404;
			}
		} else {
			return null;
		}
		return Collections.singletonMap("registered", pushRegistrations.getOrDefault(channel, Collections.emptyMap()).size());
	}

	private JsonObject findUser(String email) throws IOException {
		if (users.containsKey(email)) {
			return users.get(email);
		}
		for (JsonElement e : data("users").getAsJsonObject().getAsJsonArray("users")) {
			if (str(e.getAsJsonObject(), "email").equalsIgnoreCase(email)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private Object user(String action, Req r, String apiKey, String lang) throws IOException {
		JsonObject all = data("users").getAsJsonObject();
		String email = r.get("email", "");
		switch (action) {
			case "login":
				JsonObject u = findUser(email);
				if (u == null || !str(u, "password").equals(r.get("password", ""))) {
					return 401;
				}
				String key = UUID.randomUUID().toString();
				sessions.put(key, str(u, "email"));
				Map<String, String> user = new LinkedHashMap<>();
				user.put("nickname", str(u, "nickname"));
				user.put("email", str(u, "email"));
				user.put("apiKey", key);
				return user;
			case "ratings":
				String owner = apiKey == null ? null : sessions.get(apiKey);
				if (owner == null) {
					return 401;
				}
				JsonArray out = new JsonArray();
				List<JsonElement> rated = new ArrayList<>();
				all.getAsJsonArray("ratings").forEach(rated::add);
				rated.addAll(ratings);
				for (JsonElement e : rated) {
					if (str(e.getAsJsonObject(), "email").equalsIgnoreCase(owner)) {
						out.add(e);
					}
				}
				return out;
			case "rate":
				String rater = apiKey == null ? null : sessions.get(apiKey);
				if (rater == null) {
					return 401;
				}
				JsonObject rating = new JsonObject();
				rating.addProperty("email", rater);
				rating.addProperty("for", r.get("for", ""));
				rating.addProperty("id", Integer.parseInt(r.get("id", "0")));
				rating.addProperty("rating", Integer.parseInt(r.get("rating", "0")));
				rating.addProperty("updatedAt", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
				ratings.add(rating);
				return rating;
			case "nicknames":
				JsonArray prefixes = all.getAsJsonObject("nicknames").getAsJsonArray(lang);
				return prefixes == null ? new JsonArray() : prefixes;
			case "register":
				if (email.isEmpty() || r.get("password", "").isEmpty() || r.get("nickname", "").isEmpty()) {
					return 400;
				}
				if (findUser(email) != null) {
					return 409;
				}
				JsonObject n = new JsonObject();
				n.addProperty("nickname", r.get("nickname", ""));
				n.addProperty("email", email);
				n.addProperty("password", r.get("password", ""));
				users.put(email, n);
				return Collections.singletonMap("registered", email);
			default:
				return null;
		}
	}
}
