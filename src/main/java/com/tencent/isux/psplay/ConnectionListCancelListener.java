/*
 * Dialog button handler for the connection list that closes the dialog on any button and does
 * nothing else.
 */
package com.tencent.isux.psplay;

import android.content.DialogInterface;

final class ConnectionListCancelListener
  implements DialogInterface.OnClickListener
{
  final ConnectionListActivity activity;

  ConnectionListCancelListener(ConnectionListActivity connectionlistactivity)
  {
    activity = connectionlistactivity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
