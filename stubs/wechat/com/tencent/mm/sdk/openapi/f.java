// Stand-in for WeChat's SDK (an outside app's library): the API object. WeChat counts as installed
// when its package is on the device; a message is handed to that package as an intent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class f {
	static final String PACKAGE = "com.tencent.mm";
	static final String EXTRA_TRANSACTION = "transaction";

	private final Context context;
	private String appId;

	f(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	/** Is WeChat installed? */
	public boolean a() {
		try {
			context.getPackageManager().getPackageInfo(PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Registers the app id. */
	public boolean a(String appId) {
		this.appId = appId;
		return true;
	}

	/** Sends a request. */
	public boolean a(k req) {
		Intent intent = send("request", req.a_3, req.b);
		intent.putExtra("scene", req.c);
		return start(intent);
	}

	/** Sends a response. */
	public boolean a(e resp) {
		return start(send("response", resp.c, resp.d));
	}

	private Intent send(String kind, String transaction, WXMediaMessage msg) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(PACKAGE);
		intent.setType("image/*");
		intent.putExtra("appId", appId);
		intent.putExtra("kind", kind);
		intent.putExtra(EXTRA_TRANSACTION, transaction);
		intent.putExtra("title", msg.title);
		intent.putExtra("description", msg.description);
		intent.putExtra("thumbData", msg.thumbData);
		intent.putExtra("imagePath", msg.mediaObject.imagePath);
		return intent;
	}

	private boolean start(Intent intent) {
		context.startActivity(intent);
		return true;
	}
}
