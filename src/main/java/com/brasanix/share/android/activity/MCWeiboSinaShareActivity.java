/*
 * Reads the share model from the launching intent and builds a Weibo text with an optional link
 * and a local image. It sends the text through the Weibo SDK and closes at once, so it never stays
 * on screen.
 */
package com.brasanix.share.android.activity;

import android.app.Activity;
import android.os.Bundle;

import com.brasanix.android.model.MCShareModel;
import com.brasanix.lowest.base.utils.MCResource;
import com.brasanix.lowest.base.utils.MCStringUtil;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/** Shares the model in the extra "shareModel" to Sina Weibo, then finishes. */
public class MCWeiboSinaShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MCShareModel shareModel = (MCShareModel) getIntent().getSerializableExtra("shareModel");
		IWeiboShareAPI weiboShareAPI = WeiboShareSDK.createWeiboAPI(this,
				MCResource.getInstance(this).getString("mc_weibo_appid"));
		weiboShareAPI.registerApp();

		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		// The skip URL wins when it is set; otherwise the link URL is used.
		String url = MCStringUtil.isEmpty(shareModel.getSkipUrl()) ? shareModel.getLinkUrl() : shareModel.getSkipUrl();
		// E.g. content "Look" with URL u becomes "Look u"; with no URL the content goes alone.
		request.text = MCStringUtil.isEmpty(url) ? shareModel.getContent() : shareModel.getContent() + " " + url;
		request.imagePath = shareModel.getImageFilePath();
		weiboShareAPI.sendRequest(request);
		finish();
	}
}
