// Stand-in for WeChat's SDK (an outside app's library): the image object PreviewActivity sends.
package com.tencent.mm.sdk.openapi;

public class WXImageObject {
	public String imagePath;

	public void setImagePath(String path) {
		imagePath = path;
	}
}
