package hu.jalmetra.EContentViewer.Util;

import android.content.ContentValues;

/**
 * Null-safe getters over ContentValues. Toolkit.convertToContentValues stores every column as a
 * String, so numbers are parsed here. A missing key, a NULL value or an unparsable number gives
 * the default value.
 */
public final class ContentValuesHelper {

    private ContentValuesHelper() {
    }

    public static String getAsString(ContentValues values, String key, String defaultValue) {
        String result = values.getAsString(key);
        return result != null ? result : defaultValue;
    }

    public static Integer getAsInteger(ContentValues values, String key, Integer defaultValue) {
        // ContentValues.getAsInteger parses a String value and gives null when it cannot, so the
        // default is returned.
        Integer result = values.getAsInteger(key);
        return result != null ? result : defaultValue;
    }

    /**
     * Here the default is a primitive, boxed on return, so getAsLong and getAsDouble never return
     * null. getAsInteger can return null when its default is null.
     */
    public static Long getAsLong(ContentValues values, String key, long defaultValue) {
        Long result = values.getAsLong(key);
        return result != null ? result : defaultValue;
    }

    public static Double getAsDouble(ContentValues values, String key, double defaultValue) {
        Double result = values.getAsDouble(key);
        return result != null ? result : defaultValue;
    }
}
