/*
 * Timer task that closes PreviewActivity's tip dialog when it fires, if one is set.
 */
package com.tencent.isux.psplay;

import java.util.TimerTask;

/**
 * PreviewAcitivty提示框退出的定时器
 */
final class PreviewDialogDismissTask extends TimerTask {

	/** PreviewActivity的引用 */
	final PreviewActivity activity;

	/**
	 * 构造方法
	 * 
	 * @param previewActivity
	 *            调用者的引用
	 */
	PreviewDialogDismissTask(PreviewActivity previewActivity) {
		this.activity = previewActivity;
	}

	@Override
	public final void run() {

		// tipDialog can be null when the task runs; in that case nothing happens.
		if (activity.tipDialog != null) {

			activity.tipDialog.dismiss();

		}

	}
}
