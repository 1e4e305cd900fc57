/*
 * Timer task that shows the soft keyboard for the password field, reaching the activity through
 * the click listener that scheduled it.
 */
package com.tencent.isux.psplay;

import java.util.TimerTask;

final class RefocusInputTask extends TimerTask {
	final ScheduleRefocusClickListener owner;

	RefocusInputTask(ScheduleRefocusClickListener listener) {
		this.owner = listener;
	}

	public final void run() {
		this.owner.activity.inputMethodManager.showSoftInput(
				this.owner.activity.passwordView, 0);
	}

}
