package com.brasanix.android.db;

import android.content.Context;
import android.content.SharedPreferences;

/** The share settings: the share URL added to shared texts, and the platform last shared to. */
public class MCShareSharedPreferencesDB {

	public static final String PREFS_NAME = "mc_share_shared_preferences";

	private SharedPreferences prefs;

	private MCShareSharedPreferencesDB(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Each call makes a new wrapper over the same preferences file, so all instances see each
	 * other's writes.
	 */
	public static MCShareSharedPreferencesDB getInstance(Context context) {
		return new MCShareSharedPreferencesDB(context);
	}

	public String getShareUrl() {
		// Empty when no share URL is stored.
		return prefs.getString("shareUrl", "");
	}

	public void setPlatType(String platType) {
		// commit writes to disk before returning, so this blocks the calling thread.
		prefs.edit().putString("platType", platType).commit();
	}
}
