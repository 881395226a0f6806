// Stand-in for the WeChat SDK (not served by any registry; WeChat is another app): the API it
// makes takes each call, logs what it got under the tag "WXAPI" and answers success.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				Log.i("WXAPI", "registerApp " + id);
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				WXMediaMessage m = req.message;
				Log.i("WXAPI", "sendReq appId=" + appId + " scene=" + req.scene + " title=" + m.title
						+ " description=" + m.description + " url=" + m.mediaObject.webpageUrl);
				return true;
			}
		};
	}
}
