/*
 * An error analytics event that carries stack trace text and an error type, written under er and
 * ea. One constructor formats a Throwable itself; the other takes text that is already formatted
 * and uses type 0.
 */
package com.tencent.stats.event;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorEvent extends Event {
	private String stackTrace = null;
	private int errorType;
	private int maxStackDepth = 100;

	public ErrorEvent(Context context, int sessionId, int error_type, Throwable error) {
		super(context, sessionId);

		// keep at most maxStackDepth frames of the error stack
		StackTraceElement[] ses = error.getStackTrace();

		// Frames past the first 100 are cut by replacing the Throwable's own stack, so the
		// caller's object changes too. A 250-frame trace keeps frames 0 to 99.
		if ((ses != null) && (ses.length > maxStackDepth)) {
			StackTraceElement[] nes = new StackTraceElement[maxStackDepth];
			for (int i = 0; i < maxStackDepth; i++) {
				nes[i] = ses[i];
			}
			error.setStackTrace(nes);
		}

		final StringWriter writer = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(writer);
		error.printStackTrace(printWriter);
		stackTrace = writer.toString();

		errorType = error_type;
		printWriter.close();
	}

	public ErrorEvent(Context context, int sessionId, String exception_data) {
		super(context, sessionId);
		stackTrace = exception_data;
		errorType = 0;
	}

	@Override
	public final boolean fillJson(JSONObject jsonObject) throws JSONException {
		jsonObject.put("er", stackTrace);
		jsonObject.put("ea", errorType);
		return true;
	}

	@Override
	public final EventType getType() {
		return EventType.ERROR;
	}
}
