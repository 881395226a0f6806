/*
 * Logs a TalkingData event named share_ followed by the site id, e.g. share_3, labelled with the
 * title.
 */
package com.brasanix.share.android.helper;

import android.content.Context;

import com.tendcloud.tenddata.TCAgent;

/** Reports each share to TalkingData. */
public class MCShareTCHelper {

	public static void share(Context context, int siteId, String title) {
		TCAgent.onEvent(context, "share_" + siteId, title);
	}
}
