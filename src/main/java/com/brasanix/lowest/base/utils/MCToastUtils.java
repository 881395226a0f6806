/*
 * Shows short toasts, either of the given text or of a string resource looked up by name through
 * MCResource.
 */
package com.brasanix.lowest.base.utils;

import android.content.Context;
import android.widget.Toast;

public class MCToastUtils {

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void toastByResName(Context context, String stringName) {
		toast(context, MCResource.getInstance(context).getString(stringName));
	}
}
