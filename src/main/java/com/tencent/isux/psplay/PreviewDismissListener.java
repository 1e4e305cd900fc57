package com.tencent.isux.psplay;

import android.content.DialogInterface;

/**
 * Clears refreshFailedShowing whenever the dialog it is attached to is dismissed.
 */
final class PreviewDismissListener implements DialogInterface.OnDismissListener {
	final PreviewActivity activity;

	PreviewDismissListener(PreviewActivity activity) {
		this.activity = activity;
	}

	public final void onDismiss(DialogInterface dialog) {
		PreviewActivity.refreshFailedShowing = false;
	}

}
