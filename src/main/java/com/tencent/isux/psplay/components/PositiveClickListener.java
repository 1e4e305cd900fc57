/*
 * Forwards a click on the two-button layout's positive button to the builder's positiveListener as
 * BUTTON_POSITIVE, looked up at click time; it does not dismiss the dialog.
 */
package com.tencent.isux.psplay.components;

import android.app.Dialog;
import android.view.View;

final class PositiveClickListener implements View.OnClickListener {

	final CustomDialogBuilder builder;

	private final CustomDialog dialog;

	PositiveClickListener(final CustomDialogBuilder builder,
			final CustomDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(final View view) {
		builder.positiveListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
	}

}
