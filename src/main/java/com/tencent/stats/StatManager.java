/*
 * Holds one process-wide StatManager that builds this install's UserInfo on first request and
 * caches it. The user id survives restarts in the "stats" preferences under "user_id", while the
 * device id is read only when the cache is still empty.
 */
package com.tencent.stats;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.tencent.stats.common.UserInfo;

import java.util.UUID;

/**
 * Keeps the user of this install: a random id made on the first run and kept in the app's
 * preferences.
 */
public final class StatManager {
	private static StatManager instance = null;

	private UserInfo userInfo = null;

	private StatManager() {
	}

	public static synchronized StatManager getInstance(Context context) {
		if (instance == null) instance = new StatManager();
		return instance;
	}

	public synchronized UserInfo getUserInfo(Context context) {
		if (userInfo == null) {
			SharedPreferences preferences = context.getSharedPreferences("stats", Context.MODE_PRIVATE);
			String userId = preferences.getString("user_id", null);
			int userType = 0;
			if (userId == null) {
				userId = UUID.randomUUID().toString();
				// commit() writes at once, so a restart right after still finds the same id.
				preferences.edit().putString("user_id", userId).commit();
				userType = 1;
			}
			String machineCode = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			userInfo = new UserInfo(userId, machineCode, userType);
		}
		return userInfo;
	}
}
