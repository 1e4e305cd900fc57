/*
 * Click handler for the history screen's back and delete buttons. Back resets
 * HistoryRecordActivity's static initialization state and finishes the screen with a slide to the
 * right. Delete builds a new confirmation dialog that names the file at the static currentIndex,
 * attaches confirm, cancel and dismiss listeners that each hold this listener as owner, shows the
 * dialog, and keeps deleteRequested set until the dialog closes.
 */
package com.tencent.isux.psplay;

import android.content.res.Resources;
import android.view.View;

import com.tencent.isux.psplay.components.CustomDialogBuilder;
import com.tencent.stats.Analytics;

/**
 * 返回和删除按钮点击事件处理
 */
final class HistoryDeleteClickListener implements View.OnClickListener {

	/** 最近连接记录界面的引用 */
	final HistoryRecordActivity activity;

	/**
	 * 构造方法
	 * 
	 * @param historyRecord
	 *            最近连接记录界面的引用
	 */
	HistoryDeleteClickListener(HistoryRecordActivity historyRecord) {
		this.activity = historyRecord;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:

			// Cleared before finish, so onDestroy releases the static resources.
			HistoryRecordActivity.resetInitialized();

			activity.finish();

			activity.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);

			break;
		case R.id.deleteButton:

			Analytics.trackEvent(activity, "icon_deleteHistoryRecord_click", "DeleteHistoryRecord");

			// The old dialog is dropped and a new builder is made on every press, so each dialog
			// names the item that is current at that moment.
			activity.deleteDialog = null;

			activity.deleteDialogBuilder = new CustomDialogBuilder(activity);

			activity.deleteDialogBuilder.setTitle(R.string.title_delete_history_reocrd_inquire);

			Resources resource = activity.getResources();

			// The resource string is a format pattern, and the current item's file name fills its
			// placeholder.
			String tips = String.format(resource.getString(R.string.tips_delete_snapshot_screenshot),
					HistoryRecordActivity.dataProvider.getItemFileName(HistoryRecordActivity.currentIndex));

			activity.deleteDialogBuilder.message = tips;

			activity.deleteDialogBuilder.setPositiveButton(R.string.button_text_sure,
					new HistoryDeleteConfirmListener(this));

			activity.deleteDialogBuilder.setNegativeButton(new HistoryDeleteCancelListener(this));

			activity.deleteDialog = activity.deleteDialogBuilder.create();

			activity.deleteDialog.setOnDismissListener(new HistoryDeleteDismissListener(this));

			activity.deleteDialog.show();

			// Set after show; HistoryDeleteDismissListener sets it back to false however the
			// dialog closes.
			HistoryRecordActivity.deleteRequested = true;

			break;
		default:
			break;
		}
	}
}
