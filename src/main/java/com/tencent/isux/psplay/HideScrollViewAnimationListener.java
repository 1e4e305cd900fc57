/*
 * Hides the history activity's scrollView once an animation finishes. The start and repeat
 * callbacks do nothing. INVISIBLE keeps the view's layout space, so the surrounding layout does
 * not shift.
 */
package com.tencent.isux.psplay;

import android.view.View;
import android.view.animation.Animation;

final class HideScrollViewAnimationListener implements Animation.AnimationListener {
	final HistoryRecordActivity activity;
	
	HideScrollViewAnimationListener(HistoryRecordActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		activity.scrollView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
