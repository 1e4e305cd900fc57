/*
 * Click handler for the connection error dialog: it closes the dialog, moves focus to the field
 * the error concerns, and schedules a soft-keyboard request for that field on the activity's
 * timer.
 */
package com.tencent.isux.psplay;

import android.content.DialogInterface;

/**
 * 错误消息窗口里的按钮监听
 */
final class ConnectionDialogClickListener implements DialogInterface.OnClickListener {

	/** NewConnectionActivity的引用 */
	final NewConnectionActivity activity;

	/**
	 * 构造方法
	 * 
	 * @param newConnectionActivity
	 *            NewConnectionActivity的引用
	 */
	ConnectionDialogClickListener(NewConnectionActivity newConnectionActivity) {
		this.activity = newConnectionActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		dialog.dismiss();

		// Error codes 0 and 1 send focus to the server name; any other code, e.g. 2, empties the
		// password field and focuses it.
		if ((activity.errorCode != 0) && (activity.errorCode != 1)) {

			activity.passwordView.setText(null);

			activity.passwordView.requestFocus();

			// The task runs 200 ms after this click, after requestFocus has already run.
			activity.inputMethodManagerTimer.schedule(new PasswordFocusTask(this), 200L);

		} else {

			activity.serverNameView.requestFocus();

			activity.inputMethodManagerTimer.schedule(new ServerNameFocusTask(this), 200L);

		}

	}

}
