// Stand-in for WeChat's SDK (an outside app's library): the factory of the API object.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class o {
	public static f a(Context context, String appId) {
		return new f(context, appId);
	}
}
