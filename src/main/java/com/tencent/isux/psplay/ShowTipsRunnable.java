package com.tencent.isux.psplay;

/**
 * Builds and shows the tip that tipDialogBuilder holds. A dialog needs a looper, so the capture
 * thread posts this to the UI thread.
 */
final class ShowTipsRunnable implements Runnable {
	final PreviewActivity activity;

	ShowTipsRunnable(PreviewActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		activity.tipDialog = activity.tipDialogBuilder.build();
		activity.tipDialog.showTips();
	}
}
