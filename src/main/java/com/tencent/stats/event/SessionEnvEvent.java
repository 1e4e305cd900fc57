/*
 * A session environment event. It writes the user type under ut, the session config under cfg when
 * one is given, and then the fields that EnvInfo, created with the event, writes into the same
 * object.
 */
package com.tencent.stats.event;

import android.content.Context;

import com.tencent.stats.common.EnvInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class SessionEnvEvent extends Event {
	private JSONObject config = null;
	private EnvInfo envInfo = null;

	public SessionEnvEvent(Context context, int sessionId, JSONObject config) {
		super(context, sessionId);

		envInfo = new EnvInfo(context);
		this.config = config;
	}

	@Override
	public final boolean fillJson(JSONObject jsonObject) throws JSONException {
		// userInfo comes from the Event constructor. A null value fails here with a
		// NullPointerException, which fillCommon does not catch.
		jsonObject.put("ut", userInfo.userType);

		// config for session
		if (config != null) jsonObject.put("cfg", config);

		envInfo.writeTo(jsonObject);
		return true;
	}

	@Override
	public final EventType getType() {
		return EventType.SESSION_ENV;
	}
}
