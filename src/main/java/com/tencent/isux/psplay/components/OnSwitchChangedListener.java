/*
 * Callback that SlipButton calls with itself whenever its on/off state changes.
 */
package com.tencent.isux.psplay.components;

import android.view.View;

public interface OnSwitchChangedListener {
	public void onSwitchChanged(final View view);
}
