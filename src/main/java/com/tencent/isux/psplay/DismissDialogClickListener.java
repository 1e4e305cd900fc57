/*
 * Preview dialog button handler that dismisses its dialog whichever button was pressed.
 */
package com.tencent.isux.psplay;

import android.content.DialogInterface;

final class DismissDialogClickListener implements
		DialogInterface.OnClickListener {
	final PreviewActivity activity;

	DismissDialogClickListener(PreviewActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
