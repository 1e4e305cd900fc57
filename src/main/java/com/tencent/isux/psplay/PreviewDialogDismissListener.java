package com.tencent.isux.psplay;

import android.content.DialogInterface;

/**
 * 对话框关闭监听
 */
final class PreviewDialogDismissListener implements DialogInterface.OnDismissListener {

	/** PreviewActivity的引用 */
	final PreviewActivity activity;

	/**
	 * 构造方法
	 * 
	 * @param previewActivity
	 *            调用者的引用
	 */
	PreviewDialogDismissListener(PreviewActivity previewActivity) {
		this.activity = previewActivity;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {

		// Runs on every close path, so the dialog flag resets whichever button closed it.
		PreviewActivity.wechatDialogShowing = false;

	}

}
