// Stand-in for WeChat's SDK (an outside app's library): a response that answers WeChat's request.
package com.tencent.mm.sdk.openapi;

public class e {
	/** transaction */
	public String c;
	/** message */
	public WXMediaMessage d;
}
