package com.tencent.isux.psplay;

import android.os.Message;

import java.util.TimerTask;

/**
 * 切换菜单显示的消息定时器
 */
final class MenuToggleTask extends TimerTask {

	/** PreviewActivity的引用 */
	final PreviewActivity activity;

	/**
	 * 构造方法
	 * 
	 * @param previewActivity
	 *            调用者的引用
	 */
	MenuToggleTask(PreviewActivity previewActivity) {
		this.activity = previewActivity;
	}

	@Override
	public final void run() {

		Message message = new Message();

		// 1285 is the code MenuToggleHandler handles; the receiving handler must accept it or
		// it throws.
		message.what = 1285;

		activity.menuToggleHandler.sendMessage(message);

	}
}
