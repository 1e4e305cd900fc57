package com.tencent.isux.psplay.components;

import android.app.Dialog;
import android.content.Context;

import com.tencent.isux.psplay.R;

/**
 * Drives the spinner in its own content view, which createDialog sets before show.
 */
public final class RefreshTipsDialog extends Dialog {

	public RefreshTipsDialog(Context context) {
		super(context, R.style.CustomRefreshTipsDialogTheme);
	}

	@Override
	public final void dismiss() {
		super.dismiss();
		((ProgressView) findViewById(R.id.progressView_refreshSpinner)).stop();
	}

	@Override
	public final void show() {
		super.show();
		((ProgressView) findViewById(R.id.progressView_refreshSpinner)).start();
	}
}
