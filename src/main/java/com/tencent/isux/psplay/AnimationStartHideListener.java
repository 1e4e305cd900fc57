/*
 * Swaps menu layouts around one animation: the pushed layout is hidden as soon as the animation
 * starts, and the normal menu layout is made visible when it ends.
 */
package com.tencent.isux.psplay;

import android.view.View;
import android.view.animation.Animation;

/**
 * PreviewActiivty动画开始监听器
 */
final class AnimationStartHideListener implements Animation.AnimationListener {

	/** PreviewActivity的引用 */
	final PreviewActivity activity;

	/**
	 * 构造方法
	 * 
	 * @param previewActivity
	 *            调用者的引用
	 */
	AnimationStartHideListener(PreviewActivity previewActivity) {
		this.activity = previewActivity;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {

		activity.menuGlobalLayout.setVisibility(View.VISIBLE);

	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {

		// Hiding here at start means the pushed layout stays hidden for the whole run of the
		// animation.
		activity.menuGlobalPushedLayout.setVisibility(View.INVISIBLE);

	}

}
