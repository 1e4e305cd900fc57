package com.tencent.isux.psplay.components;

/**
 * PreviewImageView passes its isFitted state here after each double-tap toggle.
 */
public interface BooleanListener {
	void onValueChanged(Boolean value);
}
