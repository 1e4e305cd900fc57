/*
 * Themed dialog whose showTips shows it and then hides its ok and error icons.
 */
package com.tencent.isux.psplay.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.tencent.isux.psplay.R;

public final class MessageTipsDialog extends Dialog {

	public MessageTipsDialog(final Context context) {
		super(context, R.style.CustomDialogTheme);
	}
	
	public final void showTips(){
		super.show();
		
		// The icons come from the builder's static fields, so this hides those of the most
		// recently built tips dialog.
		MessageTipsDialogBuilder.okIcon.setVisibility(View.GONE);
		MessageTipsDialogBuilder.errorIcon.setVisibility(View.GONE);
		
	}

}
