/*
 * Text watcher for the update-connection screen that shows the clear-password button only while
 * the password field holds text, re-checking after each change. The before and after callbacks do
 * nothing.
 */
package com.tencent.isux.psplay;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class ConnectionTextWatcher
  implements TextWatcher
{
  final UpdateConnectionActivity activity;

  ConnectionTextWatcher(UpdateConnectionActivity updateconnectionactivity)
  {
    activity = updateconnectionactivity;
  }

  public final void afterTextChanged(Editable s)
  {
  }

  public final void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
  }

  /**
   * Reads passwordView rather than s. The clear button is INVISIBLE (4) while empty,
   * VISIBLE (0) otherwise.
   */
  public final void onTextChanged(CharSequence s, int start, int before, int count)
  {
    // A length of zero covers a field emptied with setText(null) as well as one where the last
    // character was deleted.
    if (activity.passwordView.getText().toString().length() == 0)
    {
      activity.clearPasswordButton.setVisibility(View.INVISIBLE);
      return;
    }
    activity.clearPasswordButton.setVisibility(View.VISIBLE);
  }
}
