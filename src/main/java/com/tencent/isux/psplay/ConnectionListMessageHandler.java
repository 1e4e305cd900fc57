/*
 * Handles two messages after a long-press on the connection list. 4370 deletes the long-clicked
 * server and repairs the list's click bookkeeping, and 4371 may reconnect. Every path except the
 * missing-server one ends by clearing the long-clicked view and position, so the next long-press
 * starts fresh. Any other message.what throws IllegalStateException.
 */
package com.tencent.isux.psplay;

import android.os.Handler;
import android.os.Message;

import com.tencent.stats.Analytics;
import com.tencent.isux.psplay.components.CustomListView;
import com.tencent.isux.psplay.core.PsServer;

final class ConnectionListMessageHandler implements Handler.Callback
{
  final ConnectionListActivity activity;

  ConnectionListMessageHandler(ConnectionListActivity connectionlistactivity)
  {
    this.activity = connectionlistactivity;
  }

  public final boolean handleMessage(Message message)
  {
    switch (message.what)
    {
    case 4370:
      {
        PsServer server = ConnectionListActivity.getLongClickedServer(this.activity);
        // With no long-clicked server, the error is reported and the handler returns true without
        // clearing the long-click state.
        if (server == null)
        {
          Analytics.reportError(this.activity, "ConnectionListActivity: >>> handleMessage(). Error: mPsServer is null.");
          break;
        }
        // A result of 0 shows dialog 3 for the server and leaves the list positions untouched; any
        // other result counts as a removal.
        if (ConnectionListActivity.deleteServer(this.activity, server) == 0)
        {
          this.activity.showDialog(3, server);
        }
        else
        {
          int longClickedPosition = this.activity.serverListView.get_pos_lastLongClickedItem();
          int clickedPosition = this.activity.serverListView.get_pos_lastClickedItem();
          // Keep the clicked position in sync after the long-clicked item is gone
          if (longClickedPosition < clickedPosition)
          {
            CustomListView listView = this.activity.serverListView;
            // Example: with the long-clicked row at 2 and the clicked row at 5, the clicked mark
            // moves to 4, because rows after the removed one shift up by one.
            clickedPosition--;
            listView.set_pos_lastClickedItem(clickedPosition);
          }
          else if (longClickedPosition == clickedPosition)
          {
            // The removed row was the clicked one, so the selection is cleared to -1 and null, and
            // message 8741 is sent to connectHandler.
            this.activity.serverListView.set_pos_lastClickedItem(-1);
            this.activity.serverListView.set_mView_lastClickedItem(null);
            Message selectionMessage = new Message();
            selectionMessage.what = 8741;
            this.activity.connectHandler.sendMessage(selectionMessage);
          }
        }
        this.activity.serverListView.set_mView_lastLongClickedItem(null);
        this.activity.serverListView.set_pos_lastLongClickedItem(-1);
        break;
      }
    case 4371:
      // Reconnects once per set flag, because the flag is cleared right after startConnection.
      if (ConnectionListActivity.reconnectAfterLongPress)
      {
        activity.startConnection();
        ConnectionListActivity.reconnectAfterLongPress = false;
      }
      this.activity.serverListView.set_mView_lastLongClickedItem(null);
      this.activity.serverListView.set_pos_lastLongClickedItem(-1);
      break;
    default:
      throw new IllegalStateException("unhandled message: " + message.what);
    }
    return true;
  }
}
