/*
 * Hides the history activity's top bar when an animation finishes. It also hides dotsContainer,
 * but only if there is more than one record.
 */
package com.tencent.isux.psplay;

import android.view.View;
import android.view.animation.Animation;

final class HideTitleAnimationListener implements Animation.AnimationListener {
	final HistoryRecordActivity activity;
	
	HideTitleAnimationListener(HistoryRecordActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		activity.topBar.setVisibility(View.INVISIBLE);
		
		// With totalSize of 0 or 1, dotsContainer keeps whatever visibility it already had.
		if(HistoryRecordActivity.totalSize > 1){
			activity.dotsContainer.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
