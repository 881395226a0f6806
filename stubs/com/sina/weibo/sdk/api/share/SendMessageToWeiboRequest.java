// Stand-in for the Sina Weibo SDK (not served by any registry; Weibo is another app).
package com.sina.weibo.sdk.api.share;

public class SendMessageToWeiboRequest {
	public String transaction;
	public String text;
	public String imagePath;
}
