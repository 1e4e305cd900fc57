package com.tencent.isux.psplay.components;

import android.view.View;

/**
 * Forwards the click to the builder's negative listener, passing its dialog and -2.
 */
final class PageClickListener implements View.OnClickListener {
	final CustomDialogBuilder parent;
	private final CustomDialog item;

	PageClickListener(CustomDialogBuilder parent, CustomDialog item) {
		this.parent=parent;
		this.item = item;
	}

	@Override
	public final void onClick(View view) {
		// The listener is read from the builder at click time, not when this object is built.
		parent.negativeListener.onClick(item, -2);
	}
}
