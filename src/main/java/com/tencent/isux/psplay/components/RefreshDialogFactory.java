/*
 * Builds a RefreshTipsDialog from the refresh_tips_dialog layout and stores that layout's spinner
 * in the static progressView field, so each createDialog call replaces the reference left by the
 * previous dialog.
 */
package com.tencent.isux.psplay.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.tencent.isux.psplay.R;

public final class RefreshDialogFactory {
	private Context context;
	public static ProgressView progressView = null;

	public RefreshDialogFactory(Context context) {
		this.context = context;
	}

	public final RefreshTipsDialog createDialog() {
		// The string is the value of Context.LAYOUT_INFLATER_SERVICE.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService("layout_inflater");
		RefreshTipsDialog dialog = new RefreshTipsDialog(context);
		View layout = inflater.inflate(R.layout.refresh_tips_dialog, null);
		progressView = (ProgressView) layout
				.findViewById(R.id.progressView_refreshSpinner);
		dialog.setContentView(layout);
		return dialog;
	}
}
