// Stand-in for the WeChat SDK (not served by any registry; WeChat is another app).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
