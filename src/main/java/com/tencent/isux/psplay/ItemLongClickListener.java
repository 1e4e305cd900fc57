package com.tencent.isux.psplay;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.tencent.isux.psplay.components.CustomListView;

/**
 * A long press shows the row's delete button. Only one delete button is visible at a time.
 */
final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final ConnectionListActivity activity;
	
	ItemLongClickListener(ConnectionListActivity activity){
		this.activity = activity;
	}
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,/*
                                   The view within the AdapterView that was clicked (this
                                   will be a view provided by the adapter)*/
                                   int position, /*
                                   The position of the view in the adapter*/
                                   long id /*
                                   The row id of the item that was clicked */
                                ) {
    	
    	CustomListView mCustomListView = (CustomListView)parent;
    	
    	// hide the last button if the new long clicked view is NOT the last long clicked view.
    	View mLastLongClickedView = mCustomListView.get_mView_lastLongClickedItem();
    	if(mLastLongClickedView != null && mLastLongClickedView != view){
			Button mButton = (Button)mLastLongClickedView.findViewById(R.id.button_icon_del_connection);
			ConnectionListActivity.hideDeleteButton(mButton);
    	}
    	
    	// A long press on the row that is connecting aborts it and sets reconnectAfterLongPress.
    	// ItemTouchListener then restarts the connection on the next touch down.
    	if(mCustomListView.get_mView_lastClickedItem() == view){
    		if(ConnectionListActivity.connectingEngine != null && ConnectionListActivity.connectingEngine.isConnecting()){
    			ConnectionListActivity.abortConnection();
    			ConnectionListActivity.reconnectAfterLongPress = true;
    		}
    	}
    	
		Button mButton = (Button)view.findViewById(R.id.button_icon_del_connection);
		ConnectionListActivity.showDeleteButton(activity, mButton);	    	 
    	 	 
    	// Remembers this row so the next touch or long press can hide its button.
    	mCustomListView.set_mView_lastLongClickedItem(view);
    	mCustomListView.set_pos_lastLongClickedItem(position);
    	
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

}
