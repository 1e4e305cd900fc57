/*
 * Dialog that always applies the CustomDialogTheme style, so callers supply only a Context.
 */
package com.tencent.isux.psplay.components;

import android.app.Dialog;
import android.content.Context;

import com.tencent.isux.psplay.R;

public final class CustomDialog extends Dialog {

	public CustomDialog(final Context context) {
		super(context, R.style.CustomDialogTheme);
	}
}
