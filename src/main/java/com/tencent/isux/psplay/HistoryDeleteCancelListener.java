/*
 * Cancel button of the delete-screenshot confirmation: it only dismisses the dialog, and dismissal
 * fires HistoryDeleteDismissListener, which clears HistoryRecordActivity.deleteRequested.
 */
package com.tencent.isux.psplay;

import android.content.DialogInterface;

/**
 * 删除截屏确认对话框里面的取消按钮点击事件处理
 */
final class HistoryDeleteCancelListener implements DialogInterface.OnClickListener {

	/** HistoryDeleteClickListener的引用 */
	final HistoryDeleteClickListener owner;

	/**
	 * 构造方法
	 * 
	 * @param deleteClickListener
	 *            HistoryDeleteClickListener的引用
	 */
	HistoryDeleteCancelListener(HistoryDeleteClickListener deleteClickListener) {
		this.owner = deleteClickListener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
	}

}
