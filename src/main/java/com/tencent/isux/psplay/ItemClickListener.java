/*
 * Handles taps on rows of the connection list. The choice depends on whether the row's
 * last-connected-time text is empty. For a row with a time, it toggles that row's progress
 * animation, records it in the CustomListView as the last-clicked row, and posts 8741 so
 * ConnectionUpdateHandler refreshes the selection. For a row without a time, it aborts any
 * connection in progress, records the row as needing an update, and opens UpdateConnectionActivity
 * for a result.
 */
package com.tencent.isux.psplay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tencent.isux.psplay.components.CustomListView;
import com.tencent.isux.psplay.components.ProgressView;
import com.tencent.isux.psplay.core.AppUtils;

final class ItemClickListener implements AdapterView.OnItemClickListener{
	final ConnectionListActivity activity;
	
	ItemClickListener(ConnectionListActivity activity){
		this.activity = activity;
	}
    @Override
    public void onItemClick(AdapterView<?> parent, final View view,/*
                            The view within the AdapterView that was clicked (this
                            will be a view provided by the adapter)*/
                            int position, /*
                            The position of the view in the adapter*/
                            long id/*
                            The row id of the item that was clicked */
                         	) {
		
    	CustomListView mCustomListView = (CustomListView)parent;
    	
	    // The previous row is read before anything changes, so its animation can be stopped when
	    // another row is tapped.
	    View mLastClickedView = mCustomListView.get_mView_lastClickedItem();
		
		// A non-empty last-connected time means the row has connected before, so a tap toggles a
		// connection attempt instead of opening the editor.
		if (!AppUtils.isEmpty(((TextView)view.findViewById(R.id.textview_lastConnectedTime)).getText().toString())) {
			if(mLastClickedView != null && mLastClickedView != view){
				ProgressView mProgressView = (ProgressView)mLastClickedView.findViewById(R.id.progress_view);
				if(mProgressView.isRunning()){
					mProgressView.stop();
				}
			}
			
			ProgressView mProgressView = (ProgressView)view.findViewById(R.id.progress_view);

			// A first tap starts the animation and stores the view and position. A second tap on
			// the same row stops it and stores null and -1. For example, two taps on position 3
			// leave the position at -1.
			if(mProgressView.isRunning() == false){
				mProgressView.start();
				
				mCustomListView.set_mView_lastClickedItem(view);
				mCustomListView.set_pos_lastClickedItem(position);
			}
			else{
				mProgressView.stop();
				
				mCustomListView.set_mView_lastClickedItem(null);
				mCustomListView.set_pos_lastClickedItem(-1);
			}
			
	        // The message is posted in both branches of the toggle, so the selection refreshes
	        // whether the attempt was started or cancelled.
	        Message msg = new Message();
	        msg.what = 8741;
	        activity.connectHandler.sendMessage(msg);
		}
		else {
			// A connection attempt in progress is aborted before editing. reconnectAfterUpdate records
			// that it should be started again.
			if (ConnectionListActivity.connectingEngine != null && ConnectionListActivity.connectingEngine.isConnecting()) {
				ConnectionListActivity.abortConnection();
				ConnectionListActivity.reconnectAfterUpdate = true;
			}
			
			// The view and position are stored so the row can be found again when the editor
			// returns its result.
			mCustomListView.set_mView_needUpdatedItem(view);
			mCustomListView.set_pos_needUpdatedItem(position);
				
			Intent intent = new Intent();
			intent.setClass(activity, UpdateConnectionActivity.class);
			Bundle data = new Bundle();
			// The editor receives the row's displayed server name or IP text under this key.
			data.putString("PsServer_ServerNameOrIPAddress", ((TextView)(view.findViewById(R.id.textview_serverName_or_IpAddress))).getText().toString());
			intent.putExtras(data);
			// Request code 42405 identifies this result when it comes back to the activity.
			activity.startActivityForResult(intent, 42405);
			
		    activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
		
   }
}
