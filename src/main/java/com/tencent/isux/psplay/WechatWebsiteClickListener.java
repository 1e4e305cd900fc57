package com.tencent.isux.psplay;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 打开微信官方网站的按钮监听
 */
final class WechatWebsiteClickListener implements DialogInterface.OnClickListener {

	/** PreviewActivity的引用 */
	final PreviewActivity activity;

	/**
	 * 构造方法
	 * 
	 * @param previewActivity
	 *            调用者的引用
	 */
	WechatWebsiteClickListener(PreviewActivity previewActivity) {
		this.activity = previewActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {

		// The address comes from a string resource, so it can change per locale or build without
		// code changes.
		Uri uri = Uri.parse(activity.getString(R.string.wechat_official_website_url));

		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		// ACTION_VIEW with the parsed URI lets the system pick an app that can open the address.
		activity.startActivity(intent);

		activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

		dialog.dismiss();

	}

}
