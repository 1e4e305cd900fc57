/*
 * Broadcast receiver that asks the connection list activity to refresh which layouts are visible
 * for every intent it gets, without reading the intent's action or extras.
 */
package com.tencent.isux.psplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ConnectionListReceiver extends BroadcastReceiver
{
  final ConnectionListActivity activity;

  ConnectionListReceiver(ConnectionListActivity connectionlistactivity)
  {
    activity = connectionlistactivity;
  }

  public final void onReceive(Context context, Intent intent)
  {
    activity.refreshLayoutVisibility();
  }
}
