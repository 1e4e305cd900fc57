/*
 * Cancel button of the preview's exit dialog: it only dismisses the dialog and leaves
 * PreviewActivity running; the stored activity is not read.
 */
package com.tencent.isux.psplay;

import android.content.DialogInterface;

/**
 * 退出对话框取消按钮监听
 */
final class ExitDialogCancelListener implements DialogInterface.OnClickListener {

	/** PreviewActivity的引用 */
	final PreviewActivity activity;

	/**
	 * 构造方法
	 * 
	 * @param previewActivity
	 *            调用者的引用
	 */
	ExitDialogCancelListener(PreviewActivity previewActivity) {
		this.activity = previewActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {

		dialog.dismiss();

	}
}
