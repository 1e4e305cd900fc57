/*
 * Intercepts raw touches on the connection list while a row is recorded as long-pressed. On touch
 * down it hides that row's delete button. It also restarts the connection if ItemLongClickListener
 * aborted one and set reconnectAfterLongPress. On touch up, if the delete button is not visible,
 * it forgets the long-pressed row. Events it consumes never reach the list's click handling.
 */
package com.tencent.isux.psplay;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.tencent.isux.psplay.components.CustomListView;

final class ItemTouchListener implements View.OnTouchListener{
	final ConnectionListActivity activity;
	
	ItemTouchListener(ConnectionListActivity activity){
		this.activity = activity;
	}
    @Override
    public boolean onTouch(View v, MotionEvent event){
    	CustomListView mCustomListView = (CustomListView)v;
    	
    	View mLastLongClickedView = mCustomListView.get_mView_lastLongClickedItem();
    	
        // Consuming the down event means this touch cannot also start a click or long press on
        // another row. The first tap after a long press only dismisses the button.
        if(event.getAction() == MotionEvent.ACTION_DOWN && mLastLongClickedView != null) {
        	Button mButton = (Button)mLastLongClickedView.findViewById(R.id.button_icon_del_connection);
        	ConnectionListActivity.hideDeleteButton(mButton);
            
        	// The flag is cleared after startConnection, so the reconnect happens only once per
        	// long press.
        	if(ConnectionListActivity.reconnectAfterLongPress){
    			activity.startConnection();
    			ConnectionListActivity.reconnectAfterLongPress = false;
    		}
        	
        	return true;
        }
        
        if(event.getAction() == MotionEvent.ACTION_UP && 
        		mLastLongClickedView != null
        ){
        	Button mButton = (Button)mLastLongClickedView.findViewById(R.id.button_icon_del_connection);
        	// The record is cleared only when the button is hidden. If the button is still
        	// showing, the long-pressed row is kept so DeleteConnectionClickListener can still
        	// find its server.
        	if(!ConnectionListActivity.isDeleteButtonVisible(mButton)){
	        	mCustomListView.set_mView_lastLongClickedItem(null);
	        	mCustomListView.set_pos_lastLongClickedItem(-1);
	        	
	        	return true;
        	}
        }
       
        return false; // the listener's onItemLongClick or onItemClick still has the opportunity to respond.
    }
}
