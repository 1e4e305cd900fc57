package com.tencent.isux.psplay;

import android.content.DialogInterface;

/**
 * Closes the dialog whichever button was pressed.
 */
final class DismissDialogListenerThree implements DialogInterface.OnClickListener {
	final ConnectionListActivity activity;
	
	DismissDialogListenerThree(ConnectionListActivity activity){
		this.activity = activity;
	}
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	dialog.dismiss();
    }
}
