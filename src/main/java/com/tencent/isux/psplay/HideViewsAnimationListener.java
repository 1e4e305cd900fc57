/*
 * Hides both scrollbar views of the history activity when an animation finishes, using INVISIBLE
 * so their layout space is kept.
 */
package com.tencent.isux.psplay;

import android.view.View;
import android.view.animation.Animation;

final class HideViewsAnimationListener implements Animation.AnimationListener {
	final HistoryRecordActivity activity;
	
	HideViewsAnimationListener(HistoryRecordActivity activity){
		this.activity = activity;
	}
		
	@Override
	public void onAnimationEnd(Animation animation) {
		activity.startScrollbarView.setVisibility(View.INVISIBLE);
		activity.endScrollbarView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
