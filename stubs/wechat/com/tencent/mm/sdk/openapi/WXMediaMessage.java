// Stand-in for WeChat's SDK (an outside app's library): the message PreviewActivity sends.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public WXImageObject mediaObject;
	public byte[] thumbData;
	public String title;
	public String description;
}
