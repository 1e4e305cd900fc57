/*
 * Handles a dialog button press by posting message 4370 to the activity's uiHandler and then
 * dismissing the dialog. The message is processed later on the handler's thread, not inside this
 * call.
 */
package com.tencent.isux.psplay;

import android.content.DialogInterface;
import android.os.Message;

final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
	final ConnectionListActivity activity;
	
	ConfirmDialogClickListener(ConnectionListActivity activity){
		this.activity = activity;
	}
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    	Message msg = new Message();
    	msg.what = 4370;
    	activity.uiHandler.sendMessage(msg);
    	
    	dialog.dismiss();
    }
    
}
