// Stand-in for the WeChat SDK (not served by any registry; WeChat is another app).
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;
}
