/*
 * Switch-change listener for settings that sends one analytics event naming which of three
 * switches changed. It does not read the switch's new state or save anything.
 */
package com.tencent.isux.psplay;

import android.view.View;

import com.tencent.stats.Analytics;
import com.tencent.isux.psplay.components.OnSwitchChangedListener;
import com.tencent.isux.psplay.components.SlipButton;

final class SlipButtonCheckListener
  implements OnSwitchChangedListener
{
  final SettingsActivity activity;

  SlipButtonCheckListener(SettingsActivity settingsactivity)
  {
    activity = settingsactivity;
  }

  public final void onSwitchChanged(View view)
  {
    SlipButton slipbutton = (SlipButton)view;
    switch (view.getId())
    {
    // Each known id sends a single trackEvent with its own event name and label; any other id
    // returns without reporting.
    case R.id.slipbutton_auto_refresh_switch:
      {
        Analytics.trackEvent(activity, "switch_autoRefresh_change", "AutoRefresh");
        return;
      }
    case R.id.slipbutton_screen_auto_adaptation_switch:
      {
        Analytics.trackEvent(activity, "switch_screenAutoAdaptation_change", "ScreenAutoAdaptation");
        return;
      }
    case R.id.slipbutton_high_speed_preview_switch:
      {
        Analytics.trackEvent(activity, "switch_highSpeedPreview_change", "HighSpeedPreview");
        return;
      }
    default:
      return;
    }
  }
}
