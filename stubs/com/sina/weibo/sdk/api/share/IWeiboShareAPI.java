// Stand-in for the Sina Weibo SDK (not served by any registry; Weibo is another app).
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {
	boolean registerApp();

	boolean sendRequest(SendMessageToWeiboRequest request);
}
