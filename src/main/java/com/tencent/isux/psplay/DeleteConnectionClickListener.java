/*
 * Handles a tap on a row's delete button. It logs the tap, hides the button, and asks the activity
 * to show dialog 2 for the server that was long-pressed.
 */
package com.tencent.isux.psplay;

import android.view.View;
import android.widget.Button;

import com.tencent.stats.Analytics;
import com.tencent.isux.psplay.core.PsServer;

final class DeleteConnectionClickListener implements View.OnClickListener {
	final ConnectionListActivity activity;
	
	DeleteConnectionClickListener(ConnectionListActivity activity){
		this.activity = activity;
	}
    @Override
    public void onClick(View v) {
    	Analytics.trackEvent(activity, "btn_deleteConnection_click", "DeleteConnection");
    	// The button is hidden before the server lookup, so it disappears even when no server is
    	// found.
    	ConnectionListActivity.hideDeleteButton((Button)v);
    
    	PsServer mPsServer = ConnectionListActivity.getLongClickedServer(activity);
    	// A null server means no row is recorded as long-pressed. In that case only an error is
    	// reported and no dialog appears.
    	if (mPsServer == null) {
			Analytics.reportError(activity, "ConnectionListActivity: >>> mButton_buttonIconDelConnection onClick(). Error: mPsServer is null.");
		}
		else {
			activity.showDialog(2, mPsServer);
		}
    }

}
