/*
 * Timer task that requests the soft keyboard for the update-connection password field, passing
 * flags 0.
 */
package com.tencent.isux.psplay;

import java.util.TimerTask;

final class ShowSoftInputTask extends TimerTask {
	final UpdateConnectionActivity activity;

	ShowSoftInputTask(UpdateConnectionActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		this.activity.inputMethodManager
				.showSoftInput(this.activity.passwordView, 0);
	}
}
