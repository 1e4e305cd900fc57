/*
 * Handler callback run after a screen capture finishes: on message 42405 it restores the capture
 * buttons' icon and the label colour, then sets captureFinished so capturing is allowed again; any
 * other message code throws.
 */
package com.tencent.isux.psplay;

import android.os.Handler;
import android.os.Message;

/**
 * 截屏按钮状态恢复的消息处理类
 */
final class CaptureFinishedHandler implements Handler.Callback {

	/** PreviewActivity的引用 */
	final PreviewActivity activity;

	/**
	 * 构造方法
	 * 
	 * @param previewActivity
	 *            调用者的引用
	 */
	CaptureFinishedHandler(PreviewActivity previewActivity) {
		this.activity = previewActivity;
	}

	@Override
	public final boolean handleMessage(Message msg) {

		switch (msg.what) {

		/* 截屏对应的ImageButton置为常规状态，按钮文字也变成常规状态 */
		case 42405: {

			activity.captureButton.setImageResource(R.drawable.preview_ic_menu_capture_1);

			activity.capturePushedButton.setImageResource(R.drawable.preview_ic_menu_capture_1);

			activity.captureLabel.setTextColor(activity.getResources().getColor(
					R.color.ic_menu_text_color));

			// Allows the next capture after the icons and label are restored.
			activity.captureFinished = true;

			break;
		}

		// Any other what code is treated as a programming error and fails loudly instead of being
		// ignored.
		default:
			throw new IllegalStateException("unhandled message: " + msg.what);
		}

		// Returning true tells the Handler the message was handled, so its own handleMessage is
		// not called.
		return true;
	}
}
