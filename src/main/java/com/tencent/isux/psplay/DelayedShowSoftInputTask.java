/*
 * Timer task that asks the input method manager to show the soft keyboard for the password field,
 * with flags 0.
 */
package com.tencent.isux.psplay;

import java.util.TimerTask;

final class DelayedShowSoftInputTask extends TimerTask {
	final UpdateConnectionActivity activity;

	DelayedShowSoftInputTask(UpdateConnectionActivity updateconnectionactivity) {
		activity = updateconnectionactivity;
	}

	public final void run() {
		activity.inputMethodManager.showSoftInput(activity.passwordView, 0);
	}
}
