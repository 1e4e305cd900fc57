/*
 * Marks one of the background option buttons as chosen. It first resets the options through
 * SettingsActivity.resetBackgroundOptions, then gives the tapped button its selected image and
 * sets its CustomButton.selected flag. The view must be a CustomButton, or the final cast throws
 * ClassCastException.
 */
package com.tencent.isux.psplay;

import android.view.View;

import com.tencent.isux.psplay.components.CustomButton;

final class BackgroundOptionClickListener
  implements View.OnClickListener
{
  final SettingsActivity activity;

  BackgroundOptionClickListener(SettingsActivity settingsactivity)
  {
    activity = settingsactivity;
  }

  /**
   * resetBackgroundOptions runs first, then the tapped option gets its selected image.
   */
  public final void onClick(View view)
  {
    SettingsActivity.resetBackgroundOptions(activity);
    // Ids and pictures do not match by number: option_1 takes picture 06 and option_6 takes
    // picture 01, while options 2 to 5 match. An unknown id keeps whatever image the reset left,
    // yet is still flagged selected.
    switch (view.getId())
    {
    case R.id.button_background_option_1:
      view.setBackgroundDrawable(activity.getBackgroundDrawable(R.drawable.settings_pic_06_sel));
      break;
    case R.id.button_background_option_2:
      view.setBackgroundDrawable(activity.getBackgroundDrawable(R.drawable.settings_pic_02_sel));
      break;
    case R.id.button_background_option_3:
      view.setBackgroundDrawable(activity.getBackgroundDrawable(R.drawable.settings_pic_03_sel));
      break;
    case R.id.button_background_option_4:
      view.setBackgroundDrawable(activity.getBackgroundDrawable(R.drawable.settings_pic_04_sel));
      break;
    case R.id.button_background_option_6:
      view.setBackgroundDrawable(activity.getBackgroundDrawable(R.drawable.settings_pic_01_sel));
      break;
    case R.id.button_background_option_5:
      view.setBackgroundDrawable(activity.getBackgroundDrawable(R.drawable.settings_pic_05_sel));
      break;
    default:
      break;
    }
    ((CustomButton)view).selected = true;
  }
}
