/*
 * A custom analytics event. It keeps an event id, optional string arguments and Properties in one
 * EventParams object. After Event writes the common fields, fillJson adds these under ei, ar and
 * kv, plus du when the duration is positive.
 */
package com.tencent.stats.event;

import android.content.Context;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CustomEvent extends Event {
	/**
	 * getEventParams returns this same object, so changes made through it appear in later JSON
	 * output.
	 */
	protected EventParams eventParams = new EventParams();
	public long duration = -1;

	public CustomEvent(Context context, int sessionId, String eventId) {
		super(context, sessionId);
		eventParams.eventId = eventId;
	}

	public final EventParams getEventParams() {
		return eventParams;
	}

	public final void setProperties(Properties properties) {
		eventParams.properties = properties;
	}

	public final void setArgs(String[] args) {
		eventParams.args = args;
	}

	@Override
	public final boolean fillJson(final JSONObject jsonObject) throws JSONException {
		boolean success = false;

		jsonObject.put("ei", eventParams.eventId);

		// -1 means no duration was set. Values of zero or less are omitted: -1 and 0 write no du,
		// while 250 writes du 250.
		if (duration > 0) {
			jsonObject.put("du", duration);
		}

		if (eventParams.args != null) {
			JSONArray jsonArray = new JSONArray();

			for (String arg : eventParams.args) {
				jsonArray.put(arg);
			}

			jsonObject.put("ar", jsonArray);
		}

		if (eventParams.properties != null) {
			JSONObject jsonObjectProperty = new JSONObject(eventParams.properties);
			jsonObject.put("kv", jsonObjectProperty);
		}

		success = true;
		return success;
	}

	@Override
	public final EventType getType() {
		return EventType.CUSTOM;
	}
}
