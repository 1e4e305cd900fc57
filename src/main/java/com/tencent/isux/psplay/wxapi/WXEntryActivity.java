package com.tencent.isux.psplay.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.isux.psplay.PreviewActivity;
import com.tencent.isux.psplay.SplashActivity;
import com.tencent.isux.psplay.components.BaseActivity;

/**
 * WeChat starts this when it asks the app for a picture. Its request is kept for the preview,
 * whose next WeChat share answers it; then the app shows again and this finishes.
 */
public class WXEntryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PreviewActivity.shareBundle = getIntent().getExtras();
		PreviewActivity.shouldSendResponseToWeChat = true;

		// With no screen of the app under this one, the app starts from the splash.
		if (isTaskRoot()) {
			startActivity(new Intent(this, SplashActivity.class));
		}
		finish();
	}
}
