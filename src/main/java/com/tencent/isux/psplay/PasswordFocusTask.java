/*
 * Timer task that shows the soft keyboard for the password field, reaching the activity through
 * the dialog listener that scheduled it.
 */
package com.tencent.isux.psplay;

import java.util.TimerTask;

/**
 * 服务器密码焦点定时任务
 */
final class PasswordFocusTask extends TimerTask {

	/** ConnectionDialogClickListener的引用 */
	final ConnectionDialogClickListener owner;

	/**
	 * 构造方法
	 * 
	 * @param connectionDialogClickListener
	 *            ConnectionDialogClickListener的引用
	 */
	PasswordFocusTask(ConnectionDialogClickListener connectionDialogClickListener) {
		this.owner = connectionDialogClickListener;
	}

	@Override
	public final void run() {

		// Flag 0 requests the keyboard with no extra show options.
		owner.activity.inputMethodManager.showSoftInput(owner.activity.passwordView, 0);

	}

}
