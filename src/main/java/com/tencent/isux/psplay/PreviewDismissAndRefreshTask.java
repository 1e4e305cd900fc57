/*
 * Timer task that closes PreviewActivity's tip dialog and then calls refreshPreview with 30000L.
 */
package com.tencent.isux.psplay;

import java.util.TimerTask;

/**
 * PreviewActivity关闭提示框并刷新的定时器
 */
final class PreviewDismissAndRefreshTask extends TimerTask {

	/** PreviewActivity的引用 */
	final PreviewActivity activity;

	/**
	 * 构造方法
	 * 
	 * @param previewActivity
	 *            调用者的引用
	 */
	PreviewDismissAndRefreshTask(PreviewActivity previewActivity) {
		this.activity = previewActivity;
	}

	@Override
	public final void run() {

		// There is no null check here, so tipDialog must be set before this task fires.
		activity.tipDialog.dismiss();

		activity.refreshPreview(30000L);

	}

}
