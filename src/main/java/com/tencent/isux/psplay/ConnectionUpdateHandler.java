/*
 * Handles the connection-list activity's connection messages on the handler's thread, choosing an
 * action by the message code. The codes start or abort a connection, refresh the selection, mark a
 * row as connected, report a failure, clear the last-clicked row, and decide between disconnecting
 * and opening the preview. State is shared through ConnectionListActivity's static fields
 * (connectingEngine, activeEngine, disconnectPending) and the list view's last-clicked row and
 * position. After a success, the handler starts a DelayThread, which posts 8745 and then 8744 back
 * to the activity's connectHandler.
 */
package com.tencent.isux.psplay;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.stats.Analytics;
import com.tencent.isux.psplay.components.ProgressView;
import com.tencent.isux.psplay.core.PsServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class ConnectionUpdateHandler implements Handler.Callback {
	final ConnectionListActivity activity;
	
	ConnectionUpdateHandler(ConnectionListActivity activity){
		this.activity = activity;
	}
    @Override
    public boolean handleMessage(Message msg) {
		// Any code outside 8739 to 8745 reaches the default branch and throws.
		switch (msg.what) {
			case 8739:
			{
	        	activity.startConnection();
				break;
			}
			
			case 8740:
			{
				ConnectionListActivity.abortConnection();
				break;
			}
			
			case 8741:
			{
				ConnectionListActivity.updateSelection(activity);
				break;
			}
	
			case 8742:
			{
		    	// Looks up where the connecting engine's server sits in the list so the row can be
		    	// scrolled into view. This assumes connectingEngine is non-null when 8742 arrives.
		    	int connectedPosition = ConnectionListActivity.findListPosition(activity, ConnectionListActivity.connectingEngine.getServer());
				
				View mLastClickedView;
				activity.serverListView.setSelection(connectedPosition); // make the added view items visible.
				
				mLastClickedView = activity.serverListView.get_mView_lastClickedItem(); // stop the last animation.
				if(mLastClickedView != null){
					ProgressView mProgressView = (ProgressView)mLastClickedView.findViewById(R.id.progress_view);
					if(mProgressView.isRunning()){
						mProgressView.stop();
					}
				}
				
				// The pattern gives a four-digit year, a 12-hour clock hour without a leading zero
				// and an AM/PM marker. The same string is shown on the row and stored on the
				// server, so the two always match.
				String connectedTime = new SimpleDateFormat("yyyy/MM/dd h:mm a", Locale.getDefault()).format(new Date());
				if(mLastClickedView != null){
					((ImageButton)mLastClickedView.findViewById(R.id.imagebutton_icon_connect_success)).setVisibility(View.VISIBLE);
					((TextView)mLastClickedView.findViewById(R.id.textview_lastConnectedTime)).setText(connectedTime);
					((TextView)mLastClickedView.findViewById(R.id.textview_connectedOrNot)).setText(R.string.textview_text_have_connected);
				}
				
				PsServer mPsServer = ConnectionListActivity.connectingEngine.getServer();
				mPsServer.lastConnectedTime=connectedTime;
				// Persists the new lastConnectedTime. A false result is only reported; the row
				// still shows as connected and the delay thread still starts.
				boolean chk = ConnectionListActivity.updateRecordOnly(mPsServer);
				if(chk == false){
					Analytics.reportError(activity, "ConnectionListActivity: Error: connectionUpdateHandler, handleMessage(), updateRecordOnly failed!");
				}
				
		    	// add a delay thread.
		    	new DelayThread(activity).start();
		    	
				break;
			}
			
			case 8743:
			{
				// Shows dialog 4 with the server whose connection failed, then stops the row's
				// animation. The row is then forgotten, with position -1 meaning none.
				activity.showDialog(4, ConnectionListActivity.connectingEngine.getServer());
				View mLastClickedView;
				mLastClickedView = activity.serverListView.get_mView_lastClickedItem(); // stop the last animation.
				if(mLastClickedView != null){
					ProgressView mProgressView = (ProgressView)mLastClickedView.findViewById(R.id.progress_view);
					if(mProgressView.isRunning()){
						mProgressView.stop();
					}
				}
				
				activity.serverListView.set_mView_lastClickedItem(null);
				activity.serverListView.set_pos_lastClickedItem(-1);
				
				break;
			}
			
			case 8744:
			{
				// Sent by DelayThread about 300 ms after 8745, so the last-clicked row is cleared
				// only after the preview check has run.
				activity.serverListView.set_mView_lastClickedItem(null);
				activity.serverListView.set_pos_lastClickedItem(-1);
				break;
			}
			
			case 8745:
			{
				// When a disconnect is pending, the delay thread is stopped and the active engine
				// is aborted instead of opening the preview. The pending flag is cleared only if
				// activeEngine exists.
				if(ConnectionListActivity.disconnectPending == true){
					ConnectionListActivity.stopDelayThread();
					
					if(ConnectionListActivity.activeEngine != null){
						ConnectionListActivity.activeEngine.abort();
						ConnectionListActivity.clearDisconnectPending();
					}
					break;
				}
				
				// No disconnect is pending, so the preview screen opens with a slide-from-right
				// transition.
				Intent previewIntent = new Intent();
				previewIntent.setClass(activity, PreviewActivity.class);
				activity.startActivity(previewIntent);
				activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				
				break;
			}
			
			default:
				throw new IllegalStateException("unhandled message: " + msg.what);
		}
		
		// Returning true marks the message as handled, so the Handler does not pass it on to its
		// own handleMessage.
		return true;
    }
}
