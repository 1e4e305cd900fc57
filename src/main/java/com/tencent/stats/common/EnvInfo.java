/*
 * Captures the device's system values once, at construction, and writes them into an event's JSON
 * under short keys.
 */
package com.tencent.stats.common;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device a session runs on: system version, SDK level, model and language.
 */
public final class EnvInfo {
	private String osVersion;
	private int sdkLevel;
	private String model;
	private String language;

	public EnvInfo(Context context) {
		osVersion = Build.VERSION.RELEASE;
		sdkLevel = Build.VERSION.SDK_INT;
		model = Build.MODEL;
		language = Locale.getDefault().getLanguage();
	}

	public void writeTo(JSONObject jsonObject) throws JSONException {
		StatUtil.jsonPut(jsonObject, "ov", osVersion);
		// Always written, since an int cannot be null, while the string fields are left out when
		// null.
		jsonObject.put("sv", sdkLevel);
		StatUtil.jsonPut(jsonObject, "md", model);
		StatUtil.jsonPut(jsonObject, "lg", language);
	}
}
