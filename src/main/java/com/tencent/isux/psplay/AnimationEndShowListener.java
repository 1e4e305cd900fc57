/*
 * Counterpart of the hide listener: when an animation ends it makes visible the menu layout chosen
 * by PreviewActivity.isMenuOpen, plus the disconnect-refresh layout.
 */
package com.tencent.isux.psplay;

import android.view.View;
import android.view.animation.Animation;

/**
 * PreviewActiivty动画结束监听器
 */
final class AnimationEndShowListener implements Animation.AnimationListener {

	/** PreviewActivity的引用 */
	final PreviewActivity activity;

	/**
	 * 构造方法
	 * 
	 * @param previewActivity
	 *            调用者的引用
	 */
	AnimationEndShowListener(PreviewActivity previewActivity) {
		this.activity = previewActivity;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {

		// An open menu shows menuGlobalLayout, otherwise the pushed layout is shown, so only one
		// of the two changes per animation end.
		if (PreviewActivity.isMenuOpen) {

			activity.menuGlobalLayout.setVisibility(View.VISIBLE);

		} else {

			activity.menuGlobalPushedLayout.setVisibility(View.VISIBLE);

		}

		activity.disconnectRefreshLayout.setVisibility(View.VISIBLE);

	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {

	}

}
