/*
 * Runs whenever the delete confirmation closes, whether by confirm, cancel or back, and clears the
 * static flag that the delete button set.
 */
package com.tencent.isux.psplay;

import android.content.DialogInterface;

/**
 * 删除截屏对话框关闭监听
 */
final class HistoryDeleteDismissListener implements DialogInterface.OnDismissListener {

	/** HistoryDeleteClickListener的引用 */
	final HistoryDeleteClickListener owner;

	/**
	 * 构造方法
	 * 
	 * @param deleteClickListener
	 *            HistoryDeleteClickListener的引用
	 */
	HistoryDeleteDismissListener(HistoryDeleteClickListener deleteClickListener) {
		this.owner = deleteClickListener;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {

		HistoryRecordActivity.deleteRequested = false;

	}
}
