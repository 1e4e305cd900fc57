/*
 * Handler callback that toggles the preview menu on message 1285, but only when no double touch is
 * in progress and a tap has been recorded; any other code throws.
 */
package com.tencent.isux.psplay;

import android.os.Handler;
import android.os.Message;

/**
 * 点击后切换菜单的消息处理类
 */
final class MenuToggleHandler implements Handler.Callback {

	/** PreviewActivity的引用 */
	final PreviewActivity activity;

	/**
	 * 构造方法
	 * 
	 * @param previewActivity
	 *            调用者的引用
	 */
	MenuToggleHandler(PreviewActivity previewActivity) {
		this.activity = previewActivity;
	}

	@Override
	public final boolean handleMessage(Message msg) {

		switch (msg.what) {

		/* 点击发生，切换菜单显示 */
		case 1285: {

			// Both flags are read when the message is handled, so a double touch detected after
			// the message was queued still blocks the toggle.
			if (!PreviewActivity.isDoubleTouch && activity.hasTapped) {

				activity.toggleMenu();

			}

			break;
		}

		default:
			throw new IllegalStateException("unhandled message: " + msg.what);
		}

		return true;
	}

}
