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

  public final void afterTextChanged(Editable editable)
  {
  }

  public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
  {
  }

  /**
   * Reads passwordView rather than charsequence. The clear button is INVISIBLE (4) while empty,
   * VISIBLE (0) otherwise.
   */
  public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
  {
    if (activity.passwordView.getText().toString().length() == 0)
    {
      activity.clearPasswordButton.setVisibility(View.INVISIBLE);
      return;
    }
    activity.clearPasswordButton.setVisibility(View.VISIBLE);
  }
}
