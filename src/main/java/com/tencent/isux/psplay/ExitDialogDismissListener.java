package com.tencent.isux.psplay;

import android.content.DialogInterface;

/**
 * 退出对话框关闭监听
 */
final class ExitDialogDismissListener implements DialogInterface.OnDismissListener {

	/** PreviewActivity的引用 */
	final PreviewActivity activity;

	/**
	 * 构造方法
	 * 
	 * @param previewActivity
	 *            调用者的引用
	 */
	ExitDialogDismissListener(PreviewActivity previewActivity) {
		this.activity = previewActivity;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {

		// Runs for OK, cancel or back, so the dialog flag is cleared on every close.
		PreviewActivity.disconnectDialogShowing = false;

	}

}
