/*
 * Gesture listener for the preview that records in activity.hasTapped whether the latest gesture
 * ended as a quick tap. onSingleTapUp sets the flag true, and onShowPress and onLongPress set it
 * false. Every other callback only calls through to SimpleOnGestureListener.
 */
package com.tencent.isux.psplay;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class PreviewGestureListener extends GestureDetector.SimpleOnGestureListener
{
  final PreviewActivity activity;

  PreviewGestureListener(PreviewActivity previewactivity)
  {
    activity = previewactivity;
  }

  public final boolean onDoubleTap(MotionEvent motionevent)
  {
    return super.onDoubleTap(motionevent);
  }

  public final boolean onDoubleTapEvent(MotionEvent motionevent)
  {
    return super.onDoubleTapEvent(motionevent);
  }

  public final boolean onDown(MotionEvent motionevent)
  {
    return super.onDown(motionevent);
  }

  public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
  {
    return super.onFling(e1, e2, velocityX, velocityY);
  }

  public final void onLongPress(MotionEvent motionevent)
  {
    activity.hasTapped = false;
    super.onLongPress(motionevent);
  }

  public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
  {
    return super.onScroll(e1, e2, distanceX, distanceY);
  }

  /**
   * A press held long enough for show-press clears the flag. If the finger lifts before a
   * long-press, onSingleTapUp still fires and sets the flag true again.
   */
  public final void onShowPress(MotionEvent motionevent)
  {
    activity.hasTapped = false;
    super.onShowPress(motionevent);
  }

  public final boolean onSingleTapConfirmed(MotionEvent motionevent)
  {
    return super.onSingleTapConfirmed(motionevent);
  }

  public final boolean onSingleTapUp(MotionEvent motionevent)
  {
    activity.hasTapped = true;
    return super.onSingleTapUp(motionevent);
  }

}
