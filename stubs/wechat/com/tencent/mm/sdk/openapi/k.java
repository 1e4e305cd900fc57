// Stand-in for WeChat's SDK (an outside app's library): a request that sends a message.
package com.tencent.mm.sdk.openapi;

public class k {
	/** transaction */
	public String a_3;
	/** message */
	public WXMediaMessage b;
	/** scene */
	public int c;
}
