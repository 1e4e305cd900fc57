/*
 * Swaps the settings screen's return button between a pressed and a normal nine-patch background
 * as a touch goes down and then up. The button's padding stays the same across each swap. It reads
 * and writes returnButton on the SettingsActivity it is given, so that field must be set before
 * any touch arrives.
 */
package com.tencent.isux.psplay;

import android.view.MotionEvent;
import android.view.View;

final class BackButtonTouchListener
  implements View.OnTouchListener
{
  final SettingsActivity activity;

  BackButtonTouchListener(SettingsActivity settingsactivity)
  {
    activity = settingsactivity;
  }

  /**
   * Only ACTION_DOWN and ACTION_UP change the background, so any other action leaves the last
   * image in place. Returning false leaves the event unconsumed, so the button's own touch and
   * click handling still receives it.
   */
  public final boolean onTouch(View view, MotionEvent event)
  {
    // Padding is saved and restored because setBackgroundResource resets it
    if (event.getAction() == MotionEvent.ACTION_DOWN)
    {
      int leftPadding = activity.returnButton.getPaddingLeft();
      int topPadding = activity.returnButton.getPaddingTop();
      int rightPadding = activity.returnButton.getPaddingRight();
      int bottomPadding = activity.returnButton.getPaddingBottom();
      activity.returnButton.setBackgroundResource(R.drawable.about_us_top_bar_return_button_pressed_ninepatch);
      activity.returnButton.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
    }
    else if (event.getAction() == MotionEvent.ACTION_UP)
    {
      int leftPadding = activity.returnButton.getPaddingLeft();
      int topPadding = activity.returnButton.getPaddingTop();
      int rightPadding = activity.returnButton.getPaddingRight();
      int bottomPadding = activity.returnButton.getPaddingBottom();
      activity.returnButton.setBackgroundResource(R.drawable.about_us_top_bar_return_button_ninepatch);
      activity.returnButton.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
    }
    return false;
  }
}
