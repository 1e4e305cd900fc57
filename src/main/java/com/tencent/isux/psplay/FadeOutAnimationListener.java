/*
 * When the fade-out animation ends, the menu is swapped: the normal menu layout has its animation
 * cleared and is hidden, and the pushed layout is shown.
 */
package com.tencent.isux.psplay;

import android.view.View;
import android.view.animation.Animation;

/**
 * 菜单渐隐动画监听器
 */
final class FadeOutAnimationListener implements Animation.AnimationListener {

	/** PreviewActivity的引用 */
	final PreviewActivity activity;

	/**
	 * 构造方法
	 * 
	 * @param previewActivity
	 *            PreviewActivity的引用
	 */
	FadeOutAnimationListener(PreviewActivity previewActivity) {
		this.activity = previewActivity;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {

		// The finished fade is detached from menuGlobalLayout before that layout's visibility is
		// changed below.
		activity.menuGlobalLayout.clearAnimation();

		activity.menuGlobalPushedLayout.setVisibility(View.VISIBLE);

		activity.menuGlobalLayout.setVisibility(View.INVISIBLE);

	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {

	}
}
