/*
 * Builds Tencent's share bundle from a model and hands it to a Tencent instance created for the
 * app id. The QZone helper reuses the same bundle and the same logging listener.
 */
package com.brasanix.share.android.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.brasanix.android.model.MCShareModel;
import com.brasanix.lowest.base.utils.MCLogUtil;
import com.brasanix.lowest.base.utils.MCStringUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/** Shares a model to QQ through Tencent's open SDK. */
public class MCShareQQHelper {

	static final IUiListener LISTENER = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			MCLogUtil.d("MCShareQQHelper", "shared: " + response);
		}
	};

	/** The share as Tencent's open SDK takes it, for QQ and QZone alike. */
	static Bundle getParams(MCShareModel shareModel) {
		Bundle params = new Bundle();
		params.putString("title", shareModel.getTitle());
		params.putString("summary", shareModel.getContent());
		// The skip URL takes precedence over the link URL when it is non-empty.
		params.putString("targetUrl", MCStringUtil.isEmpty(shareModel.getSkipUrl()) ? shareModel.getLinkUrl() : shareModel.getSkipUrl());
		params.putString("imageLocalUrl", shareModel.getImageFilePath());
		return params;
	}

	public static void shareToQQ(Context context, MCShareModel shareModel, String appId) {
		// context must be an Activity, since it is cast for the SDK call.
		Tencent.createInstance(appId, context).shareToQQ((Activity) context, getParams(shareModel), LISTENER);
	}
}
