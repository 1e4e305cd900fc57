package com.tencent.isux.psplay.components;

/**
 * PreviewImageView passes its isZoomed state here after each double-tap toggle.
 */
public interface BooleanListener {
	void onValueChanged(Boolean value);
}
