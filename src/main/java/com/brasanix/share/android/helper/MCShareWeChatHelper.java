/*
 * Wraps the model's URL, title and content in a WeChat web page message and sends it through the
 * given API, either to one chat or to the timeline.
 */
package com.brasanix.share.android.helper;

import android.content.Context;

import com.brasanix.android.model.MCShareModel;
import com.brasanix.lowest.base.utils.MCStringUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/** Shares a model as a web page to a WeChat chat ("WeChat") or to the timeline ("Moments"). */
public class MCShareWeChatHelper {

	public static void shareToWeChatOrMoments(Context context, MCShareModel shareModel, String type, IWXAPI api) {
		WXWebpageObject webpage = new WXWebpageObject();
		// A non-empty skip URL is used; otherwise the link URL is used.
		webpage.webpageUrl = MCStringUtil.isEmpty(shareModel.getSkipUrl()) ? shareModel.getLinkUrl() : shareModel.getSkipUrl();
		WXMediaMessage message = new WXMediaMessage(webpage);
		message.title = shareModel.getTitle();
		message.description = shareModel.getContent();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = message;
		// Only the exact string Moments picks the timeline; any other value, null included, sends
		// to a chat.
		req.scene = "Moments".equals(type) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
