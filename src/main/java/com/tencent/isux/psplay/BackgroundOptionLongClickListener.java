/*
 * Shows a pressed image on a background option button when it is long-pressed. It uses the
 * selected-and-pressed variant when the button's CustomButton.selected flag is set, and the plain
 * pressed variant otherwise. It only reads that flag, so the click listener that sets it decides
 * which variant appears.
 */
package com.tencent.isux.psplay;

import android.view.View;

import com.tencent.isux.psplay.components.CustomButton;

final class BackgroundOptionLongClickListener
  implements View.OnLongClickListener
{
  final SettingsActivity activity;

  BackgroundOptionLongClickListener(SettingsActivity settingsactivity)
  {
    activity = settingsactivity;
  }

  /**
   * Uses the same crossed id-to-picture mapping as the click listener, so a selected option_1 gets
   * settings_pic_06_sel_pressed and an unselected option_6 gets settings_pic_01_pressed. Other ids
   * keep their image. A non-CustomButton view fails the cast. Returning false leaves the long
   * click unconsumed.
   */
  public final boolean onLongClick(View view)
  {
    CustomButton custombutton = (CustomButton)view;
    switch (view.getId())
    {
    case R.id.button_background_option_1:
      view.setBackgroundDrawable(activity.getBackgroundDrawable(custombutton.selected
          ? R.drawable.settings_pic_06_sel_pressed : R.drawable.settings_pic_06_pressed));
      break;
    case R.id.button_background_option_2:
      view.setBackgroundDrawable(activity.getBackgroundDrawable(custombutton.selected
          ? R.drawable.settings_pic_02_sel_pressed : R.drawable.settings_pic_02_pressed));
      break;
    case R.id.button_background_option_3:
      view.setBackgroundDrawable(activity.getBackgroundDrawable(custombutton.selected
          ? R.drawable.settings_pic_03_sel_pressed : R.drawable.settings_pic_03_pressed));
      break;
    case R.id.button_background_option_4:
      view.setBackgroundDrawable(activity.getBackgroundDrawable(custombutton.selected
          ? R.drawable.settings_pic_04_sel_pressed : R.drawable.settings_pic_04_pressed));
      break;
    case R.id.button_background_option_6:
      view.setBackgroundDrawable(activity.getBackgroundDrawable(custombutton.selected
          ? R.drawable.settings_pic_01_sel_pressed : R.drawable.settings_pic_01_pressed));
      break;
    case R.id.button_background_option_5:
      view.setBackgroundDrawable(activity.getBackgroundDrawable(custombutton.selected
          ? R.drawable.settings_pic_05_sel_pressed : R.drawable.settings_pic_05_pressed));
      break;
    default:
      break;
    }
    return false;
  }
}
