/*
 * Reads the app key from the application's manifest meta-data, so any caller gets null rather than
 * an exception when the key is absent.
 */
package com.tencent.stats;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The app key sent with every event: the manifest's application meta-data STATS_APPKEY.
 */
public final class AppKeyProvider {
	static final String META_DATA_NAME = "STATS_APPKEY";

	private AppKeyProvider() {
	}

	/**
	 * Returns the key, or null when the manifest has none.
	 */
	public static String getAppKey(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Null both when the manifest has no meta-data block at all and when the block lacks
			// the key.
			return info.metaData != null ? info.metaData.getString(META_DATA_NAME) : null;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
