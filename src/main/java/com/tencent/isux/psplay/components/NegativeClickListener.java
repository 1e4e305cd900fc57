/*
 * Forwards a click on the dialog's negative button to the builder's negativeListener as
 * BUTTON_NEGATIVE, reading the listener at click time; it does not dismiss the dialog.
 */
package com.tencent.isux.psplay.components;

import android.app.Dialog;
import android.view.View;

final class NegativeClickListener implements View.OnClickListener {

	final CustomDialogBuilder builder;

	private final CustomDialog dialog;

	NegativeClickListener(final CustomDialogBuilder builder,
			final CustomDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(final View view) {
		builder.negativeListener.onClick(dialog, Dialog.BUTTON_NEGATIVE);
	}
}
