package com.tencent.stats;

import android.content.Context;
import android.os.SystemClock;

import com.tencent.stats.common.Logger;
import com.tencent.stats.common.StatUtil;
import com.tencent.stats.event.CustomEvent;
import com.tencent.stats.event.ErrorEvent;
import com.tencent.stats.event.Event;
import com.tencent.stats.event.EventParams;
import com.tencent.stats.event.PageViewEvent;
import com.tencent.stats.event.SessionEnvEvent;

import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Usage statistics: each call builds one event and writes its JSON to the Android log under the
 * tag "Stats". Nothing is sent anywhere. Durations are in milliseconds.
 */
public final class Analytics {
	private static final Logger logger = new Logger("Stats");

	/** Counts the sessions started in this process; events carry the current one. */
	private static int sessionNo = 0;
	/** The page paused last, the referrer of the next page view. */
	private static String lastPageId = null;
	private static final HashMap<String, Long> pageStarts = new HashMap<String, Long>();
	private static final HashMap<EventParams, Long> timedEventStarts = new HashMap<EventParams, Long>();

	private Analytics() {
	}

	/**
	 * Starts a new session and records its environment, with the app version as its config.
	 *
	 * @throws StatsException when the manifest has no app key
	 */
	public static void startSession(Context context, String appVersion) throws StatsException {
		if (AppKeyProvider.getAppKey(context) == null) {
			throw new StatsException("No " + AppKeyProvider.META_DATA_NAME + " meta-data in the manifest");
		}
		JSONObject config = new JSONObject();
		try {
			config.put("av", appVersion);
		} catch (JSONException e) {
			// a non-null key never fails
		}
		sessionNo++;
		record(new SessionEnvEvent(context, sessionNo, config));
	}

	public static void trackEvent(Context context, String eventId, String... args) {
		CustomEvent event = new CustomEvent(context, sessionNo, eventId);
		event.setArgs(args);
		record(event);
	}

	public static void trackEvent(Context context, String eventId, Properties properties) {
		CustomEvent event = new CustomEvent(context, sessionNo, eventId);
		event.setProperties(properties);
		record(event);
	}

	/**
	 * Marks the start of the event with these properties; endTimedEvent with equal ones records
	 * it with the time between.
	 */
	public static synchronized void beginTimedEvent(Context context, String eventId, Properties properties) {
		CustomEvent event = new CustomEvent(context, sessionNo, eventId);
		event.setProperties(properties);
		timedEventStarts.put(event.getEventParams(), SystemClock.elapsedRealtime());
	}

	public static synchronized void endTimedEvent(Context context, String eventId, Properties properties) {
		CustomEvent event = new CustomEvent(context, sessionNo, eventId);
		event.setProperties(properties);
		Long start = timedEventStarts.remove(event.getEventParams());
		if (start != null) event.duration = SystemClock.elapsedRealtime() - start;
		record(event);
	}

	public static void reportError(Context context, String error) {
		record(new ErrorEvent(context, sessionNo, error));
	}

	public static void reportException(Context context, Throwable error) {
		record(new ErrorEvent(context, sessionNo, 1, error));
	}

	public static void onResume(Context context) {
		pageStarts.put(StatUtil.getPageId(context), SystemClock.elapsedRealtime());
	}

	/**
	 * Records the page view of the paused screen, with the time since its resume.
	 */
	public static void onPause(Context context) {
		Long start = pageStarts.remove(StatUtil.getPageId(context));
		Long duration = start != null ? SystemClock.elapsedRealtime() - start : null;
		PageViewEvent event = new PageViewEvent(context, lastPageId, sessionNo, duration);
		lastPageId = event.pageId;
		record(event);
	}

	private static void record(Event event) {
		logger.info(event.toJsonString());
	}
}
