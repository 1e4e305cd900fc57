package com.tencent.isux.psplay;

import java.util.TimerTask;

final class RefocusInputTask extends TimerTask {
	final ScheduleRefocusClickListener binding;

	RefocusInputTask(ScheduleRefocusClickListener listener) {
		this.binding = listener;
	}

	/**
	 * Reaches the activity through the listener that created this task.
	 */
	public final void run() {
		this.binding.activity.inputMethodManager.showSoftInput(
				this.binding.activity.passwordView, 0);
	}

}
