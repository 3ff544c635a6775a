/*
 * Holds one process-wide, string-keyed map of arbitrary objects behind static methods.
 * initInstance must run before any accessor, because every accessor dereferences instance and
 * would otherwise throw NullPointerException. Repeated calls to initInstance keep the existing
 * map.
 */
package hu.jalmetra.EContentViewer;

import java.util.HashMap;

public final class SharedContext {
	private static SharedContext instance = null;

	public static void initInstance() {
		if (instance == null) {
			// Create the instance
			instance = new SharedContext();
		}
	}

	public static SharedContext getInstance() {
		return instance;
	}

	private HashMap<String, Object> mContextDictionary = new HashMap<String, Object>();

	public static void pushValue(String key, Object value) {
		instance.mContextDictionary.put(key, value);
	}

	public static boolean containsKey(String key) {
		return instance.mContextDictionary.containsKey(key);
	}

	/**
	 * A key explicitly mapped to null returns null rather than defaultValue, because presence is
	 * checked with containsKey.
	 */
	public static Object getValue(String key, Object defaultValue) {
		Object object = null;

		if (instance.mContextDictionary.containsKey(key)) {
			object = instance.mContextDictionary.get(key);
		} else {
			object = defaultValue;
		}

		return object;
	}

	public static Object getValue(String key) {
		return getValue(key, null);
	}

	public static void removeValue(String key) {
		instance.mContextDictionary.remove(key);
	}

}
