/*
 * Static helpers for building event JSON and naming the page an event came from, in a class that
 * cannot be instantiated.
 */
package com.tencent.stats.common;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class StatUtil {
	private StatUtil() {
	}

	/**
	 * Puts the value under the key, leaving the key out when the value is null.
	 */
	public static void jsonPut(JSONObject jsonObject, String key, String value) throws JSONException {
		if (value != null) jsonObject.put(key, value);
	}

	/**
	 * The page an event belongs to: the class name of the screen (or other context) it came from.
	 */
	public static String getPageId(Context context) {
		// Uses the runtime class, so a subclass reports its own fully qualified name.
		return context.getClass().getName();
	}
}
