/*
 * Forwards a click on the dialog's single shared button to the builder's positiveListener as
 * BUTTON_POSITIVE, read at click time; the dialog is not dismissed here.
 */
package com.tencent.isux.psplay.components;

import android.app.Dialog;
import android.view.View;

final class SingleButtonClickListener implements View.OnClickListener {

	final CustomDialogBuilder builder;

	private final CustomDialog dialog;

	SingleButtonClickListener(final CustomDialogBuilder builder,
			final CustomDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(final View view) {
		builder.positiveListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
	}

}
