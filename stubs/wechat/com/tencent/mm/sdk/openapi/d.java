// Stand-in for WeChat's SDK (an outside app's library): WeChat's request for content, read from
// the Bundle it came with.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class d {
	/** transaction */
	public String a_3;

	public d(Bundle bundle) {
		a_3 = bundle.getString(f.EXTRA_TRANSACTION);
	}
}
