/*
 * Back handler for settings that saves, calls clearInited, and finishes. It then sets a
 * slide-right transition; called straight after finish, overridePendingTransition applies to this
 * exit.
 */
package com.tencent.isux.psplay;

import android.view.View;

final class SettingsBackClickListener implements View.OnClickListener
{
  final SettingsActivity activity;

  SettingsBackClickListener(SettingsActivity settingsactivity)
  {
    activity = settingsactivity;
  }

  public final void onClick(View view)
  {
    activity.saveSettings();
    SettingsActivity.clearInited(activity);
    activity.finish();
    activity.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
  }
}
