/*
 * Shows the text as a short toast in the given activity.
 */
package com.brasanix.share.android.utils;

import android.app.Activity;
import android.widget.Toast;

public class MCShareToastUtil {

	public static void toast(Activity activity, String text) {
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}
}
