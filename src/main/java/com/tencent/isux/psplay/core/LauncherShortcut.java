package com.tencent.isux.psplay.core;

import android.content.Context;
import android.content.Intent;

import com.tencent.isux.psplay.R;
import com.tencent.isux.psplay.components.PsPlayApplication;

/**
 * The launcher shortcut: built for SplashActivity's answer to CREATE_SHORTCUT and for the guide's
 * install broadcast, and whether the guide has already asked to create it.
 */
public final class LauncherShortcut {
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	/**
	 * Name and icon of the shortcut, set by initShortcut; getShortcutIntent adds the intent it
	 * opens. Null after releaseShortcut.
	 */
	private static Intent shortcut = null;

	private LauncherShortcut() {
	}

	public static void initShortcut(Class activityClass) {
		Context context = PsPlayApplication.getInstance();

		shortcut = new Intent();
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				context.getString(R.string.app_name));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
	}

	/**
	 * The shortcut from initShortcut, opening activityClass.
	 */
	public static Intent getShortcutIntent(Class activityClass) {
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
				new Intent(PsPlayApplication.getInstance(), activityClass));
		return shortcut;
	}

	public static void releaseShortcut() {
		shortcut = null;
	}

	/**
	 * Asks the launcher to add the shortcut that opens activityClass.
	 */
	public static void installShortcut(Class activityClass) {
		initShortcut(activityClass);
		Intent install = getShortcutIntent(activityClass);
		install.setAction(ACTION_INSTALL_SHORTCUT);
		PsPlayApplication.getInstance().sendBroadcast(install);
		releaseShortcut();
	}

	/**
	 * True until setShortcutAsked has been called, also in later launches.
	 */
	public static boolean shouldAskForShortcut() {
		return !PsPlayApplication.getInstance().getSharedPreferences(
				"PsPlay", Context.MODE_PRIVATE).getBoolean(
				"PsPlay.KEY_SHORTCUT_ASKED", false);
	}

	public static void setShortcutAsked() {
		PsPlayApplication.getInstance().getSharedPreferences(
				"PsPlay", Context.MODE_PRIVATE).edit().putBoolean(
				"PsPlay.KEY_SHORTCUT_ASKED", true).commit();
	}
}
