/*
 * OK button of the exit dialog: it clears PreviewActivity's static hasInitialized flag, finishes
 * the activity with a slide-to-the-right transition, then dismisses the dialog.
 */
package com.tencent.isux.psplay;

import android.content.DialogInterface;

/**
 * 退出对话框确认按钮监听
 */
final class ExitDialogOkListener implements DialogInterface.OnClickListener {

	/** PreviewActivity的引用 */
	final PreviewActivity activity;

	/**
	 * 构造方法
	 * 
	 * @param previewActivity
	 *            调用者的引用
	 */
	ExitDialogOkListener(PreviewActivity previewActivity) {
		this.activity = previewActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {

		PreviewActivity.hasInitialized = false;

		activity.finish();

		// overridePendingTransition is called right after finish so that the slide applies to this
		// exit.
		activity.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);

		dialog.dismiss();

	}

}
