/*
 * Timer task that dismisses the preview's tipDialog, which must be non-null when it runs.
 */
package com.tencent.isux.psplay;

import java.util.TimerTask;

final class DismissTipsTask extends TimerTask {
	final PreviewActivity activity;

	DismissTipsTask(PreviewActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		this.activity.tipDialog.dismiss();
	}

}
