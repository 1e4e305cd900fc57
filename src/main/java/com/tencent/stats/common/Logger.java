/*
 * Thin wrapper over android.util.Log that fixes one tag per instance.
 */
package com.tencent.stats.common;

import android.util.Log;

/**
 * A logger writing to the Android log under its tag.
 */
public class Logger {
	private String tag;

	public Logger(String tag) {
		this.tag = tag;
	}

	public void info(String message) {
		Log.i(tag, message);
	}

	public void warn(String message) {
		Log.w(tag, message);
	}

	public void error(Throwable throwable) {
		// The throwable's string form becomes the message, and the stack trace follows it.
		Log.e(tag, String.valueOf(throwable), throwable);
	}
}
