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
   * ACTION_DOWN (0) shows the pressed background and ACTION_UP (1) the normal one; other actions
   * change nothing.
   */
  public final boolean onTouch(View view, MotionEvent motionevent)
  {
    // Padding is saved and restored because setBackgroundResource resets it
    if (motionevent.getAction() == 0)
    {
      int i = activity.returnButton.getPaddingLeft();
      int j = activity.returnButton.getPaddingTop();
      int k = activity.returnButton.getPaddingRight();
      int l = activity.returnButton.getPaddingBottom();
      activity.returnButton.setBackgroundResource(R.drawable.about_us_top_bar_return_button_pressed_ninepatch);
      activity.returnButton.setPadding(i, j, k, l);
    }
    else if (motionevent.getAction() == 1)
    {
      int i1 = activity.returnButton.getPaddingLeft();
      int i2 = activity.returnButton.getPaddingTop();
      int i3 = activity.returnButton.getPaddingRight();
      int i4 = activity.returnButton.getPaddingBottom();
      activity.returnButton.setBackgroundResource(R.drawable.about_us_top_bar_return_button_ninepatch);
      activity.returnButton.setPadding(i1, i2, i3, i4);
    }
    // Returning false leaves the event unconsumed, so the button's click handling still runs.
    return false;
  }
}
