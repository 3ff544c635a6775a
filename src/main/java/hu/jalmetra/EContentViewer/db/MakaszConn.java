/*
 * Downloads the four MAKASZ lists (categories, manufacturers, stores, products) as JSON from the
 * server's "makasz/" path and parses them with Gson. Each public getter passes its sub-path and a
 * generic list type to getList. getList builds the URL from ApplicationContext's base URL, sends
 * the password header when one is set, reads the whole body and deserializes it. A non-200 status
 * or any exception is logged and returned as null, and the connection is disconnected in every
 * case.
 */
package hu.jalmetra.EContentViewer.db;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.Bean.Manufacturer;
import hu.jalmetra.EContentViewer.db.Bean.ManufacturerCategory;
import hu.jalmetra.EContentViewer.db.Bean.Product;
import hu.jalmetra.EContentViewer.db.Bean.Store;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * A MAKASZ kártya adatainak (kategóriák, gyártók, üzletek, termékek) letöltése.
 * Hiba esetén null-t ad vissza, így a következő futás újrapróbálja.
 */
public class MakaszConn {
	private static final String TAG = "MakaszConn";

	/**
	 * Blocks on the network; a timeout, I/O error or malformed JSON throws inside the try and
	 * becomes null like a bad status.
	 */
	private static <T> List<T> getList(String path, Type type) {
		HttpURLConnection conn = null;
		try {
			String base = ApplicationContext.getUrl();
			// A slash is added only when the base lacks one, so bases ending "…/app" and "…/app/"
			// both give "…/app/makasz/stores".
			conn = (HttpURLConnection) new URL(base + (base.endsWith("/") ? "" : "/") + "makasz/" + path).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			if (ApplicationContext.getPassword() != null) {
				conn.setRequestProperty("X-Password", ApplicationContext.getPassword());
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "HTTP " + conn.getResponseCode() + " " + path);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// read returns -1 at end of stream, which ends the copy.
			for (int n; (n = in.read(buf)) > 0; ) {
				bos.write(buf, 0, n);
			}
			in.close();
			// Gson returns null for an empty body, so an empty response also yields null.
			return new Gson().fromJson(bos.toString("UTF-8"), type);
		} catch (Exception e) {
			Log.e(TAG, path, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static List<ManufacturerCategory> getManufacturerCategories() {
		// The anonymous TypeToken keeps the element type, so Gson builds ManufacturerCategory
		// objects instead of generic maps.
		return getList("categories", new TypeToken<List<ManufacturerCategory>>() {}.getType());
	}

	public static List<Manufacturer> getManufacturers() {
		return getList("manufacturers", new TypeToken<List<Manufacturer>>() {}.getType());
	}

	public static List<Store> getStores() {
		return getList("stores", new TypeToken<List<Store>>() {}.getType());
	}

	public static List<Product> getProducts() {
		return getList("products", new TypeToken<List<Product>>() {}.getType());
	}
}
