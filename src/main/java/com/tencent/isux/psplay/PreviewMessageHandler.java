/*
 * Drives the preview's loading dialog and refresh timer from three messages. 4370 shows the
 * dialog, 4371 hides it, and 4373 hides it and opens the refresh-failed dialog. Both 4371 and 4373
 * cancel and purge the static refreshTimer and zero its delay, start and remaining times.
 * refreshTipsShowing follows the dialog. Any other message.what throws IllegalStateException.
 */
package com.tencent.isux.psplay;

import android.os.Handler;
import android.os.Message;

final class PreviewMessageHandler implements Handler.Callback {
	final PreviewActivity activity;

	PreviewMessageHandler(PreviewActivity activity) {
		this.activity = activity;
	}

	public final boolean handleMessage(Message message) {
		switch (message.what) {
		case 4370:
			// A null or already-showing dialog is left alone, so repeated 4370 messages show it
			// only once.
			if (this.activity.loadingDialog == null
					|| this.activity.loadingDialog.isShowing())
				break;
			this.activity.loadingDialog.show();
			PreviewActivity.refreshTipsShowing = true;
			break;

		case 4371:
			if (this.activity.loadingDialog != null && this.activity.loadingDialog.isShowing()) {
				this.activity.loadingDialog.dismiss();
				PreviewActivity.refreshTipsShowing = false;
			}
			if (PreviewActivity.refreshTimer != null) {
				PreviewActivity.refreshTimer.cancel();
				PreviewActivity.refreshTimer.purge();
				PreviewActivity.refreshTimer = null;
				PreviewActivity.refreshDelayMs = 0;
				PreviewActivity.refreshStartedAt = 0;
				PreviewActivity.refreshRemainingMs = 0;
			}
			break;

		default:
			throw new IllegalStateException("unhandled message: " + message.what);

		case 4373:
			if((this.activity.loadingDialog != null) && (this.activity.loadingDialog.isShowing())) {
				this.activity.loadingDialog.dismiss();
				PreviewActivity.refreshTipsShowing = false;
				// The failure dialog opens only when the loading dialog was showing, so a 4373
				// arriving after a 4371 opens nothing.
				this.activity.showRefreshFailedDialog();
			}
			if(PreviewActivity.refreshTimer != null) {
				PreviewActivity.refreshTimer.cancel();
				PreviewActivity.refreshTimer.purge();
				PreviewActivity.refreshTimer = null;
				PreviewActivity.refreshDelayMs = 0;
				PreviewActivity.refreshStartedAt = 0;
				PreviewActivity.refreshRemainingMs = 0;
			}
			break;
		}
		return true;
	}
}
