/*
 * Timer task that, each time it runs, sends a new Message with what set to 4373 to the preview's
 * refreshHandler.
 */
package com.tencent.isux.psplay;

import android.os.Message;

import java.util.TimerTask;

final class RefreshTimeoutTask extends TimerTask {
	final PreviewActivity activity;

	RefreshTimeoutTask(PreviewActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		Message message = new Message();
		message.what = 4373;
		activity.refreshHandler.sendMessage(message);
	}
}
