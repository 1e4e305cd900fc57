package com.tencent.isux.psplay;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Only long press, show press and single tap up add behavior; every other gesture returns the
 * superclass result unchanged.
 */
final class PreviewGestureListener extends GestureDetector.SimpleOnGestureListener
{
  final PreviewActivity activity;

  PreviewGestureListener(PreviewActivity previewactivity)
  {
    activity = previewactivity;
  }

  /**
   * The byte argument is ignored; this constructor just delegates to the other one.
   */
  PreviewGestureListener(PreviewActivity previewactivity, byte unused)
  {
    this(previewactivity);
  }

  public final boolean onDoubleTap(MotionEvent motionevent)
  {
    boolean flag = super.onDoubleTap(motionevent);
    return flag;
  }

  public final boolean onDoubleTapEvent(MotionEvent motionevent)
  {
    boolean flag = super.onDoubleTapEvent(motionevent);
    return flag;
  }

  public final boolean onDown(MotionEvent motionevent)
  {
    boolean flag = super.onDown(motionevent);
    return flag;
  }

  public final boolean onFling(MotionEvent motionevent1, MotionEvent motionevent, float f, float f1)
  {
    boolean flag = super.onFling(motionevent1, motionevent, f, f1);
    return flag;
  }

  public final void onLongPress(MotionEvent motionevent)
  {
    // Runs before the superclass handling.
    activity.hasTapped = false;
    super.onLongPress(motionevent);
  }

  public final boolean onScroll(MotionEvent motionevent1, MotionEvent motionevent, float f, float f1)
  {
    boolean flag = super.onScroll(motionevent1, motionevent, f, f1);
    return flag;
  }

  public final void onShowPress(MotionEvent motionevent)
  {
    // Runs before the superclass handling.
    activity.hasTapped = false;
    super.onShowPress(motionevent);
  }

  public final boolean onSingleTapConfirmed(MotionEvent motionevent)
  {
    boolean flag = super.onSingleTapConfirmed(motionevent);
    return flag;
  }

  public final boolean onSingleTapUp(MotionEvent motionevent)
  {
    // Called before the superclass; the default result is returned, so the tap is not reported as
    // consumed.
    activity.hasTapped = true;
    boolean flag = super.onSingleTapUp(motionevent);
    return flag;
  }

}
