package replacementserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Part of the replacement server for tests and local runs, not the real server: builds the tour and
 * game packs (tour_&lt;id&gt;.json as Util/TourUtil reads it, game_&lt;id&gt;.json and
 * game_&lt;id&gt;_game_tasks.json as Util/GameUtil reads them) and the tour map files from the data
 * items, and draws the images, sounds and files they name.
 */
class Packs {
	private static final Gson GSON = new Gson();

	static byte[] zip(Map<String, byte[]> entries) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(bos)) {
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				zos.putNextEntry(new ZipEntry(e.getKey()));
				zos.write(e.getValue());
				zos.closeEntry();
			}
		}
		return bos.toByteArray();
	}

	/** A file named by the data: a drawn image (.jpg/.png), silent sound (.mp3) or a text file. */
	static byte[] file(String name) throws IOException {
		String lower = name.toLowerCase();
		if (lower.endsWith(".mp3")) {
			return mp3(1);
		} else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")) {
			BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f)));
			g.fillRect(0, 0, 160, 120);
			g.setColor(Color.BLACK);
			g.drawString(name, 6, 64);
			g.dispose();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ImageIO.write(img, lower.endsWith(".png") ? "png" : "jpg", bos);
			return bos.toByteArray();
		}
		return (name + "\n").getBytes(StandardCharsets.UTF_8);
	}

	/** Silent MPEG-1 Layer III, 128 kbit/s, 44.1 kHz: 38 frames of 417 bytes a second. */
	static byte[] mp3(int seconds) {
		byte[] out = new byte[417 * 38 * seconds];
		for (int i = 0; i < out.length; i += 417) {
			out[i] = (byte) 0xFF;
			out[i + 1] = (byte) 0xFB;
			out[i + 2] = (byte) 0x90;
			out[i + 3] = (byte) 0x64;
		}
		return out;
	}

	/** Fills keys the app's parsers require (getString throws on a missing key) with "". */
	private static JsonObject withKeys(JsonObject o, boolean lists, String... keys) {
		JsonObject c = o.deepCopy();
		for (String k : keys) {
			if (!c.has(k)) {
				c.addProperty(k, k.startsWith("is_right") ? "0" : "");
			}
		}
		for (String k : new String[] {"image_gallery", "files", "gadgets", "game_tasks"}) {
			if (lists && !c.has(k)) {
				c.add(k, new JsonArray());
			}
		}
		return c;
	}

	/** Adds every image / sound name found in the element as a file of the folder. */
	private static void addFiles(JsonElement e, String folder, Map<String, byte[]> entries) throws IOException {
		if (e.isJsonPrimitive() && e.getAsString().matches("[\\w.-]+\\.(jpg|png|mp3|pdf)")) {
			entries.put(folder + e.getAsString(), file(e.getAsString()));
		} else if (e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) {
				addFiles(x, folder, entries);
			}
		} else if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
				addFiles(x.getValue(), folder, entries);
			}
		}
	}

	static byte[] tour(JsonObject tour) throws IOException {
		Map<String, byte[]> entries = new LinkedHashMap<>();
		JsonArray items = new JsonArray();
		for (JsonElement e : tour.getAsJsonArray("items")) {
			JsonObject item = withKeys(e.getAsJsonObject(), true, "id", "sort_order", "name", "type_id", "sight_id",
					"short_description", "long_description_html", "latitude", "longitude", "shape_type", "params", "audio_file");
			items.add(item);
			addFiles(item, "tour_item_" + item.get("id").getAsString() + "/", entries);
		}
		JsonObject json = new JsonObject();
		json.add("tour_items", items);
		entries.put("tour_" + tour.get("id").getAsString() + ".json", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
		entries.put("thumbnail.jpg", file("tour_" + tour.get("id").getAsString() + ".jpg"));
		return zip(entries);
	}

	/** A GPX track through the items' places, in their order. */
	static byte[] gpx(JsonArray items) {
		StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><trkseg>");
		for (JsonElement e : items) {
			gpx.append("<trkpt lat=\"").append(Server.str(e.getAsJsonObject(), "latitude")).append("\" lon=\"")
					.append(Server.str(e.getAsJsonObject(), "longitude")).append("\"/>");
		}
		return gpx.append("</trkseg></trk></gpx>").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** A tour's map file: the GPX track through its stops (map type 2) or a plan with its stops at their image coordinates. */
	static byte[] tourMap(JsonObject tour) throws IOException {
		if (tour.get("mapType").getAsInt() == 2) {
			return gpx(tour.getAsJsonArray("items"));
		}
		BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 640, 480);
		g.setColor(Color.BLACK);
		for (JsonElement e : tour.getAsJsonArray("items")) {
			JsonArray at = JsonParser.parseString(Server.str(e.getAsJsonObject(), "coordinates")).getAsJsonArray();
			g.fillOval(at.get(0).getAsInt() - 4, at.get(1).getAsInt() - 4, 8, 8);
			g.drawString(Server.str(e.getAsJsonObject(), "name"), at.get(0).getAsInt() + 6, at.get(1).getAsInt());
		}
		g.dispose();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", bos);
		return bos.toByteArray();
	}

	static byte[] game(JsonObject game) throws IOException {
		String id = game.get("id").getAsString();
		Map<String, byte[]> entries = new LinkedHashMap<>();
		JsonArray items = new JsonArray();
		for (JsonElement e : game.getAsJsonArray("items")) {
			JsonObject item = withKeys(e.getAsJsonObject(), true, "id", "sort_order", "name", "type_id", "short_description",
					"long_description", "long_description_html", "latitude", "longitude", "shape_type", "params");
			items.add(item);
			addFiles(item.get("image_gallery"), "game_item_" + item.get("id").getAsString() + "/", entries);
		}
		JsonArray tasks = new JsonArray();
		for (JsonElement e : game.getAsJsonArray("tasks")) {
			JsonObject task = e.getAsJsonObject();
			int type = task.get("game_type").getAsInt();
			JsonArray taskItems = new JsonArray();
			for (JsonElement ti : task.getAsJsonArray("items")) {
				JsonObject item = ti.getAsJsonObject();
				if (type == 1 || type == 2 || type == 16) {
					for (int i = 1; i <= 6; i++) {
						item = withKeys(item, false, (type == 16 ? "image" : "answer") + i, "is_right_answer" + i);
					}
				}
				taskItems.add(item);
			}
			JsonObject t = task.deepCopy();
			t.add("items", taskItems);
			tasks.add(t);
			addFiles(taskItems, "gametask_" + task.get("game_task_id").getAsString() + "/", entries);
		}
		JsonObject json = new JsonObject();
		json.add("gamelevels", game.get("levels"));
		json.add("game_items", items);
		json.addProperty("map_file", Server.str(game, "map_file"));
		String map = Server.str(game, "map_file");
		if (map.endsWith(".gpx")) {
			entries.put(map, gpx(items));
		} else if (!map.isEmpty()) {
			entries.put(map, file(map));
		}
		entries.put("game_" + id + ".json", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
		entries.put("game_" + id + "_game_tasks.json", GSON.toJson(tasks).getBytes(StandardCharsets.UTF_8));
		entries.put("thumbnail.jpg", file("game_" + id + ".jpg"));
		return zip(entries);
	}
}
