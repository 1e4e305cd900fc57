/*
 * Dialog button handler that always dismisses the dialog. When passwordStatus is 2 or 3, it also
 * empties and focuses the password field and schedules RefocusInputTask 200 ms later to show the
 * keyboard.
 */
package com.tencent.isux.psplay;

import android.content.DialogInterface;

final class ScheduleRefocusClickListener implements
		DialogInterface.OnClickListener {
	final UpdateConnectionActivity activity;

	ScheduleRefocusClickListener(UpdateConnectionActivity updateconnectionactivity) {
		this.activity = updateconnectionactivity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if ((this.activity.passwordStatus == 2)
				|| (this.activity.passwordStatus == 3)) {
			this.activity.passwordView.setText(null);
			this.activity.passwordView.requestFocus();
			this.activity.inputMethodManagerTimer.schedule(new RefocusInputTask(this), 200L);
		}
	}
}
