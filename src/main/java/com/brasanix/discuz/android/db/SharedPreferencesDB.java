/*
 * Wraps the forum preferences file for reading only. Every getter falls back to 0, "" or false
 * when its key is missing. getInstance builds a new wrapper on each call.
 */
package com.brasanix.discuz.android.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.brasanix.discuz.android.model.SettingModel;

/**
 * The forum's stored login and settings, read from the preferences file that the forum login
 * writes.
 */
public class SharedPreferencesDB {

	public static final String PREFS_NAME = "mc_forum_shared_preferences";

	private SharedPreferences prefs;

	private SharedPreferencesDB(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Android hands back the same SharedPreferences object for a given name within the process, so
	 * fresh wrappers share state.
	 */
	public static SharedPreferencesDB getInstance(Context context) {
		return new SharedPreferencesDB(context);
	}

	public long getUserId() {
		// 0 stands for no stored login, and ForumApplication reads it that way.
		return prefs.getLong("userId", 0);
	}

	public String getNickName() {
		return prefs.getString("nickName", "");
	}

	public String getIcon() {
		return prefs.getString("icon", "");
	}

	public long getServerTimeInterval() {
		return prefs.getLong("serverTimeInterval", 0);
	}

	public String getGotyeAppKey() {
		return prefs.getString("gotyeAppKey", "");
	}

	/**
	 * Returns a snapshot: later writes to the preferences do not reach a SettingModel already
	 * built.
	 */
	public SettingModel getSettingModel() {
		SettingModel settingModel = new SettingModel();
		settingModel.setPmAudioLimit(prefs.getInt("pmAudioLimit", 0));
		settingModel.setPmAllowPostImage(prefs.getInt("pmAllowPostImage", 0));
		settingModel.setAllowAt(prefs.getInt("allowAt", 0));
		settingModel.setGotye(prefs.getBoolean("isGotye", false));
		return settingModel;
	}
}
