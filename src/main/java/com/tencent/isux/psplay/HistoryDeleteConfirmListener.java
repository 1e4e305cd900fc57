/*
 * Confirm button of the delete dialog: it deletes the current history item using the owning
 * listener's activity, then dismisses the dialog, which clears deleteRequested through the dismiss
 * listener.
 */
package com.tencent.isux.psplay;

import android.content.DialogInterface;

/**
 * 删除截屏确认对话框里面的确认按钮点击事件处理
 */
final class HistoryDeleteConfirmListener implements DialogInterface.OnClickListener {

	/** HistoryDeleteClickListener的引用 */
	final HistoryDeleteClickListener owner;

	/**
	 * 构造方法
	 * 
	 * @param deleteClickListener
	 *            HistoryDeleteClickListener的引用
	 */
	HistoryDeleteConfirmListener(HistoryDeleteClickListener deleteClickListener) {
		this.owner = deleteClickListener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		// The delete runs before dismiss, while deleteRequested is still true.
		HistoryRecordActivity.deleteCurrentItem(owner.activity);

		dialog.dismiss();

	}

}
