package com.tencent.isux.psplay;

import android.content.DialogInterface;

import com.tencent.isux.psplay.core.LauncherShortcut;

/**
 * 新手指引窗口里面的欢迎按钮监听事件
 */
final class BeginnersGuideOkListener implements DialogInterface.OnClickListener {

	/** BeginnersGuideActivity的引用 */
	final BeginnersGuideActivity activity;

	/**
	 * 构造方法
	 * 
	 * @param beginnersGuideActivity
	 *            BeginnersGuideActivity的引用
	 */
	BeginnersGuideOkListener(BeginnersGuideActivity beginnersGuideActivity) {
		this.activity = beginnersGuideActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		// Creates the launcher shortcut that opens SplashActivity; the guide stays open.
		LauncherShortcut.installShortcut(SplashActivity.class);

		dialog.dismiss();

	}

}
