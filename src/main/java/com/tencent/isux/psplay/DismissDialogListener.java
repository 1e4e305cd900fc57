/*
 * Dismisses the dialog on a button press and does nothing else, so it posts no message and changes
 * no activity state.
 */
package com.tencent.isux.psplay;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	final ConnectionListActivity activity;
	
	DismissDialogListener(ConnectionListActivity activity){
		this.activity = activity;
	}
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	dialog.dismiss();
    }

}
