/*
 * Gesture callbacks for SlipButton; every override except onSingleTapUp just returns the default
 * result. onSingleTapUp marks the button as tapped, which lets onClick toggle even when small
 * finger movement during the tap has already set moved.
 */
package com.tencent.isux.psplay.components;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class SlipGestureListener extends GestureDetector.SimpleOnGestureListener {

	final SlipButton slipButton;

	SlipGestureListener(final SlipButton slipButton) {
		this.slipButton = slipButton;
	}

	@Override
	public final boolean onDoubleTap(final MotionEvent event) {
		return super.onDoubleTap(event);
	}

	@Override
	public final boolean onDoubleTapEvent(final MotionEvent event) {
		return super.onDoubleTapEvent(event);
	}

	@Override
	public final boolean onDown(final MotionEvent event) {
		return super.onDown(event);
	}

	@Override
	public final boolean onFling(final MotionEvent e1, final MotionEvent e2,
			final float velocityX, final float velocityY) {
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public final void onLongPress(final MotionEvent event) {
		super.onLongPress(event);
	}

	@Override
	public final boolean onScroll(final MotionEvent e1, final MotionEvent e2,
			final float distanceX, final float distanceY) {
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public final void onShowPress(final MotionEvent event) {
		super.onShowPress(event);
	}

	@Override
	public final boolean onSingleTapConfirmed(final MotionEvent event) {
		return super.onSingleTapConfirmed(event);
	}

	@Override
	public final boolean onSingleTapUp(final MotionEvent event) {
		// Runs inside gestureDetector.onTouchEvent, which SlipButton calls before its own release
		// handling, so tapped is set before onClick reads it.
		slipButton.tapped = true;
		return super.onSingleTapUp(event);
	}

}
