/*
 * Makes the history activity's top bar visible when an animation finishes. It shows dotsContainer
 * only if there is more than one record, matching HideTitleAnimationListener.
 */
package com.tencent.isux.psplay;

import android.view.View;
import android.view.animation.Animation;

final class ShowViewsAnimationListener implements Animation.AnimationListener {
	final HistoryRecordActivity activity;
	
	ShowViewsAnimationListener(HistoryRecordActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		activity.topBar.setVisibility(View.VISIBLE);
		
		// With zero or one record, dotsContainer is left unchanged, so it stays in whatever state
		// it was before.
		if(HistoryRecordActivity.totalSize > 1){
			activity.dotsContainer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
