/*
 * Dialog button handler for the beginner's guide whose only action is to dismiss the dialog,
 * whatever button was pressed.
 */
package com.tencent.isux.psplay;

import android.content.DialogInterface;

final class BeginnersGuideDismissListener implements
		DialogInterface.OnClickListener {
	final BeginnersGuideActivity activity;

	BeginnersGuideDismissListener(BeginnersGuideActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
