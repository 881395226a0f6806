// Stand-in for TalkingData's analytics SDK (not served by any registry; an outside service): logs
// each event under the tag "TCAgent".
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {
	public static void onEvent(Context context, String eventId, String label) {
		Log.i("TCAgent", "onEvent " + eventId + " " + label);
	}
}
