package com.tencent.isux.psplay.components;

import android.app.Dialog;
import android.view.View;

/**
 * Forwards the click to the builder's negative listener, passing its dialog and BUTTON_NEGATIVE.
 */
final class SingleNegativeButtonClickListener implements View.OnClickListener {
	final CustomDialogBuilder builder;
	private final CustomDialog dialog;

	SingleNegativeButtonClickListener(CustomDialogBuilder builder, CustomDialog dialog) {
		this.builder=builder;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		// The listener is read from the builder at click time, not when this object is built.
		builder.negativeListener.onClick(dialog, Dialog.BUTTON_NEGATIVE);
	}
}
