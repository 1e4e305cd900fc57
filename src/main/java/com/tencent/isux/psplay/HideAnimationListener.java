/*
 * Animation listener that sets the preview's splash overlay to INVISIBLE when the animation ends,
 * so it keeps its place in the layout. Start and repeat events are ignored.
 */
package com.tencent.isux.psplay;

import android.view.View;
import android.view.animation.Animation;

final class HideAnimationListener implements
		android.view.animation.Animation.AnimationListener {
	final PreviewActivity activity;

	HideAnimationListener(PreviewActivity activity) {
		this.activity = activity;
	}

	public final void onAnimationEnd(Animation animation) {
		this.activity.splashOverlay.setVisibility(View.INVISIBLE);
	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationStart(Animation animation) {
	}
}
