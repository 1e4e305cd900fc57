/*
 * Dialog button handler for the connection list that dismisses its dialog, ignoring which button
 * index was passed.
 */
package com.tencent.isux.psplay;

import android.content.DialogInterface;

final class ConnectionListDismissListener
  implements DialogInterface.OnClickListener
{
  final ConnectionListActivity activity;

  ConnectionListDismissListener(ConnectionListActivity connectionlistactivity)
  {
    activity = connectionlistactivity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
