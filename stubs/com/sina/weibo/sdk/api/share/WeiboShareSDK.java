// Stand-in for the Sina Weibo SDK (not served by any registry; Weibo is another app): the API it
// makes takes each call, logs what it got under the tag "WeiboShareAPI" and answers success.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.util.Log;

public class WeiboShareSDK {
	public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				Log.i("WeiboShareAPI", "registerApp " + appKey);
				return true;
			}

			@Override
			public boolean sendRequest(SendMessageToWeiboRequest request) {
				Log.i("WeiboShareAPI", "sendRequest appKey=" + appKey + " text=" + request.text + " image=" + request.imagePath);
				return true;
			}
		};
	}
}
