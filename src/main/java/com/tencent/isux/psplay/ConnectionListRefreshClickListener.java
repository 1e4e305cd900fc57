package com.tencent.isux.psplay;

import android.content.DialogInterface;

final class ConnectionListRefreshClickListener
  implements DialogInterface.OnClickListener
{
  final ConnectionListActivity activity;

  ConnectionListRefreshClickListener(ConnectionListActivity connectionlistactivity)
  {
    activity = connectionlistactivity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    // Reconnects once: the flag is cleared after startConnection, so later clicks only close the
    // dialog.
    if (ConnectionListActivity.reconnectAfterUpdate)
    {
      activity.startConnection();
      ConnectionListActivity.reconnectAfterUpdate = false;
    }
  }
}
