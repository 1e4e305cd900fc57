/*
 * Timer task that ConnectionDialogClickListener schedules for error codes 0 and 1; it shows the
 * soft keyboard for the activity's server name field.
 */
package com.tencent.isux.psplay;

import java.util.TimerTask;

/**
 * 服务器名称焦点定时任务
 */
final class ServerNameFocusTask extends TimerTask {

	/** ConnectionDialogClickListener的引用 */
	final ConnectionDialogClickListener owner;

	/**
	 * 构造方法
	 * 
	 * @param connectionDialogClickListener
	 *            ConnectionDialogClickListener的引用
	 */
	ServerNameFocusTask(ConnectionDialogClickListener connectionDialogClickListener) {
		this.owner = connectionDialogClickListener;
	}

	@Override
	public final void run() {

		owner.activity.inputMethodManager.showSoftInput(owner.activity.serverNameView, 0);

	}

}
