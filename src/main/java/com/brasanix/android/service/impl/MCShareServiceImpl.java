/*
 * Reports one share to the server with a form-encoded POST of forumKey and platType to the share
 * log path under domainUrl. The request runs on the calling thread, and its response code is only
 * logged.
 */
package com.brasanix.android.service.impl;

import android.content.Context;
import android.net.Uri;

import com.brasanix.lowest.base.utils.MCLogUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Tells the share server of each share. */
public class MCShareServiceImpl {

	private Context context;

	public MCShareServiceImpl(Context context) {
		this.context = context;
	}

	/** Posts forumKey and platType to the share log; a failure is logged, never thrown. */
	public void shareLog(String appKey, String platType, String domainUrl, Context context) {
		try {
			// The path is appended as it stands, so domainUrl must end in a slash for the path to
			// form a separate segment.
			HttpURLConnection connection = (HttpURLConnection) new URL(domainUrl + "share/shareLog.do").openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Asking for output turns the request into a POST.
			connection.setDoOutput(true);
			// Builds a percent-encoded body of the form forumKey=…&platType=….
			String body = new Uri.Builder().appendQueryParameter("forumKey", appKey)
					.appendQueryParameter("platType", platType).build().getEncodedQuery();
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Reading the response code makes the request complete before it is logged.
			MCLogUtil.d("MCShareServiceImpl", "shareLog " + platType + ": " + connection.getResponseCode());
			connection.disconnect();
		} catch (Exception e) {
			// Any failure ends here, including the exception Android throws for network use on the
			// main thread.
			MCLogUtil.e("MCShareServiceImpl", "shareLog " + platType + " failed: " + e);
		}
	}
}
