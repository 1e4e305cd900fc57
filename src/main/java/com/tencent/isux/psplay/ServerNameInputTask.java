/*
 * Timer task with the same body as ServerNameInputDelayTask: when run, it requests the soft
 * keyboard for the activity's server name field.
 */
package com.tencent.isux.psplay;

import java.util.TimerTask;

/**
 * 服务器名称输入定时任务
 */
final class ServerNameInputTask extends TimerTask {

	/** NewConnectionActivity的引用 */
	final NewConnectionActivity activity;

	/**
	 * 构造方法
	 * 
	 * @param newConnectionActivity
	 *            NewConnectionActivity的引用
	 */
	ServerNameInputTask(NewConnectionActivity newConnectionActivity) {
		this.activity = newConnectionActivity;
	}

	@Override
	public final void run() {

		activity.inputMethodManager.showSoftInput(activity.serverNameView, 0);

	}

}
