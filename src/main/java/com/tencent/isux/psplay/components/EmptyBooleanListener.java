/*
 * Listener that PreviewImageView.initImage installs; it only unboxes the value, so a null value
 * throws NullPointerException.
 */
package com.tencent.isux.psplay.components;

final class EmptyBooleanListener implements BooleanListener {
	final PreviewImageView owner;

	EmptyBooleanListener(PreviewImageView owner) {
		this.owner = owner;
	}

	@Override
	public final void onValueChanged(Boolean value) {
		value.booleanValue();
	}
}
