/*
 * Timer task that closes the About screen's rate dialog when it fires; the activity reference is
 * held only to reach that dialog.
 */
package com.tencent.isux.psplay;

import java.util.TimerTask;

/**
 * About界面用于退出窗口的定时器任务
 */
final class AboutDismissTask extends TimerTask {

	/** About界面的引用 */
	final AboutActivity activity;

	/**
	 * 构造方法
	 * 
	 * @param about
	 *            About界面的引用
	 */
	AboutDismissTask(AboutActivity about) {
		this.activity = about;
	}

	/**
	 * 任务执行方法
	 */
	@Override
	public final void run() {

		activity.rateDialog.dismiss();

	}
}
