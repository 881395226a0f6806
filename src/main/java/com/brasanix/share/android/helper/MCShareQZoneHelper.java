/*
 * Shares to QZone with the same bundle and logging listener that the QQ helper builds; the context
 * must be an Activity for the cast.
 */
package com.brasanix.share.android.helper;

import android.app.Activity;
import android.content.Context;

import com.brasanix.android.model.MCShareModel;
import com.tencent.tauth.Tencent;

/** Shares a model to QZone through Tencent's open SDK. */
public class MCShareQZoneHelper {

	public static void shareToQZone(Context context, MCShareModel shareModel, String appId) {
		Tencent.createInstance(appId, context).shareToQzone((Activity) context,
				MCShareQQHelper.getParams(shareModel), MCShareQQHelper.LISTENER);
	}
}
