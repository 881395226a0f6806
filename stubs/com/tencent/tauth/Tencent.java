// Stand-in for Tencent's open SDK (not served by any registry; QQ is another app): takes each
// share, logs what it got under the tag "Tencent" and answers success.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Tencent {
	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share("shareToQQ", params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share("shareToQzone", params, listener);
	}

	private void share(String call, Bundle params, IUiListener listener) {
		Log.i("Tencent", call + " appId=" + appId + " title=" + params.getString("title")
				+ " summary=" + params.getString("summary") + " url=" + params.getString("targetUrl"));
		listener.onComplete("ok");
	}
}
