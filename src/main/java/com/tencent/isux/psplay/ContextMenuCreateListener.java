/*
 * Context-menu listener for the connection list that adds no items, so the menu it is given stays
 * as the framework built it.
 */
package com.tencent.isux.psplay;

import android.view.ContextMenu;
import android.view.View;

final class ContextMenuCreateListener
  implements View.OnCreateContextMenuListener
{
  final ConnectionListActivity activity;

  ContextMenuCreateListener(ConnectionListActivity connectionlistactivity)
  {
    activity = connectionlistactivity;
  }

  public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
  }
}
