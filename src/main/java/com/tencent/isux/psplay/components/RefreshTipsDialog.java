package com.tencent.isux.psplay.components;

import android.app.Dialog;
import android.content.Context;

import com.tencent.isux.psplay.R;

/**
 * Drives the spinner held in the factory's static field, so createDialog must have run before
 * show.
 */
public final class RefreshTipsDialog extends Dialog {

	public RefreshTipsDialog(Context context) {
		super(context, R.style.CustomRefreshTipsDialogTheme);
	}

	@Override
	public final void dismiss() {
		super.dismiss();
		RefreshDialogFactory.progressView.stop();
	}

	@Override
	public final void show() {
		super.show();
		RefreshDialogFactory.progressView.start();
	}
}
