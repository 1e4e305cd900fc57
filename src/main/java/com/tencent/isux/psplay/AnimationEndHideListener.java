/*
 * Animation listener that, once an animation ends, hides the menu layout chosen by the static
 * PreviewActivity.isMenuOpen flag and also hides the disconnect-refresh layout; start and repeat
 * do nothing.
 */
package com.tencent.isux.psplay;

import android.view.View;
import android.view.animation.Animation;

/**
 * PreviewActiivty动画结束监听器
 */
final class AnimationEndHideListener implements Animation.AnimationListener {

	/** PreviewActivity的引用 */
	final PreviewActivity activity;

	/**
	 * 构造方法
	 * 
	 * @param previewActivity
	 *            调用者的引用
	 */
	AnimationEndHideListener(PreviewActivity previewActivity) {
		this.activity = previewActivity;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {

		// The flag is read when the animation ends, not when it starts, so a change made while it
		// runs decides which layout is hidden.
		if (PreviewActivity.isMenuOpen) {

			activity.menuGlobalLayout.setVisibility(View.INVISIBLE);

		} else {

			activity.menuGlobalPushedLayout.setVisibility(View.INVISIBLE);

		}

		activity.disconnectRefreshLayout.setVisibility(View.INVISIBLE);

	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {

	}

}
